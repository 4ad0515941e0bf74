/*
 * Turns touch events into one pen stroke held in a StrokesFactory and draws that stroke while it
 * is in progress. onTouch sends down, move and up/cancel to their handlers: down starts the stroke
 * at the touch point, move appends points, and up adds the final point, hands the renderer to the
 * listener and the onResult hook, then rewinds the factory. Each step invalidates the factory's
 * dirty area and adds it to mDirtyAll, so the whole stroke area can be repainted once the stroke
 * is cleared. Subclasses can filter events through acceptEvent and observe progress through
 * onInvalidate, onTracing and onResult.
 */
package com.elnovex.epen.scrawl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.util.Clearable;

/**
 * {@link StrokeBoard} 提供了基本的笔迹绘制功能。
 * <p>
 * 在输入结束时(Action_UP)时，会将输入的笔迹通过 {@link StrokesRenderer} 的方式调用注册在此的
 * {@link OnResultListener}（如果有）。
 */
public class StrokeBoard implements Clearable, View.OnTouchListener {
	private static final String TAG = "StrokeBoard";

	public static interface OnResultListener {
		void onResult(View view, StrokesRenderer renderer);
	}

	private OnResultListener mOnResultListener;

	public void setOnResultListener(OnResultListener l) {
		mOnResultListener = l;
	}

	/**
	 * Holds the current stroke's points, paint and pentip; drawing, dirty areas and the renderer
	 * passed to the listener all come from it.
	 */
	protected final StrokesFactory mFactory = new StrokesFactory();
	private float mLastX;
	private float mLastY;
	/**
	 * Union of every rectangle invalidated since the last down event; onActionUp repaints it after
	 * rewinding the factory, then empties it.
	 */
	protected final Rect mDirtyAll = new Rect();
	private final RectF mDirty = new RectF();

	/**
	 * True from down until up, cancel or stopDrawing; while false, move events are ignored and
	 * draw paints nothing.
	 */
	private boolean mDrawing = false;

	public final int getColor() {
		return mFactory.getColor();
	}

	public final void setColor(int color) {
		mFactory.setColor(color);
	}

	public final float getWidth() {
		return mFactory.getWidth();
	}

	public void setWidth(float strokeWidth) {
		mFactory.setWidth(strokeWidth);
	}

	public final int getPentip() {
		return mPentip;
	}

	public void setPentip(int pentip) {
		mPentip = pentip;
		// Pentip 3 is not passed to the factory here; onActionDown resolves it for each stroke
		// from the tool type.
		if (pentip != 3) {
			mFactory.setPentip(pentip, mPen);
		}
	}

	private int mPentip = 0;

	private Bitmap mPen;

	public void setPentip(int pentip, Bitmap pen) {
		// mPen must be stored before setPentip(pentip) runs, or the factory would receive the
		// previous bitmap.
		mPen = pen;
		setPentip(pentip);
	}

	public final Paint getPaint() {
		return mFactory.getPaint();
	}

	public void setHide(boolean hide) {
		this.mHide = hide;
	}

	public void setTracing(boolean tracing) {
		this.mTracing = tracing;
	}

	public final boolean isHide() {
		return mHide;
	}

	public final boolean isTracing() {
		return mTracing;
	}

	private boolean mHide = false;
	private boolean mTracing = false;

	@Override
	public void clear() {
		mFactory.clear();
	}

	public void draw(Canvas canvas) {
		// After up, the factory is rewound, so only a stroke still in progress is ever drawn.
		if (mDrawing && !mHide) {
			mFactory.draw(canvas);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Rejected events and actions other than down, move, up and cancel return false, so the
		// listener does not consume them.
		if (acceptEvent(event)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return onActionDown(v, event);
			case MotionEvent.ACTION_MOVE:
				return onActionMove(v, event);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				return onActionUp(v, event);
			default:
				// do nothing
				break;
			}
		}
		return false;
	}

	protected boolean acceptEvent(MotionEvent e) {
		return true;
	}

	protected void invalidate(View v, RectF dirty) {
		if (v != null && !dirty.isEmpty()) {
			// Left and top are truncated and right and bottom get one extra pixel to cover partly
			// touched edges, e.g. 10.6,20.2 to 30.4,40.9 becomes 10,20 to 31,41.
			final int l = (int) (dirty.left);
			final int t = (int) (dirty.top);
			final int r = (int) dirty.right + 1;
			final int b = (int) dirty.bottom + 1;
			mDirtyAll.union(l, t, r, b);
			v.invalidate(l, t, r, b);
			onInvalidate(l, t, r, b);
		}
	}

