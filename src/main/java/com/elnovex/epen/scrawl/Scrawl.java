/*
 * Declares what a pen surface offers: the colour, stroke width, eraser width and pen tip for new
 * strokes, a listener told as each stroke starts, moves and ends, and bulk access to finished
 * strokes as StrokesRenderer objects. The flags each listener call returns steer what becomes of
 * that stroke.
 */
package com.elnovex.epen.scrawl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.epen.StrokesRenderer;

/**
 * A surface the pen writes on: {@link ScrawlBoard} and the {@link ScrawlView} and
 * {@link ScrawlDrawable} built on it.
 */
public interface Scrawl {

	/**
	 * Told of each stroke. Every call returns flags: the low nibble (mask 0x0f) is an action, 1 to
	 * take the stroke away from the board, 3 to erase with it; 0x10 keeps onPenMove coming while
	 * the pen moves.
	 */
	interface HandwritingEventListener {
		int onStrokeStart(MotionEvent event);

		int onPenMove(MotionEvent event);

		/**
		 * Gets the finished stroke as a renderer, so the listener can read its data, colour and
		 * width before choosing a flag.
		 */
		int onStrokeEnd(StrokesRenderer strokes);
	}

	/** A listener that leaves every stroke to the board: each call returns 0. */
	abstract class AbstractHandwritingEventListener implements HandwritingEventListener {
		@Override
		public int onStrokeStart(MotionEvent event) {
			return 0;
		}

		@Override
		public int onPenMove(MotionEvent event) {
			return 0;
		}

		@Override
		public int onStrokeEnd(StrokesRenderer strokes) {
			return 0;
		}
	}

	int getColor();

	void setColor(int color);

	float getStrokeWidth();

	void setStrokeWidth(float strokeWidth);

	/**
	 * The eraser width has its own getter and setter, apart from the stroke width.
	 */
	float getEraserWidth();

	void setEraserWidth(float eraserWidth);

	int getPentip();

	void setPentip(int pentip);

	void setPentip(int pentip, Bitmap pen);

	HandwritingEventListener getHandwritingEventListener();

	void setHandwritingEventListener(HandwritingEventListener l);

	StrokesRenderer[] getAllStrokes();

	int stopCurrentStroke();

	/**
	 * The overloads add the same strokes either as they are, with a canvas rectangle, or with a
	 * Matrix.
	 */
	void addStrokes(StrokesRenderer[] strokes);

	void addStrokes(StrokesRenderer[] strokes, RectF canvasRect);

	void addStrokes(StrokesRenderer[] strokes, Matrix matrix);

	void setContentMode(int contentMode);

	void dispose();
}
