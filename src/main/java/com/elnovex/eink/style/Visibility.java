/*
 * Character style carrying a visible or invisible flag; it does not alter the paint but asks for
 * relayout, and equality and hash depend only on the flag value.
 */
package com.elnovex.eink.style;

/**
 * Visibility
 */
public class Visibility implements CharacterStyle, UpdateAppearance {
    
    public static final int VISIBILITY_INVISIBLE = 0;
    public static final int VISIBILITY_VISIBLE = 1;
    
    private final int mVisibility;
    
    /**
     * Stored unchecked, so values other than 0 and 1 are kept and compared as given.
     */
    public Visibility(int visibility) {
        mVisibility = visibility;
    }
    
    public int getValue() {
        return mVisibility;
    }

    public boolean updateDrawState(InkPaint p) {
        return false;
    }
    
    public boolean isNeedLayout() {
        return true;
    }
    
    @Override
    public int hashCode() {
        return mVisibility;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Visibility))
            return false;
        Visibility style = (Visibility) object;
        if (getValue() == style.getValue())
            return true;
        else
            return false;
    }

}