	protected void onInvalidate(int l, int t, int r, int b) {
	}

	protected boolean onActionDown(View v, MotionEvent e) {
		// pentip 3 chooses the image pentip (2) for finger input, otherwise pentip 0
		if (mPentip == 3) {
			// Only the first pointer's tool type decides the pentip for the whole stroke.
			if (e.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
				mFactory.setPentip(2, mPen);
			} else {
				mFactory.setPentip(0);
			}
		}
		mLastX = e.getX();
		mLastY = e.getY();
		mFactory.moveTo(mLastX, mLastY, e.getPressure(), e.getEventTime());
		if (mTracing) {
			onSendTracing(v, e);
		}
		mDrawing = true;
		// Resets the accumulated area to one pixel at the down point, dropping the previous
		// stroke's area.
		mDirtyAll.set((int) mLastX, (int) mLastY, (int) mLastX + 1,
				(int) mLastY + 1);
		invalidate(v, mFactory.getDirty(mDirty));
		return true;
	}

	protected boolean onActionMove(View v, MotionEvent e) {
		if (!mDrawing)
			return true;

		// For pentips other than 2, every batched historical sample is added in time order before
		// the current one, so fast movement loses no points.
		if (mFactory.getPentip() != 2) {
			final int n = e.getHistorySize();
			for (int i = 0; i < n; i++) {
				mFactory.lineTo(e.getHistoricalX(i), e.getHistoricalY(i),
						e.getHistoricalPressure(i), e.getHistoricalEventTime(i));
			}
			mFactory.lineTo(e.getX(), e.getY(), e.getPressure(),
					e.getEventTime());
			if (mTracing) {
				onSendTracing(v, e);
			}
		} else {
			handEvent(e);
		}
		invalidate(v, mFactory.getDirty(mDirty));

		return true;
	}

	protected boolean onActionUp(View v, MotionEvent e) {
		// The up or cancel position is added as the stroke's last point before the result is
		// delivered.
		if (mDrawing)
			onActionMove(v, e);
		// An empty stroke calls no listener and needs no repaint, but the drawing flag and dirty
		// area are still reset.
		if (!mFactory.isEmpty()) {
			onSendResult(v);
			mFactory.rewind();
			v.invalidate(mDirtyAll);
		}
		mDrawing = false;
		mDirtyAll.setEmpty();
		return true;
	}

	protected void stopDrawing() {
		mDrawing = false;
	}

	protected boolean isDrawing() {
		return mDrawing;
	}

	/**
	 * While tracing, the listener gets the same onResult callback on every down and move, before
	 * the stroke is finished.
	 */
	protected void onSendTracing(View v, MotionEvent e) {
		if (mOnResultListener != null) {
			mOnResultListener.onResult(v, mFactory.getRenderer());
		}
		onTracing(v, e, mFactory);
	}

	protected void onTracing(View v, MotionEvent e, StrokesFactory factory) {
	}

	protected void onSendResult(View v) {
		if (mOnResultListener != null) {
			mOnResultListener.onResult(v, mFactory.getRenderer());
		}
		onResult(v, mFactory);
	}

	protected void onResult(View v, StrokesFactory factory) {
	}

	/**
	 * Returns the squared distance, which orders points the same way as the true distance.
	 */
	private float distance(float x, float y) {
		final float dx = (x - mLastX);
		final float dy = (y - mLastY);
		return dx * dx + dy * dy;
	}

	/** Adds only the point of this event farthest from the last point. */
	protected void handEvent(MotionEvent e) {
		final int count = e.getHistorySize();
		// Starts from the current sample; a historical one replaces it only if strictly farther,
		// e.g. last point 0,0, history 3,4 (25) and current 1,1 (2) adds 3,4.
		float fmax = distance(e.getX(), e.getY());
		float tx = e.getX();
		float ty = e.getY();
		float tp = e.getPressure();
		long tm = e.getEventTime();
		for (int i = 0; i < count; i++) {
			float ftmp = distance(e.getHistoricalX(i), e.getHistoricalY(i));
			if (fmax < ftmp) {
				fmax = ftmp;
				tx = e.getHistoricalX(i);
				ty = e.getHistoricalY(i);
				tp = e.getHistoricalPressure(i);
				tm = e.getHistoricalEventTime(i);
			}
		}
		// The chosen point becomes the reference, so the next event is measured from it.
		mLastX = tx;
		mLastY = ty;
		mFactory.lineTo(tx, ty, tp, tm);

	}
}
