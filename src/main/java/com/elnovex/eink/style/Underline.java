/*
 * A character style that only sets the paint's underline flag while drawing, so any two instances
 * are interchangeable.
 */
package com.elnovex.eink.style;

/**
 * Underlines the characters it is set on, as composing text is shown; it never forces a new
 * layout.
 */
public class Underline implements CharacterStyle, UpdateAppearance {

    public boolean updateDrawState(InkPaint drawState) {
        // Returning true tells the caller the draw state changed.
        drawState.setUnderlineText(true);
        return true;
    }

    @Override
    public boolean isNeedLayout() {
        return false;
    }

    @Override
    public int hashCode() {
        // Every Underline hashes to the class hash, which matches equals treating any two
        // instances as equal.
        return Underline.class.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Underline;
    }

}
