/*
 * Immutable character style carrying a color int that it writes into the paint on each
 * updateDrawState call; it reports no layout need, and the color itself serves as the hash.
 */
package com.elnovex.eink.style;

public class ForegroundColor implements CharacterStyle, UpdateAppearance {
    private final int mColor;

    public ForegroundColor(int color) {
        mColor = color;
    }

    public int getValue() {
        return mColor;
    }

    public boolean updateDrawState(InkPaint drawState) {
        drawState.setColor(mColor);
        // Returns true even when the paint already had this color.
        return true;
    }
    
    @Override
    public boolean isNeedLayout() {
        return false;
    }

    @Override
    public int hashCode() {
        return mColor;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ForegroundColor)) {
            return false;
        }

        ForegroundColor style = (ForegroundColor) o;
        if (getValue() == style.getValue()) {
            return true;
        }

        return false;
    }

}
