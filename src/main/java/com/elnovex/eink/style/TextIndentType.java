/*
 * Paragraph style that stores one of four indent kinds (first line, hanging, left, right) as an
 * int; it asks for relayout, and equality and hash depend only on that int.
 */
package com.elnovex.eink.style;

public class TextIndentType implements ParagraphStyle {

    public final static int INDENT_FIRSTLINE = 1;
    public final static int INDENT_HANGING = 2;
    public final static int INDENT_LEFT = 3;
    public final static int INDENT_RIGHT = 4;
    
    private int mType;

    /**
     * The type is stored unchecked, so values outside 1 to 4 are kept as given.
     */
    public TextIndentType(int type) {
        mType = type;
    }
    
    public int getType() {
        return mType;
    }

    public boolean isNeedLayout() {
        return true;
    }
    
    @Override
    public int hashCode() {
        return mType;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TextIndentType))
            return false;
        TextIndentType style = (TextIndentType) object;
        if (getType() == style.getType())
            return true;
        else
            return false;
    }

}
