/*
 * Carries a font name and, when applied to an InkPaint, loads the matching typeface through
 * TypefaceUtils and sets it on the paint. It also records the name on the paint so that applying
 * the same name again does nothing, and it reports that layout is needed.
 */
package com.elnovex.eink.style;

import android.graphics.Typeface;

/**
 * Font family.
 */
public class TextFont implements MetricAffectingAttribute{

    private String mFontName;
    
    public TextFont(String fontName) {
        mFontName = fontName;
    }
    
    public String getValue() {
        return mFontName;
    }

    public boolean updateDrawState(InkPaint p) {
        // Compares String references, not contents: an equal name held in a different String
        // object still reloads the typeface and returns true.
        if (p.mFontName != mFontName) {
            p.mFontName = mFontName;
            Typeface fontface  = TypefaceUtils.getTypeface(mFontName);
            p.setTypeface(fontface);
            return true;
        }
        return false;
    }

    public boolean isNeedLayout() {
        return true;
    }
    
    @Override
    public int hashCode() {
        return mFontName == null ? 0 : mFontName.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TextFont))
            return false;
        TextFont style = (TextFont) object;
        if (getValue().equals(style.getValue()))
            return true;
        else
            return false;
    }
}
