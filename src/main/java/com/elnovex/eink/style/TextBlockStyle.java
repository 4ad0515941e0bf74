/*
 * Wraps a nullable Integer style value as an attribute that leaves the paint untouched and needs
 * no relayout; two instances are equal when both values are null or equal as Integers.
 */
package com.elnovex.eink.style;

public class TextBlockStyle implements MetricAffectingAttribute {

    private Integer mStyle;

    public TextBlockStyle(Integer style) {
        mStyle = style;
    }
    
    public Integer getValue() {
        return mStyle;
    }

    public boolean updateDrawState(InkPaint p) {
        return false;
    }

    public boolean isNeedLayout() {
        return false;
    }
    
    @Override
    public int hashCode() {
        // A null value hashes to 0, matching equals, which treats two nulls as equal.
        return mStyle == null ? 0 : mStyle.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TextBlockStyle))
            return false;
        TextBlockStyle style = (TextBlockStyle) object;
        if (getValue() == null ? style.getValue() == null : getValue().equals(style.getValue()))
            return true;
        else
            return false;
    }
    
}
