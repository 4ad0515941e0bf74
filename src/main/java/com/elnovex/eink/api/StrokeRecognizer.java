package com.elnovex.eink.api;

import android.content.Context;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRecognizer;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.Stroke;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;

/**
 * <code>StrokeRecognizer</code> is used to recognize strokes.
 *
 */
public class StrokeRecognizer extends StrokesRecognizer {
	
	/**
	 * <code>OnResultListener</code>
	 *
	 */
	public static interface OnResultListener extends EventListener {
		
	    /**
	     * Called when recognition completes.
	     * 
	     * @param channelId
	     *            the id of recognition task;
	     * @param result
	     *            the result including candidates of each strokes submitted
	     *            for this task.
	     */
	    void onComplete(int channelId, Result result);
	
	    /**
	     * Called when the recognition task is cancelled.
	     * 
	     * @param channelId
	     *            the id of recognition task;
	     */
	    void onCancel(int channelId);
    }
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context;
	 */
	public StrokeRecognizer(Context context) {
		super(context);
	}
	
	@Override
	public void addStroke(Strokes stroke) {
		// Wraps the stroke's point array as a FloatArrayStroke for the recognizer.
		addStroke(new FloatArrayStroke(stroke.getPoints()));
	}
	
	@Override
    public void addStroke(StrokesRenderer stroke) {
        // Unwraps the renderer to its Strokes data and routes it through the Strokes overload.
        addStroke(stroke.getData());
    }
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * The listener gets onComplete or onCancel with the channel id returned by submit.
	 */
	public void setOnResultListener(OnResultListener listener) {
	    setEventListener(listener);
	}
	
	@Override
    public void addStroke(Stroke stroke) {
        super.addStroke(stroke);
    }
	
	/**
	 * Returns the channel id that later identifies this task in listener callbacks.
	 */
	@Override
	public int submit() {
		return super.submit();
	}
	
	@Override
	public void clear() {
		super.clear();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
}
