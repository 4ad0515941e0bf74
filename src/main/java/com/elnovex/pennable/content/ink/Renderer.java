/*
 * Declares drawing and measuring for a single Stroke or a Strokes set, each either with the
 * strokes' own attributes or with a DrawingAttributes passed for that call. It also holds two
 * matrices, a view transform and an object transform, that place what it draws.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Draws and measures strokes, and holds the view transform (document to screen) and the object
 * transform.
 */
public interface Renderer {
	public void draw(Canvas dc, Stroke stroke);

	public void draw(Canvas dc, Strokes strokes);

	public void draw(Canvas dc, Stroke stroke, DrawingAttributes da);

	public void draw(Canvas dc, Strokes strokes, DrawingAttributes da);

	public RectF measure(Stroke stroke);

	public RectF measure(Strokes strokes);

	public RectF measure(Stroke stroke, DrawingAttributes da);

	public RectF measure(Strokes strokes, DrawingAttributes da);

	/**
	 * The transform getters take a Matrix from the caller to fill rather than returning one.
	 */
	public void getObjectTransform(Matrix objectTransform);

	public void getViewTransform(Matrix viewTransform);

	public void setObjectTransform(Matrix objectTransform);

	public void setViewTransform(Matrix viewTransform);

	public void move(float offsetX, float offsetY);

	public void rotate(float degrees, float x, float y);

	public void scale(float scaleX, float scaleY);

	/**
	 * applyOnPenWidth chooses whether the scale also reaches pen widths.
	 */
	public void scale(float scaleX, float scaleY, boolean applyOnPenWidth);
}
