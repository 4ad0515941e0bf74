/*
 * Immutable float attribute for a stroke width; updateDrawState leaves the paint unchanged, a
 * change reports a need for layout, and values compare with ==.
 */
package com.elnovex.eink.style;

/**
 * @hide
 * Default stroke width style.
 * */

public class StrokeWidth implements MetricAffectingAttribute {
    private final float mWidth;

    public StrokeWidth(float width) {
    	this.mWidth = width;
    }
    
    public float getValue() {
        return mWidth;
    }
    
    public boolean updateDrawState(InkPaint drawState) {
        return false;
    }
    
    public boolean isNeedLayout() {
        return true;
    }
    
    @Override
    public int hashCode() {
        // Negative zero hashes like positive zero, matching equals, where -0.0 == 0.0.
        return Float.floatToIntBits(mWidth == 0.0f ? 0.0f : mWidth);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof StrokeWidth)) {
            return false;
        }

        StrokeWidth style = (StrokeWidth) o;
        if (getValue() == style.getValue()) {
            return true;
        }

        return false;
    }

}
