/*
 * Adds long-press detection and incremental handwriting recognition on top of scrawl-only writing.
 * onTouch first checks for a long press, then sends non-stylus input to handleFingerEvent and
 * stylus input to the stroke painter. Each finished stroke is collected and fed to the recognizer.
 * Its completion callback posts a message, delayed until RECOGNIZE_WAITING_MILLIONS have passed
 * since the latest stroke end. The handler applies a result only when its serial still equals
 * mRecognizeID. Subclasses override the handle and do hooks to act on gestures and results.
 */
package com.elnovex.widget.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizerFactory;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;

import java.util.ArrayList;
import java.util.List;

public class FullScreenWritingUI extends ScrawlOnlyUI {
	// 笔迹识别的请求码
	private static final int REQUEST_RECOGNIZER = 1;
	// 笔迹识别的确认码
	private static final int FINISH_RECOGNIZER = 2;

	/**
	 * Minimum time between the latest stroke end and the application of a recognition result.
	 */
	private static final long RECOGNIZE_WAITING_MILLIONS = 600; // ms
	/**
	 * Strokes of the current recognition batch; cleared when a new batch starts and after each
	 * result.
	 */
	private ArrayList<Strokes> mStrokesDataList = new ArrayList<Strokes>();
	private static final long LONG_CLICK_TIME = 600; // ms

	private RecognizerCallBack mCallback = new RecognizerCallBack();
	/**
	 * Serial returned by the latest addStroke; -1 means nothing is pending, and results carrying
	 * any other serial are dropped.
	 */
	private int mRecognizeID = -1;
	/**
	 * elapsedRealtime at the latest stroke end, used to compute the delay of a result.
	 */
	private long mLatestRtime = 0;
	private InkRecognizer mRecognizer; // 可识别的
	private InkRecognizerFactory mRecognizerFactory = new InkRecognizerFactory();

	public FullScreenWritingUI() {
		super();
	}

	public FullScreenWritingUI(InkRecognizer mRecognizer) {
		super();
		this.mRecognizer = mRecognizer;
	}

	@Override
	public void onLoad(InkView view) {
		super.onLoad(view);
		// Recreated here because onUnload sets the list to null.
		mStrokesDataList = new ArrayList<Strokes>();
		mClicker.setDensity(view.getWindowdensity());
		initRecognizer(view.getContext());
	}

	// 没有外部识别器时自行创建
	private void initRecognizer(Context mContext) {
		// Only a recognizer created here is flagged for disposal; one passed to the constructor is
		// never disposed by this class.
		if (mRecognizer == null) {
			mRecognizer = mRecognizerFactory.createRecognizer(mContext);		
			mIsMyselfRecognizer = true;
		}
	}

	@Override
	public void onUnload() {
		mIsFinishReco = true;
		mStrokePainter.setHandwritingEventListener(null);
		if (mStrokePainter.getDrawable() != null) {
			InkView view = getInkView();
			if (view != null) {
				view.getInkCanvas().removeDrawable(InkCanvas.DRAW_LAYER, mStrokePainter.getDrawable());
			}
		}

		// The list becomes null, so strokes must not arrive until onLoad recreates it.
		if (mStrokesDataList != null) {
			mStrokesDataList.clear();
			mStrokesDataList = null;
		}
		disposeRecognizer();
		super.onUnload();
	}

	// 销毁识别
	private void disposeRecognizer() {
		if (mIsMyselfRecognizer) {
			if (mRecognizer != null) {
				mRecognizer.dispose();
				mIsMyselfRecognizer = false;
				mRecognizer = null;
			}
		}
	}

