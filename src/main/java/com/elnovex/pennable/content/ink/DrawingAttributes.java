/*
 * Declares paired getters and setters for the attributes a stroke is drawn with, so one object is
 * read and changed in place; width and height are set separately.
 */
package com.elnovex.pennable.content.ink;

/**
 * The pen attributes of strokes: flags, color, width and height, and pen tip.
 */
public interface DrawingAttributes {
	public int getFlags();

	public void setFlags(int flags);

	public int getColor();

	public void setColor(int color);

	public float getWidth();

	public void setWidth(float width);

	public float getHeight();

	public void setHeight(float height);

	public int getPenTip();

	public void setPenTip(int penTip);
}
