/*
 * Attribute holding a padding rect whose edges are insets, as TextBlockNodeRI subtracts left and
 * right from its width and starts stacking children at top; it leaves the paint alone and reports
 * a need for layout.
 */
package com.elnovex.eink.style;

import android.graphics.RectF;

public class Padding implements MetricAffectingAttribute {
    private final RectF mRect;

    public Padding(RectF rect) {
        mRect = rect;
    }

    /**
     * Returns the stored RectF itself, so changes to it alter this attribute.
     */
    public RectF getValue() {
        return mRect;
    }

    public boolean updateDrawState(InkPaint drawState) {
        return false;
    }
    
    public boolean isNeedLayout() {
        return true;
    }

    @Override
    public int hashCode() {
        return mRect.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Padding)) {
            return false;
        }

        Padding style = (Padding) o;
        RectF rectf = getValue();
        RectF sRectf = style.getValue();
        // Equal only when every edge matches; throws if this rect is null.
        boolean equal = rectf.equals(sRectf);

        if (equal) {
            return true;
        }

        return false;
    }

}
