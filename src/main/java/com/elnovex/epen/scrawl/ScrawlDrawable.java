/*
 * Wraps a ScrawlBoard as an Android Drawable and touch listener, so a host view can draw and feed
 * a handwriting canvas. Setters, stroke operations, touch events and draw calls are forwarded to
 * the single board created in the constructor. Stroke and content-mode changes also call
 * invalidateSelf so the host redraws. The board's stroke events come back through an inner
 * listener into the protected dispatch methods, which pass them on to the listener set here, or
 * return 0 when none is set.
 */
package com.elnovex.epen.scrawl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.epen.StrokesRenderer;

/**
 * Scrawl renderer.<br/><br/>
 * 
 * @see ScrawlBoard
 * @see ScrawlView
 * {@link Scrawl}
 */
public class ScrawlDrawable extends Drawable implements Scrawl, View.OnTouchListener {

	/** @hide */
	public static final float DEFAULT_STROKE_WIDTH = 3.0F;

	/** @hide */
	public static final float DEFAULT_ERASER_WIDTH = 10.0F;

	/** @hide */
	public static final float DEFAULT_PRECISION = 0.25F;

	// Event listeners
	private HandwritingEventListener mListener;

	// Scrawl board
	private final ScrawlBoard mScrawlBoard;

	public ScrawlDrawable(Context context, boolean canErase,
			int cacheFlags) {
		// canErase and cacheFlags go straight to the board, which this drawable holds for its
		// whole life.
		mScrawlBoard = new ScrawlBoard(canErase, cacheFlags);
		// Events are routed through the overridable dispatch methods rather than bound to
		// mListener directly. mListener is read at dispatch time, so a listener set later still
		// receives them, and subclasses can intercept them.
		mScrawlBoard
				.setHandwritingEventListener(new HandwritingEventListener() {

					@Override
					public int onStrokeStart(MotionEvent ev) {
						return dispatchStrokeStart(ev);
					}

					@Override
					public int onStrokeEnd(StrokesRenderer stroke) {
						return dispatchStrokeEnd(stroke);
					}

					@Override
					public int onPenMove(MotionEvent ev) {
						return dispatchPenMove(ev);
					}
				});
	}

	public final int getColor() {
		return mScrawlBoard.getColor();
	}

	public final void setColor(int color) {
		mScrawlBoard.setColor(color);
	}

	public final float getStrokeWidth() {
		return mScrawlBoard.getStrokeWidth();
	}

	public void setStrokeWidth(float strokeWidth) {
		mScrawlBoard.setStrokeWidth(strokeWidth);
	}

	public final float getEraserWidth() {
		return mScrawlBoard.getEraserWidth();
	}

	public void setEraserWidth(float eraserWidth) {
		mScrawlBoard.setEraserWidth(eraserWidth);
	}

	public final int getPentip() {
		return mScrawlBoard.getPentip();
	}

	public final void setPentip(int pentip) {
		mScrawlBoard.setPentip(pentip);
	}

	public final void setPentip(int pentip, Bitmap pen) {
		mScrawlBoard.setPentip(pentip, pen);
	}

	public void dispose() {
		mScrawlBoard.dispose();
	}

	/**
	 * Only the listener stored here is notified; the board's own listener slot stays taken by the
	 * forwarding adapter installed in the constructor.
	 */
	public final HandwritingEventListener getHandwritingEventListener() {
		return mListener;
	}

	public final void setHandwritingEventListener(HandwritingEventListener l) {
		mListener = l;
	}

	/** @hide */
	public static Bitmap getDefaultHandPen(Context context) {
		return ScrawlBoard.getDefaultHandPen(context);
	}

	public void setAutoSelect() {
		// Pen tip type 3: auto select
		mScrawlBoard.setPentip(3);
	}

	/** @hide */
	public void setContentTransform(Matrix matrix) {
		// The board keeps the matrix, and invalidateSelf asks the drawable's callback to redraw
		// with it.
		mScrawlBoard.setTransform(matrix);
		invalidateSelf();
	}

	/** @hide */
	@Override
	public void setContentMode(int contentMode) {
		mScrawlBoard.setContentMode(contentMode);
		invalidateSelf();
	}

	public final int getContentMode() {
		return mScrawlBoard.getContentMode();
	}

	/** @hide */
	public final Matrix getContentTransform() {
		return mScrawlBoard.getTransform();
	}

	/** @hide */
	public RectF computeBounds(RectF bounds, boolean boundary) {
		return mScrawlBoard.computeBounds(bounds, boundary);
	}

	/** @hide */
	public Drawable getDrawable() {
		return this;
	}

	public StrokesRenderer[] getAllStrokes() {
		return mScrawlBoard.getAllStrokes();
	}

	// ///////////////////////////////////////
	// Adding/Removing strokes
	// ///////////////////////////////////////

	public final int stopCurrentStroke() {
		return mScrawlBoard.stopCurrentStroke();
	}

	public void clear() {
		mScrawlBoard.clear();
		invalidateSelf();
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// The touched view is passed along; the host must register this drawable as its
		// OnTouchListener for strokes to be captured.
		return mScrawlBoard.onTouch(v, event);
	}

	/** @hide */
	public void setSizeChanged(int w, int h) {
		// Both the board's size and the drawable's bounds follow the host size, with the bounds
		// anchored at the origin.
		mScrawlBoard.setSizeChanged(w, h);
		setBounds(0, 0, w, h);
	}

	/** @hide */
	public void addStrokes(StrokesRenderer[] strokes) {
		mScrawlBoard.addStrokes(strokes);
		invalidateSelf();
	}

	/** @hide */
	public void addStrokes(StrokesRenderer[] strokes, RectF canvasRect) {
		mScrawlBoard.addStrokes(strokes, canvasRect);
		invalidateSelf();
	}

	/** @hide */
	public void addStrokes(StrokesRenderer[] strokes, Matrix matrix) {
		// The matrix is not applied.
		mScrawlBoard.addStrokes(strokes);
		invalidateSelf();
	}

	// ///////////////////////////////////////
	// Drawable
	// ///////////////////////////////////////

	@Override
	public void draw(Canvas canvas) {
		mScrawlBoard.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and color filter are set on the board's paint and take effect at the next draw,
		// since no invalidate is requested here.
		mScrawlBoard.getPaint().setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mScrawlBoard.getPaint().setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT is returned regardless of alpha or content, so hosts never treat this
		// drawable as opaque.
		return PixelFormat.TRANSLUCENT;
	}

	// ///////////////////////////////////////
	// Dispatchers
	// ///////////////////////////////////////

	protected int dispatchStrokeStart(MotionEvent event) {
		// The listener's result is returned to the board unchanged, or 0 when no listener is set.
		return mListener != null ? mListener.onStrokeStart(event) : 0;
	}

	protected int dispatchPenMove(MotionEvent ev) {
		return mListener != null ? mListener.onPenMove(ev) : 0;
	}

	protected int dispatchStrokeEnd(StrokesRenderer stroke) {
		return mListener != null ? mListener.onStrokeEnd(stroke) : 0;
	}
}
