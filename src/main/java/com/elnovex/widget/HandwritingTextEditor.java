/*
 * Stacks an EditText and a full-size ScrawlView ink layer in a FrameLayout, so the user can type
 * or write over the text. MyHandwritingEventListener treats a stroke whose bounds stay under 5 dp
 * in both directions as a tap that moves the cursor. Any other stroke goes to a StrokesRecognizer,
 * and its submit id is recorded. RecognizerEventListener keeps only the result for the latest id
 * and waits until the set delay has passed since the last stroke ended. It then commits the best
 * candidate through the EditText's InputConnection and clears the ink and the recognizer.
 * mIsWritting, mCurrentRecognizeId and mLastStrokeEndTime carry state between the two listeners.
 */
package com.elnovex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnovex.eink.R;
import com.elnovex.epen.StrokesRecognizer;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlView;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.util.Disposable;

/**
 * An editor which supports both soft input and handwriting input.
 */
public class HandwritingTextEditor extends FrameLayout implements Disposable {

    private static final boolean DEBUG = false;

    private static final String TAG = "HandwritingTextEditor";

	/**
	 * Each constructor creates it with the same attrs and style as this view, so attributes set on
	 * the editor also apply to the inner EditText.
	 */
	private final EditText mEditText;
	
	private ScrawlView mInkCanvas;
	
	private StrokesRecognizer mRecognizer;
	
