/*
 * Holds a nullable Integer background colour as an attribute that leaves the paint untouched and
 * needs no relayout. Two instances match when both colours are null or are equal Integers, and the
 * hash follows the same rule.
 */
package com.elnovex.eink.style;

public class WordBackground implements MetricAffectingAttribute {

    private Integer mColor;

    public WordBackground(Integer color) {
        mColor = color;
    }

    public Integer getValue() {
        return mColor;
    }

    public boolean updateDrawState(InkPaint p) {
        return false;
    }
    
    public boolean isNeedLayout() {
        return false;
    }

    @Override
    public int hashCode() {
        return mColor == null ? 0 : mColor.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof WordBackground))
            return false;
        WordBackground style = (WordBackground) object;
        if (getValue() == null ? style.getValue() == null : getValue().equals(style.getValue()))
            return true;
        else
            return false;
    }

}
