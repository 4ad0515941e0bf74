/*
 * Holds a float scroll value as an attribute that never changes the paint and never asks for
 * relayout; equality and hashing depend only on that value.
 */
package com.elnovex.eink.style;

public class TextBlockScroll implements MetricAffectingAttribute {

    private float mScroll;

    public TextBlockScroll(float scroll) {
        mScroll = scroll;
    }
    
    public float getValue() {
        return mScroll;
    }

    public boolean updateDrawState(InkPaint p) {
        return false;
    }

    public boolean isNeedLayout() {
        return false;
    }
    
    @Override
    public int hashCode() {
        // Maps -0.0f to 0.0f so the hash agrees with equals, where == counts -0.0f and 0.0f as
        // equal.
        return Float.floatToIntBits(mScroll == 0.0f ? 0.0f : mScroll);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TextBlockScroll))
            return false;
        TextBlockScroll style = (TextBlockScroll) object;
        if (getValue() == style.getValue())
            return true;
        else
            return false;
    }
    
}