    public HandwritingTextEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mEditText = new EditText(context, attrs, defStyle);
        init(context);
    }
    
    public HandwritingTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mEditText = new EditText(context, attrs);
        init(context);
    }
    
    public HandwritingTextEditor(Context context) {
        super(context);
        
        mEditText = new EditText(context);
        init(context);
    }
	
    /**
     * The ink canvas is added after the EditText, so it is drawn above the text and gets touch
     * events first.
     */
    private void init(Context context) {
    	initEditText();
    	initInkCanvas();
    	initRecognizer();
    }
    
    private void initEditText() {
        FrameLayout.LayoutParams layoutParams =
    			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mEditText, layoutParams);
        // The one-argument setTextSize uses scaled-pixel units, so this is 30 sp.
        mEditText.setTextSize(DEFAULT_TEXT_SIZE);
        mEditText.setId(R.id.edit_text);
    }
    private static final float DEFAULT_TEXT_SIZE = 30;
    
    private void initInkCanvas() {
    	mInkCanvas = new ScrawlView(getContext());
    	FrameLayout.LayoutParams layoutParams =
    			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mInkCanvas, layoutParams);

        mInkCanvas.setHandwritingEventListener(new MyHandwritingEventListener());
        mInkCanvas.setStrokeWidth(DEFALUT_STROKE_WIDTH);
        // -1 equals View.NO_ID, so the canvas carries no id.
        mInkCanvas.setId(-1);
    }

	private void initRecognizer() {
		// -1 is the value before any submit and again after dispose.
		mCurrentRecognizeId = -1;
		mRecognizer = new StrokesRecognizer(getContext());
		mRecognizer.setEventListener(new RecognizerEventListener());
	}
    
    private class MyHandwritingEventListener extends Scrawl.AbstractHandwritingEventListener {
        private final RectF mStrokeRegion = new RectF();

        private boolean mIsPenClick = true;
        
        private final PointF mClickPoint = new PointF();
        
        @Override
        public int onStrokeStart(MotionEvent event){
            // Eraser strokes return early and leave mIsWritting and the tap state unchanged.
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                return 1; 
            }
            
            mIsWritting = true;
            mIsPenClick = true;
            float x = event.getX();
            float y = event.getY();
            // Starts as a zero-size box at the pen-down point and grows in onPenMove.
            mStrokeRegion.set(x, y, x, y);
            return 18;
        }
        
        @Override
        public int onPenMove(MotionEvent event){
        	// Once a stroke leaves the tap box, it stays a normal stroke for the rest of its move
        	// events.
        	if (!mIsPenClick) {
        		return 2;
        	}
        	
            // Historical points are the samples batched between events; skipping them could miss a
            // wide movement and wrongly keep the stroke a tap.
            int size = event.getHistorySize();
            for (int i = 0; i < size; ++i) {
                mStrokeRegion.union(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            mStrokeRegion.union(event.getX(), event.getY());
            // At density 2 the limit is 10 px, so a stroke spanning 12 px across stops being a
            // tap.
            mIsPenClick = mStrokeRegion.width()<IS_PEN_CLICK_WIDTH &&
            		mStrokeRegion.height()<IS_PEN_CLICK_WIDTH;

            if (mIsPenClick) {
            	// The latest move point is where the cursor goes if the stroke ends as a tap.
            	mClickPoint.set(event.getX(), event.getY());
        		return 2 | 0x30;
        	} else {
        		return 2;
        	}
        }

        @Override
        public int onStrokeEnd(StrokesRenderer stroke){
            // A tap on the current cursor position falls through and goes to the recognizer like
            // any other stroke.
            if (mIsPenClick) {
                float x = mClickPoint.x;
                float y = mClickPoint.y;
                // A click that moves the cursor returns without recognition; it ends the writing, so
                // a pending result is still committed.
                int offset = mEditText.getOffsetForPosition(x, y);
                
                // check whether the offset of EditText is changed.
				if (mEditText.getSelectionStart() != offset) {
					mEditText.setSelection(offset);
					mIsWritting = false;
					return 1;
				}
            }
            
            mIsWritting = false;
            // Recorded before submit, so onComplete measures the wait from the end of this stroke.
            mLastStrokeEndTime = SystemClock.elapsedRealtime();
            mRecognizer.addStroke(stroke);
            // Each stroke replaces the id, so results for earlier submissions are ignored in
            // onComplete.
            mCurrentRecognizeId = mRecognizer.submit();
            
            return 2;
        }
    }
    
    private static final float DEFALUT_STROKE_WIDTH = 3;
    
    /**
     * Computed once, in pixels, from the system display metrics when the class loads.
     */
    private static final float IS_PEN_CLICK_WIDTH = TypedValue
    		.applyDimension(
    				TypedValue.COMPLEX_UNIT_DIP,
    				5, 
    				Resources.getSystem().getDisplayMetrics());
    
    
    private int mCurrentRecognizeId;
    
    private long mLastStrokeEndTime;
    
    private static final long DEFAULT_WAITING_TIME = 1000;
    /**
     * Not range-checked. Since elapsed time is never negative, zero or a negative wait makes
     * onComplete commit at once.
     */
    private long mRecognizerWaitingTime = DEFAULT_WAITING_TIME;
    
    /**
     * True from the start to the end of a non-eraser stroke; while it is set, results are neither
     * stored nor committed.
     */
    private boolean mIsWritting = false;
    
    private class RecognizerEventListener implements EventListener {
    	
    	private String mResult;
    	
    	private int mResultId;
    	
    	private final InputConnection mInputConnection;
    	
    	public RecognizerEventListener() {
    		EditorInfo editorInfo = new EditorInfo();
    		// Opened once on the inner EditText with a fresh EditorInfo; commitText through it
    		// inserts the text at the cursor.
    		mInputConnection = mEditText.onCreateInputConnection(editorInfo);
    		
    		// The no-argument Handler binds to the looper of the thread building the editor, so
    		// the delayed commit runs on that thread.
    		mResultHandler = new Handler();
    	}
    	
		public void onComplete(int id, Result result) {
			if (mIsWritting) {
				return;
			}
			
			// Results for replaced ids are dropped: if ids 5 and 6 were submitted, only the result
			// for 6 is kept.
			if (mCurrentRecognizeId == id) {
				mResult = result.getBestCandidate();
				mResultId = id;
				// If the stroke ended at 10000 ms and the result arrives at 10300 ms, the delay is
				// 300 ms. With the 1000 ms default, the commit is then posted 700 ms later.
				long delayMsec = (SystemClock.elapsedRealtime()-mLastStrokeEndTime); 
	        	
				// Cancels any earlier scheduled commit, so at most one is pending.
				mResultHandler.removeCallbacks(mSubmitResultRunnable);
				
	        	if (delayMsec >= mRecognizerWaitingTime) {
	        		submitRecognizeResult();
	        	} else {
	        		mResultHandler.postDelayed(mSubmitResultRunnable, mRecognizerWaitingTime-delayMsec);
	        	}
			}
		}

		public void onCancel(int id) {
		}
    	
    	private final Handler mResultHandler;
    	
    	private final Runnable mSubmitResultRunnable = new Runnable() {
			public void run() {
				submitRecognizeResult();
			}
		};
		
		/**
		 * Re-checks state because it may run after a delay, by which time a new stroke may have
		 * started or a newer id been submitted.
		 */
		private void submitRecognizeResult() {
			if (mResult == null) {
				return;
			}
			
			if (mIsWritting) {
				return;
			} 

			if (mResultId != mCurrentRecognizeId) {
				return;
			}
			
			mInputConnection.commitText(mResult, 1);
			// Cleared so a second run, such as a stale callback, commits nothing.
			mResult = null;
			// Ink and recognizer are cleared together, so the next stroke starts a fresh
			// recognition.
			mInkCanvas.clear();
			mRecognizer.clear();
		}
    }
    
    public EditText getEditText() {
    	return mEditText;
    }
    
    public Scrawl getInkCanvas() {
    	return mInkCanvas;
    }
    
    /**
     * An invisible canvas gets no touch events, so touches reach the EditText beneath; INVISIBLE
     * keeps the canvas's layout space.
     */
    public void enableHandwriting(boolean fEnable) {
    	if (fEnable) {
    		mInkCanvas.setVisibility(VISIBLE);
    	} else {
    		mInkCanvas.setVisibility(INVISIBLE);
    	}
    }
    
    public void showSoftInput(boolean fShow) {
    	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (fShow) {
			// If showSoftInput reports failure, a forced toggle from the window is tried instead.
			if (!imm.showSoftInput(mEditText, 0)) {
				imm.toggleSoftInputFromWindow(getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
    }

    /**
     * Set the waiting time for handwriting recognizer. The default value is 1000ms.
     * In other words, it will submit the recognized candidate 1s after the previous stroke was written.
     * 
     * @param msec the time in millisecond.
     */
    public void setRecognizerWaitingTime(int msec) {
    	// Applies to the next result; a commit already posted keeps its old delay.
    	mRecognizerWaitingTime = msec;
    }
    
	/**
	 * Release the resources of this object.
	 */
	public void dispose() {
		disposeRecognizer();
	}
    
    /**
     * After the id reset, a later result or posted commit for an earlier submitted id no longer
     * matches and does nothing.
     */
    private void disposeRecognizer() {
    	mCurrentRecognizeId = -1;
    	if (mRecognizer != null) {
    		mRecognizer.dispose();
    		mRecognizer = null;
    	}
    }
}
