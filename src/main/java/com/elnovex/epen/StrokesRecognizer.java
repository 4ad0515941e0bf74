/*
 * Adapts a remote recognizer from the library's factory to the app's stroke types, forwarding each
 * configuration, stroke and submit call to it only while it exists. Strokes arriving as Strokes or
 * StrokesRenderer are turned into the library's Stroke form and pass through the one guarded
 * addStroke. A listener is wrapped so that cancel and complete callbacks are posted to a
 * main-looper Handler instead of being called directly. dispose releases the recognizer, then
 * uninstalls the engine with the stored context, and from then on every forwarding method does
 * nothing.
 */
package com.elnovex.epen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.Stroke;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;

/**
 * Wraps a remote background recognizer and redelivers its callbacks on the main thread. If engine
 * install or recognizer creation fails, every call quietly does nothing.
 */
public class StrokesRecognizer implements BackgroundRecognizer {
	
	private RecognizerFactory mFactory = RecognizerImplementations.getRemoteImplementation();
	private BackgroundRecognizer mRecognizer;
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * Install and creation are tried independently: a failed install leaves mContext null but
	 * creation is still attempted, and a failed creation leaves mRecognizer null for the guards
	 * below.
	 */
	public StrokesRecognizer(Context context) {
		try {
			mFactory.installEngine(context);
			mContext = context;
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mRecognizer = mFactory.createBackgroundRecognizer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Wraps the point array in a FloatArrayStroke and routes it through addStroke(Stroke), so the
	 * null guard applies.
	 */
	public void addStroke(Strokes stroke) {
		addStroke(new FloatArrayStroke(stroke.getPoints()));
	}

	/**
	 * The renderer's data object is passed as the Stroke itself, taking the same guarded path.
	 */
	public void addStroke(StrokesRenderer stroke) {
		addStroke(stroke.getData());
	}
	
	@Override
	public void dispose() {
		if(mRecognizer != null) {
			mRecognizer.dispose();
			mRecognizer = null;
		}
		if(mFactory != null) {
			mFactory.uninstallEngine(mContext);
			mFactory = null;
			mContext = null;
		}
	}

	@Override
	public void setEventListener(EventListener l) {
		// Does nothing if creation failed or after dispose.
		if(mRecognizer != null)
			mRecognizer.setEventListener(new EventListenerAdaptor(l, mHandler));
	}
	
	/**
	 * Each callback captures its arguments in final locals and posts a Runnable, so the wrapped
	 * listener runs later, in post order, on the handler's looper.
	 */
	private static final class EventListenerAdaptor implements EventListener {

		EventListener mActualListener;
		private Handler mHandler;
		
		public EventListenerAdaptor(EventListener l, Handler handler) {
			this.mActualListener = l;
			this.mHandler = handler;
		}
		
		@Override
		public void onCancel(final int seqId) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mActualListener.onCancel(seqId);
				}
			});
		}

		@Override
		public void onComplete(final int seqId, final Result r) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mActualListener.onComplete(seqId, r);
				}
			});
		}
	}

	@Override
	public void addStroke(Stroke s) {
		if(mRecognizer != null) 
			mRecognizer.addStroke(s);
	}

	/**
	 * Returns -1 when no recognizer is present; otherwise whatever the recognizer returns.
	 */
	@Override
	public int submit() {
		if(mRecognizer != null)
			return mRecognizer.submit();
		return -1;
	}

	@Override
	public void clear() {
		if(mRecognizer != null)
			mRecognizer.clear();

	}

	@Override
	public void setCharacterSet(int charset) {
		if(mRecognizer != null)
			mRecognizer.setCharacterSet(charset);

	}

	@Override
	public void setInputType(int inputType) {
		if(mRecognizer != null)
			mRecognizer.setInputType(inputType);
	}

	@Override
	public void setLanguage(int lang) {
		if(mRecognizer != null)
			mRecognizer.setLanguage(lang);
	}

	@Override
	public void setSentenceCandidateSize(int size) {
		if(mRecognizer != null)
			mRecognizer.setSentenceCandidateSize(size);
	}

	@Override
	public void setCharacterCandidateSize(int size) {
		if(mRecognizer != null)
			mRecognizer.setCharacterCandidateSize(size);
	}

	@Override
	public void cancel() {
		if(mRecognizer != null)
			mRecognizer.cancel();
	}
}
