package com.elnovex.eink.style;

/**
 * Holds ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT or ALIGN_JUSTIFY, though any integer is accepted.
 */
public class ParagraphAlignmentSpan implements ParagraphStyle {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_JUSTIFY = 3;

    private int mAlign;

    public ParagraphAlignmentSpan(int align) {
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
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ParagraphAlignmentSpan)) {
            return false;
        }

        ParagraphAlignmentSpan style = (ParagraphAlignmentSpan) o;
        if (getValue() == style.getValue()) {
            return true;
        }

        return false;
    }

}
