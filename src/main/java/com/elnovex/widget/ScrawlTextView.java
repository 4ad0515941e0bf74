/*
 * Turns finished pen strokes into recognition results for an OnResultListener. The stroke listener
 * flags writing in progress and, on stroke end, submits the stroke, keeping the returned id and
 * the end time. The recognizer listener accepts only the result for that latest id and sends it at
 * once as intermediate. It sends the result as final once the waiting time since the last stroke
 * end has passed and no stroke is in progress, then resets the view and recognizer.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.elnovex.epen.StrokesRecognizer;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlView;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.util.Disposable;

/**
 * 识别手写笔迹并回调识别结果的ScrawlView。
 */
public class ScrawlTextView extends ScrawlView implements Disposable{
    
    public static interface OnResultListener {
        /**
         * 当识别有结果产生时
         */
        void onResult(Result result);
        
        void onIntermediate(Result result);
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "ScrawlTextView";

    // / 有效点击的最小范围
    private static final float IS_PEN_CLICK_WIDTH = 5;

    // / 默认识别响应的等待时间
    private static final long DEFAULT_WAITING_TIME = 500;
    private OnResultListener mOnResultListener;
    // / 表示这开始书写、但没有结束
    private boolean mIsWriting = false;

    // / 此ScrawlView的识别器
    private StrokesRecognizer mRecognizer;
    // / 最后一笔的书写完成时间
    private long mLastStrokeEndTime;
    // / 最后一个要识别的笔迹ID
    private int mCurrentRecognizeId;

    // / 识别器的等待执行时间
    private long mRecognizerWaitingTime = DEFAULT_WAITING_TIME;

    public ScrawlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public ScrawlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ScrawlTextView(Context context) {
        super(context);

        init(context);
    }
    
    public void setOnResultListener( OnResultListener l ) {
        mOnResultListener = l;
    }
    
    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime differences; the default is 500.
     */
    public void setRecognizerWaitingTime(int time) {
        mRecognizerWaitingTime = time;
    }
    
    @Override
    public void dispose() {
        disposeRecognizer();
    }

    private void init(Context context) {
        initInkCanvas();

        initRecognizer();
    }

    private void initInkCanvas() {
        setHandwritingEventListener(new MyHandwritingEventListener());
    }

    private void initRecognizer() {
        // -1 is the start value; onComplete acts only on an id equal to this field, which each
        // submit overwrites.
        mCurrentRecognizeId = -1;
        mRecognizer = new StrokesRecognizer(getContext());
        mRecognizer.setEventListener(new RecognizerEventListener());
    }

    private void disposeRecognizer() {
        mCurrentRecognizeId = -1;
        if (mRecognizer != null) {
            mRecognizer.dispose();
            mRecognizer = null;
        }
    }
    
    private void sendIntermediate(Result result) {
        if(mOnResultListener != null) {
            mOnResultListener.onIntermediate(result);
        }
        
    }
    
    private class MyHandwritingEventListener extends
            Scrawl.AbstractHandwritingEventListener {

        // / 记录笔迹的范围
        private final RectF mStrokeRegion = new RectF();
        // / 是否为点击(还没形成有效笔迹)
        private boolean mIsPenClick = true;
        // / 点击点
        private final PointF mClickPoint = new PointF();

        /**
         * An eraser returns at once without touching the writing flag or region; otherwise the
         * region is seeded as a zero-size box at the down point.
         */
        @Override
        public int onStrokeStart(MotionEvent event) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                return 1;
            }

            mIsWriting = true;

            mIsPenClick = true;

            final float x = event.getX();
            final float y = event.getY();

            mStrokeRegion.set(x, y, x, y);

            return 18;
        }

        @Override
        public int onPenMove(MotionEvent event) {
            if (mIsPenClick) {
                // / 把自身历史点添加进去
                final int historySize = event.getHistorySize();
                // Batched move events carry earlier samples, which are added too so a fast stroke
                // cannot skip past the box test.
                for (int i = 0; i < historySize; ++i)
                    mStrokeRegion.union(event.getHistoricalX(i),
                            event.getHistoricalY(i));
                // / 把当前点添加进去
                mStrokeRegion.union(event.getX(), event.getY());

                // Both sides must stay under 5 px: from a start at (100, 100), reaching (103, 104)
                // gives 3 by 4 and is still a click, while (106, 104) gives width 6 and ends it
                // for the rest of the stroke.
                mIsPenClick = mStrokeRegion.width() < IS_PEN_CLICK_WIDTH
                        && mStrokeRegion.height() < IS_PEN_CLICK_WIDTH;

                if (mIsPenClick) {
                    mClickPoint.set(event.getX(), event.getY());

                    return 2 | 0x30;
                }

                return 2;
            }

            return 2;
        }

        @Override
        public int onStrokeEnd(StrokesRenderer stroke) {
            // Recorded even for empty strokes, so the waiting time always counts from the most
            // recent stroke end.
            mLastStrokeEndTime = SystemClock.elapsedRealtime();

            // An empty stroke returns early without submitting anything.
            if (stroke.getData().isEmpty()) {
                // Cleared on both paths because submitRecognizeResult delivers nothing while a
                // stroke is marked as in progress.
                mIsWriting = false;
                return 1;
            }
            mRecognizer.addStroke(stroke);
            // The new id replaces the previous one, so a result still pending for an earlier
            // submission is ignored by onComplete and submitRecognizeResult.
            mCurrentRecognizeId = mRecognizer.submit();

            mIsWriting = false;

            return 2;
        }

    }

    private class RecognizerEventListener implements EventListener {
        private Result mResult;
        private int mResultId;

		/**
		 * new Handler() binds to the Looper of the thread building this listener, so the delayed
		 * submission runs on that thread.
		 */
		public RecognizerEventListener() {
			new EditorInfo();
			mResultHandler = new Handler();
		}

        /**
         * 响应识别结果
         */
        final private Runnable mSubmitResultRunnable = new Runnable() {

            @Override
            public void run() {
                submitRecognizeResult();

            }
        };

        private void submitRecognizeResult() {
            // Nothing here retries after an early return; delivery then depends on a later
            // onComplete.
            if (mResult == null || mIsWriting || mResultId != mCurrentRecognizeId) {
                return;
            }
            
            if(mOnResultListener !=null) {
                mOnResultListener.onResult(mResult);
            }

            // Clearing mResult keeps the same result from being delivered twice.
            mResult = null;

            clear();
            mRecognizer.clear();
        }

        /**
         * 识别结束
         */
        @Override
        public void onComplete(int id, Result result) {
            if (mCurrentRecognizeId == id) {
                mResult = result;
                mResultId = id;
                
                sendIntermediate(result);

                final long spendTime = SystemClock.elapsedRealtime()
                        - mLastStrokeEndTime;
                // Any earlier pending delivery is cancelled, so at most one timer is outstanding.
                mResultHandler.removeCallbacks(mSubmitResultRunnable);
                // With the default 500 ms, a stroke ending at 1000 and a result at 1200 gives 200
                // ms spent, so delivery is posted 300 ms later; a result at 1600 has spent 600 and
                // is delivered at once.
                if (spendTime >= mRecognizerWaitingTime) {
                    submitRecognizeResult();
                } else {
                    // 重新定时
                    mResultHandler.postDelayed(mSubmitResultRunnable,
                        mRecognizerWaitingTime - spendTime);
                }
            }
        }

        @Override
        public void onCancel(int id) {
        }

        // / 延迟执行的主UI线程Handler
        private final Handler mResultHandler;
    }
}
