/*
 * Combines pen attributes with text layout attributes for ink content. Flags, color, width, height
 * and pen tip are forwarded to the DrawingAttributesImpl held in attrs. Text size, line height,
 * font family, font ascent and padding are stored in this object. Text changes go to one optional
 * MonitorEx, which should be attached through setMonitorEx so that it first receives the current
 * text size, line height and font family.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Color;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributesEx;

public class DrawingAttributesExImpl implements DrawingAttributesEx {
	
	public static interface MonitorEx {
		void onTextSizeChanged(float textSize);
		void onLineHeightChanged(float lineHeight);
		void onFontFamilyName(String fontFamilyName);
		
		void onFontAscent(float fontAscent);
		void onPaddingChanged(float left, float top, float right, float bottom);
	}
	
	public DrawingAttributesExImpl() {
		
	}
	
	/**
	 * Replaces the delegate outright. Values already set on the old delegate are not carried over,
	 * and any Monitor registered on the old delegate stays with it.
	 */
	public void setDrawingAttributesImpl(DrawingAttributesImpl drawingAttributesImpl) {
		attrs = drawingAttributesImpl;
	}
	
	/**
	 * The monitor must be non-null because it is called before being stored. It is synced with
	 * three text values; ascent and padding reach it only on their next set call.
	 */
	public void setMonitorEx(MonitorEx monitor) {
		monitor.onTextSizeChanged(mTextSize);
		monitor.onLineHeightChanged(mLineHeight);
		monitor.onFontFamilyName(mFontFamilyName);
		mMonitor = monitor;
	}
	
	protected MonitorEx mMonitor;
	
	public DrawingAttributesImpl attrs = new DrawingAttributesImpl();
	
	public static final float DEFAULT_TEXT_SIZE	= 20;
	public static final float DEFAULT_LINE_HIEGHT = 25;
	public static final int DEFAULT_COLOR			= Color.BLACK;
	public final static int DEFAULT_FLAGS 		= DrawingAttributesImpl.DEFAULT_FLAGS;
	public int getFlags() {
		return attrs.getFlags();
	}

	@Override
	public void setFlags(int flags) {
		attrs.setFlags(flags);
	}

	@Override
	public int getColor() {
		return attrs.getColor();
	}

	@Override
	public void setColor(int color) {
		attrs.setColor(color);
	}

	@Override
	public float getWidth() {
		return attrs.getWidth();
	}

	@Override
	public void setWidth(float width) {
		attrs.setWidth(width);
	}

	@Override
	public float getHeight() {
		return attrs.getHeight();
	}

	@Override
	public void setHeight(float height) {
		attrs.setHeight(height);
	}

	@Override
	public int getPenTip() {
		return attrs.getPenTip();
	}

	@Override
	public void setPenTip(int penTip) {
		attrs.setPenTip(penTip);
	}

	@Override
	public void setTextSize(float textSize) {
		// Notifies only on a real change, so setting 20 while the size is already 20 stays silent.
		if (mTextSize != textSize) {
			mTextSize = textSize;
			if (mMonitor!=null) {
				mMonitor.onTextSizeChanged(textSize);
			}
		}
	}

	@Override
	public float getTextSize() {
		return mTextSize;
	}

	@Override
	public void setLineHeight(float lineHeight) {
		if (mLineHeight != lineHeight) {
			mLineHeight = lineHeight;
			if (mMonitor!=null) {
				mMonitor.onLineHeightChanged(lineHeight);
			}
		}
	}

	@Override
	public float getLineHeight() {
		return mLineHeight;
	}

	@Override
	public void setFontFamilyName(String fontFamilyName) {
		// Compares references, so an equal name held in a different String object still counts as
		// a change and is reported.
		if (mFontFamilyName != fontFamilyName) {
			mFontFamilyName = fontFamilyName;
			if (mMonitor!=null) {
				mMonitor.onFontFamilyName(fontFamilyName);
			}
		}
	}

	@Override
	public String getFontFamilyName() {
		return mFontFamilyName;
	}

	private float mTextSize = DEFAULT_TEXT_SIZE;
	private float mLineHeight = DEFAULT_LINE_HIEGHT;
	private String mFontFamilyName = null;
	
	private float mTextAscent = 0;
	/**
	 * 边框
	 */
	private RectF mPadding = new RectF();
	@Override
	public void setPadding(float left, float top, float right, float bottom) {
		mPadding.set(left, top, right, bottom);
		if (mMonitor!=null) {
			mMonitor.onPaddingChanged(left, top, right, bottom);
		}
	}
	
	@Override
	public RectF getPadding() {
		return mPadding;
	}
	
	@Override
	public void setFontAscent(float ascent) {
		mTextAscent = ascent;
		if (mMonitor != null) {
			mMonitor.onFontAscent(ascent);
		}
	}
	
	@Override
	public float getFontAscent() {
		return mTextAscent;
	}

}