	// 获取是否采用笔动作来处理点击事件
	protected boolean isHandlePenEvent(MotionEvent event) {
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			return true;
		}
		return false;
	}

	// 获取是否采用手指动作来处理点击事件
	protected boolean isHandleFingerEvent(MotionEvent event) {
		if (event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
			return true;
		}
		return false;
	}

	// 处理pen动作的函数
	protected boolean handlePenEvent(MotionEvent event) {
		return mStrokePainter.onTouch(getInkView(), event);
	}

	// 处理手指动作的函数
	protected boolean handleFingerEvent(MotionEvent event) {
		// do nothing
		return false;
	}

	// 具体处理长摁的函数，如果需要改变处理方式只需覆写该函数
	protected boolean handleLongClickEvent(PointF location) {
		// do nothing
		return true;
	}

	// 只在长摁事件第一次发生时执行一次
	private boolean mIsExecuteOnce = true;
	/**
	 * True means the next stroke start begins a fresh batch by clearing the painter and the list.
	 */
	protected boolean mIsFinishReco = true;
	protected boolean mIsMyselfRecognizer = false;
	private Clicker mClicker = new Clicker();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While mIsLongClick stays set, later events skip both routes below and are consumed by
		// the final return until ACTION_UP resets it.
		if (isLongClick(event)) {
			// 如果是长摁动作
			boolean isConsume = true;
			// 只在长摁开始时执行一次
			if (mIsExecuteOnce) {
				isConsume = handleLongClickEvent(new PointF(mClicker.getX(),
						mClicker.getY()));
				mIsExecuteOnce = false;
			}
			return isConsume;
		}

		// Routing uses the first pointer's tool type: stylus goes to the pen route, and every
		// other tool goes to the finger route.
		if (isHandleFingerEvent(event) && !mIsLongClick) {
			// 采用手指动作来处理点击事件
			return handleFingerEvent(event);
		}

		if (isHandlePenEvent(event) && !mIsLongClick) {
			// 采用笔动作来处理点击事件
			return handlePenEvent(event);
		}

		return true;
	}

	private long mCurrentTime = 0;
	private boolean mIsLongClick = false;

	// 判断是否是长摁事件，如果是返回true
	private boolean isLongClick(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCurrentTime = System.currentTimeMillis();
			mClicker.stratTrace(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// 点击时间
			long time = System.currentTimeMillis() - mCurrentTime;
			// 只在处于点击模式中才进行长摁的计算
			if (mClicker.isClick()) {
				// 时间达到长摁时间时
				if (time >= LONG_CLICK_TIME) {
					mIsLongClick = true;
					return true;
				} else if (time < LONG_CLICK_TIME) {
					mClicker.trace(event.getX(), event.getY());
				}
			} else {
				// 溢出点击模式,恢复初始状态
				mCurrentTime = System.currentTimeMillis();
				mClicker.stratTrace(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			mIsLongClick = false;
			mIsExecuteOnce = true;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void endEdit() {
		mStrokePainter.stopCurrentStroke();
	}

	@SuppressLint("HandlerLeak")
	private Handler mRecognizerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FINISH_RECOGNIZER:
				// A result whose serial is no longer the latest is ignored.
				if (msg.arg1 == mRecognizeID) {
					InkRecognizer.InkResult rsst = (InkRecognizer.InkResult) msg.obj;
					onResponseRecognizer(rsst);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Ends the batch and removes the painter's drawable. The hooks run only for a non-empty best
	 * result, and the stroke list is cleared either way.
	 */
	private void onResponseRecognizer(InkRecognizer.InkResult rsst) {
		InkView view = getInkView();
		if (view == null) {
			return;
		}
		mRecognizeID = -1;
		mIsFinishReco = true;
		if (mStrokePainter.getDrawable() != null) {
			view.getInkCanvas().removeDrawable(InkCanvas.DRAW_LAYER, mStrokePainter.getDrawable());
		}
		String charResult = rsst.getBestResult();
		if (charResult != null && charResult.length() != 0) {
			doRecognizerChar(charResult);
			doRecognizerResult(rsst, mStrokesDataList);
		}

		mStrokesDataList.clear();
	}

	private class RecognizerCallBack implements InkRecognizer.InkEventListener {
		@Override
		public void onCancel(int requestSerial) {
			requestSerial = -1;
		}

		@Override
		public void onComplete(int requestSerial, InkRecognizer.InkResult result) {
			Message msg = Message.obtain();
			msg.arg1 = requestSerial;
			msg.obj = result;
			msg.what = FINISH_RECOGNIZER;
			// 每一次延迟时长保证识别间隔时间
			long delayMillis = RECOGNIZE_WAITING_MILLIONS
					- (SystemClock.elapsedRealtime() - mLatestRtime);
			if (delayMillis > 0) {
				mRecognizerHandler.sendMessageDelayed(msg, delayMillis);
			} else {
				mRecognizerHandler.sendMessage(msg);
			}
		}
	}

	// 进行识别后对识别结果的处理，如果需要修改该函数只需覆写该函数
	protected void doRecognizerChar(String charRsst) {
		// 拿到第一识别字符串
	}

	// 进行识别后对识别结果的处理，如果需要修改该函数只需覆写该函数
	protected void doRecognizerResult(InkRecognizer.InkResult result, List<Strokes> strokesList) {

	}

	@Override
	protected int handStrokeStart(MotionEvent event) {
		if (mIsFinishReco) {
			mStrokePainter.clear();
			mStrokesDataList.clear();
			mIsFinishReco = false;
		}
		// Pending results are removed and the serial reset, so a completion for an earlier stroke
		// cannot apply while this stroke is being drawn.
		mRecognizerHandler.removeMessages(FINISH_RECOGNIZER);
		if (mRecognizer != null) {
			mRecognizeID = -1;
		}

		super.handStrokeStart(event);
		return 0;

	}

	@Override
	protected int handStrokeEnd(StrokesRenderer mCurProcessStroke) {
		Strokes strokes2 = mCurProcessStroke.getData();
		// Only the first stroke of a batch can be consumed by onScrawlFinished returning 1; that
		// ends the batch without recognition.
		if (mStrokesDataList.size() == 0
				&& 1 == onScrawlFinished(strokes2)) {
			mIsFinishReco = true;
			return 1;
		}
		mStrokesDataList.add(strokes2);

		if (mRecognizer == null) {
			return 2;
		}

		mLatestRtime = SystemClock.elapsedRealtime();

		// The recognizer is cleared at the first stroke of a batch so strokes from the previous
		// batch do not carry over.
		if (mStrokesDataList.size() == 1) {
			mRecognizer.clear();
		}
		mRecognizer.setEventListener(mCallback);
		// Each stroke overwrites the serial, so only the completion for the newest stroke is
		// applied.
		mRecognizeID = mRecognizer.addStroke(strokes2.getPoints());

		return 2; // 继续画
	}

	/**
	 * 手写笔迹结束后回调；第一笔返回1时该笔迹被消费，不进行识别，
	 * 返回2时继续进行识别
	 */
	protected int onScrawlFinished(Strokes strokes) {
		return 2;
	}

	/**
	 * Null before onLoad creates a recognizer and after a self-created one is disposed.
	 */
	public InkRecognizer getRecognizer() {
		return mRecognizer;
	}

}
