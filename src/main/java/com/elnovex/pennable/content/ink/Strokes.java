/*
 * Declares a group of strokes handled as one: its list of Stroke, one bounding box, and the same
 * move, rotate, scale and transform calls a single Stroke has. It carries two kinds of caller
 * data, ExtendedProperties saved with the strokes and UserData kept for a session. A
 * StrokesEventListener can be set on it.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.List;

/**
 * An ordered set of strokes of one Ink.
 */
public interface Strokes {
	public void dispose();

	public List<Stroke> getStrokeData();

	public RectF getBoundingBox();

	public Ink getInk();

	public StrokesEventListener getStrokesEventListener();

	public StrokesEventListener setStrokesEventListener(StrokesEventListener listener);

	public ExtendedProperties getPersistentUserData();

	public UserData getTemporaryUserData();

	public Strokes getCopy();

	/**
	 * The strokes mostly inside area, or null with none.
	 */
	public Strokes getStrokesAt(RectF area);

	/**
	 * The strokes that intersect area, or null with none.
	 */
	public Strokes getStrokesAt(Region area);

	public void modifyDrawingAttributes(DrawingAttributes da);

	public boolean hitTest(float x, float y, float radius);

	public void move(float offsetX, float offsetY);

	public void rotate(float degrees, float x, float y);

	public void scale(float scaleX, float scaleY);

	public void scaleToRect(RectF rectF);

	public void transform(Matrix transform);

	public void transform(Matrix transform, boolean applyOnPenWidth);
}
