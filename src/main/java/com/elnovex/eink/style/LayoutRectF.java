/*
 * Attribute wrapping the rect a node is laid out in; applying it points the paint's mLayoutRect at
 * the same RectF object, and a change reports a need for layout.
 */
package com.elnovex.eink.style;

import android.graphics.RectF;

/**
 * Equality is by the rect's four edges.
 */
public class LayoutRectF implements MetricAffectingAttribute {
    private final RectF mRect;

    public LayoutRectF(RectF rect) {
        mRect = rect;
    }

    public RectF getValue() {
        return mRect;
    }

    public boolean updateDrawState(InkPaint drawState) {
        // Compares references, not edges: it returns true only when the paint held a different
        // RectF object, even one with the same edges.
        if (drawState.mLayoutRect != mRect) {
            drawState.mLayoutRect = mRect;
            return true;
        }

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
        if (o == null || !(o instanceof LayoutRectF)) {
            return false;
        }

        LayoutRectF style = (LayoutRectF) o;
        RectF rectf = getValue();
        RectF sRectf = style.getValue();
        // Throws if this wrapped rect is null.
        boolean equal = rectf.equals(sRectf);

        if (equal) {
            return true;
        }

        return false;
    }

}
