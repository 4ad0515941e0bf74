/*
 * A paragraph style holding one alignment number. Any change to it forces a new layout, and two
 * spans are equal exactly when their numbers match.
 */
package com.elnovex.eink.style;

/**
 * Holds 0 (left), ALIGN_CENTER, 2 (right) or 3 (justify), though any integer is accepted.
 */
public class ParagraphAlignmentSpan implements ParagraphStyle {

    public static final int ALIGN_CENTER = 1;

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
        return mAlign;
    }

    @Override
    public boolean equals(Object o) {
        // Because this uses instanceof, a subclass instance holding the same number also counts as
        // equal.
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
