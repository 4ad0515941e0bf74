/*
 * TextPaint that also carries a layout rect, a font name and a screen density; setTextSize scales
 * every size by the static SCREEN_DENSITY, which setScreenDensity and the copy constructor
 * overwrite for all instances at once.
 */
package com.elnovex.eink.style;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

public class InkPaint extends TextPaint {
    private static final float SPACING_BOTTOM    = 0.2f;
    private static final RectF DEFAULT_LAYOUT_RECT = new RectF(0,0,0,0);
    private static final String DEFAULT_TYPEFACE = "DroidSansFallback.ttf";
    
    /**
     * Starts as one shared static rect, so every new paint points at the same object until another
     * layout rect is assigned.
     */
    public RectF mLayoutRect   = DEFAULT_LAYOUT_RECT;
    public String mFontName    = DEFAULT_TYPEFACE;
    
    public InkPaint() {
    }
    
    public InkPaint(int flags) {
        super(flags);
    }
    
    public InkPaint(Paint p) {
        super(p);

        if (p instanceof InkPaint) {
            InkPaint src = (InkPaint) p;
            mLayoutRect   = src.mLayoutRect;
            mScreenDensity = src.mScreenDensity;
            SCREEN_DENSITY = mScreenDensity;
        }
    }
    
    public static float SCREEN_DENSITY = 1;
    public float mScreenDensity = 1;
    
    @Override
	public void setTextSize(float textSize) {
    	// With density 2, a requested size of 12 is stored as 24; the static density is used, not
    	// this instance's field.
    	textSize *= SCREEN_DENSITY;
    	super.setTextSize(textSize);
	}

	public float getTextHeight() {
        return Math.abs(getFontMetrics().ascent) + Math.abs(getFontMetrics().descent);
    }
    
    public float getTextSpacingBottom() {
        return SPACING_BOTTOM;
    }
    
    public float getScreenDensity(){
    	return mScreenDensity;
    }
    
    public void setScreenDensity(float screenDensity){
    	SCREEN_DENSITY = screenDensity;
    	this.mScreenDensity = screenDensity;
    }
}
