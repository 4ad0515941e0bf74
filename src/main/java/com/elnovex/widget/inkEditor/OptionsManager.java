/*
 * Holds the current pen and text options: stroke and shape widths, text size and line height,
 * style bits, font family, font ascent and padding. Text size and line height are kept in step
 * through LayoutUtil, so setting either one recomputes the other. The constructor takes the
 * context but does not keep it.
 */
package com.elnovex.widget.inkEditor;

import android.graphics.RectF;

import com.elnovex.util.LayoutUtil;

public class OptionsManager {

    private float mSrokeWidth = 1f;
    private float mShapeWidth = 1f;
    private float mTextSize = 30f;
    /**
     * The initial line height calls getLineHeight on the text size, as setTextSize does,
     * so the start pair matches what setTextSize(30) would give.
     */
    private float mLineHeight = LayoutUtil.getLineHeight(mTextSize);
    /**
     * Bit 0x01 is bold and 0x02 is italic. With both set the value is 3, and clearing bold leaves
     * 2.
     */
    private int mTextStyle = 0;
    private String fontFamilyName = null;
    private float mFontAscent = 0f;
    private RectF mPadding = new RectF();
    
    public OptionsManager(InkContext inkContext) {
    }

    public void setFontAscent(float ascent) {
        this.mFontAscent = ascent;
    }

    public float getFontAscent() {
        return mFontAscent;
    }

    public void setSrokeWidth(float srokeWidth) {
        this.mSrokeWidth = srokeWidth;
    }

    public float getSrokeWidth() {
        return mSrokeWidth;
    }

    public float getShapeWidth() {
        return mShapeWidth;
    }

    public void setTextSize(float textSize) {
        // The line height is derived from the new size. setLineHeight converts the other way, so
        // reading back the size after setting a line height gives LayoutUtil's conversion result,
        // which may differ from an earlier set size.
        this.mLineHeight = LayoutUtil.getLineHeight(textSize);
        this.mTextSize = textSize;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.mLineHeight = lineHeight;
        this.mTextSize = LayoutUtil.getTextSize(lineHeight);
    }

    public int getTextStyle() {
        return mTextStyle;
    }

    public void setBoldText(boolean flag) {
        if (flag) {
            mTextStyle = mTextStyle | 0x01;
        } else {
            mTextStyle = mTextStyle & ~0x01;
        }
    }

    public void setItalicText(boolean flag) {
        if (flag) {
            mTextStyle = mTextStyle | 0x02;
        } else {
            mTextStyle = mTextStyle & ~0x02;
        }
    }

    public void setFontFamilyName(String fontFamilyName) {
        this.fontFamilyName = fontFamilyName;
    }

    public String getFontFamilyName() {
        return fontFamilyName;
    }
    
    public void setPadding(float l, float t, float r, float b) {
        // The same RectF is updated in place, so an object got earlier from getPadding sees the
        // new values.
        mPadding.set(l, t, r, b);
    }
    
    public RectF getPadding() {
        // The stored RectF itself is returned, so a caller's changes to it change the stored
        // padding.
        return mPadding;
    }
}
