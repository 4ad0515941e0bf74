/*
 * Attribute holding the fill color of a text block as a nullable Integer; TextBlockNodeRI uses it
 * in place of its default, and a null value there means no fill. It leaves the paint alone and
 * reports no layout need.
 */
package com.elnovex.eink.style;

public class TextBlockBackground implements MetricAffectingAttribute {
    private Integer mColor;
    
    public TextBlockBackground(Integer color) {
        this.mColor = color;
    }

    public Integer getValue() { 
        return mColor;
    }
    
    @Override
    public boolean updateDrawState(InkPaint drawState) {
        return false;
    }

    @Override
    public boolean isNeedLayout() {
        return false;
    }
    
    @Override
    public int hashCode() {
        // Null hashes to 0, and equals treats two nulls as equal.
        return mColor == null ? 0 : mColor.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        if( o == null || !( o instanceof TextBlockBackground)) {
            return false;
        }
        
        TextBlockBackground style = (TextBlockBackground) o;
        if(getValue() == null ? style.getValue() == null : getValue().equals(style.getValue())) {
            return true;
        }else {
            return false;
        }
    }
}
