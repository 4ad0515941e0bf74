/*
 * Adds getters and setters for text layout to the pen attributes, so one object describes both ink
 * and text.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.RectF;

/**
 * Pen attributes with the text layout ones: text size, line height, font family, font ascent and
 * padding.
 */
public interface DrawingAttributesEx extends DrawingAttributes {
	public void setTextSize(float textSize);

	public float getTextSize();

	public void setLineHeight(float lineHeight);

	public float getLineHeight();

	public void setFontFamilyName(String fontFamilyName);

	public String getFontFamilyName();

	/**
	 * Padding goes in as four floats and comes back as a single RectF.
	 */
	public void setPadding(float left, float top, float right, float bottom);

	public RectF getPadding();

	public void setFontAscent(float ascent);

	public float getFontAscent();
}
