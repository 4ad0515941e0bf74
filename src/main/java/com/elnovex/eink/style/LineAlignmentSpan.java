/*
 * Paragraph style choosing top, center or bottom alignment by one of three int constants; a change
 * reports a need for layout, and the constant doubles as the hash.
 */
package com.elnovex.eink.style;

public class LineAlignmentSpan implements ParagraphStyle {
    
    public static final int ALIGN_TOP = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_BOTTOM = 2;
    
    
    private int mAlign;
    
    public LineAlignmentSpan(int align) {
       // Any int is stored without checking it against the three constants.
       mAlign = align;
    }
    
    public int getValue() {
        return mAlign;
    }
    
    @Override
    public boolean isNeedLayout() {
        return true;
    }

    @Override
    public int hashCode() {
        return mAlign;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LineAlignmentSpan)) {
            return false;
        }

        LineAlignmentSpan style = (LineAlignmentSpan) o;
        if (getValue() == style.getValue()) {
            return true;
        }

        return false;
    }

}
