/*
 * Holds the pen attributes of ink (flags, color, width, height and pen tip), starting from the
 * class defaults, and reports each real change to a single optional Monitor. setMonitor first
 * replays all five current values so the monitor starts in sync, then stores it for later setter
 * calls.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Color;

import com.elnovex.pennable.content.ink.DrawingAttributes;

public class DrawingAttributesImpl implements DrawingAttributes{

    public static interface Monitor {
		void onFlagsChanged(int flags);
		void onColorChanged(int color);
		void onWidthChanged(float width);
		void onHeightChanged(float height);
		void onPenTipChanged(int penTip);
	}
	
	public DrawingAttributesImpl() {
	}
	
	/**
	 * The monitor must be non-null because it is called before being stored. A later call replaces
	 * the previous monitor.
	 */
	public void setMonitor(Monitor monitor) {
		monitor.onFlagsChanged(mFlags);
		monitor.onColorChanged(mColor);
		monitor.onWidthChanged(mWidth);
		monitor.onHeightChanged(mHeight);
		monitor.onPenTipChanged(mPenTip);
		mMonitor = monitor;
	}
	
    public static final int DEFAULT_PEN_TIP = 0;
    public static final float DEFAULT_PEN_WIDTH = 1.0f;
    public static final int DEFAULT_COLOR = Color.BLACK;
    public final static int DEFAULT_FLAGS = 1;
    
	@Override
	public int getFlags() {
		return mFlags;
	}

	@Override
	public void setFlags(int flags) {
		if (flags != mFlags) {
			mFlags = flags;
			if (mMonitor != null) {
				mMonitor.onFlagsChanged(flags);
			}
		}
	}

	@Override
	public int getColor() {
		return mColor;
	}

	@Override
	public void setColor(int color) {
		if (color != mColor) {
			mColor = color;
			if (mMonitor != null) {
				mMonitor.onColorChanged(color);
			}
		}
	}
	
	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public void setWidth(float width) {
		// Because the floats are compared with !=, a NaN width never equals itself and is reported
		// on every call.
		if (width != mWidth) {
			mWidth = width;
			if (mMonitor != null) {
				mMonitor.onWidthChanged(width);
			}
		}
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public void setHeight(float height) {
		if (height != mHeight) {
			mHeight = height;
			if (mMonitor != null) {
				mMonitor.onHeightChanged(height);
			}
		}
	}

	@Override
	public int getPenTip() {
		return mPenTip;
	}

	@Override
	public void setPenTip(int penTip) {
		if (penTip != mPenTip) {
			mPenTip = penTip;
			if (mMonitor != null) {
				mMonitor.onPenTipChanged(penTip);
			}
		}
	}
	
	private Monitor mMonitor;
	
    private int mPenTip = DEFAULT_PEN_TIP;
    private float mWidth = DEFAULT_PEN_WIDTH;
    /**
     * Height shares the pen width default, so width and height both start at 1.0f.
     */
    private float mHeight = DEFAULT_PEN_WIDTH;
    private int mColor = DEFAULT_COLOR;
    private int mFlags = DEFAULT_FLAGS;
    
}
