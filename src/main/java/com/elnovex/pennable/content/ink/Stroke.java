/*
 * Declares one stroke's id, pen-down and pen-up times, attributes, owning Ink and deleted state,
 * with hit testing and transforms that act on the stroke itself.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One stroke of an Ink.
 */
public interface Stroke {
	/**
	 * The id of the stroke in its ink, -1 until it is numbered.
	 */
	public int getId();

	public long getDownTime();

	public long getUpTime();

	public DrawingAttributes getDrawingAttributes();

	public void setDrawingAttributes(DrawingAttributes da);

	public Ink getInk();

	public boolean isDeleted();

	public RectF getBoundingBox();

	/**
	 * Tests a point with a radius around it, so a touch near the line can count as a hit.
	 */
	public boolean hitTest(float x, float y, float radius);

	public void move(float offsetX, float offsetY);

	public void rotate(float degrees, float px, float py);

	public void scale(float scaleX, float scaleY);

	public void scaleToRect(RectF rectF);

	public void transform(Matrix transform);

	public void transform(Matrix transform, boolean applyOnPenWidth);
}
