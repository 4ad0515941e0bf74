/*
 * A paragraph style with one float indent that forces a new layout. Both equality and hash follow
 * that float.
 */
package com.elnovex.eink.style;

/**
 * Paragraph indent amount; TextIndentType tells which lines it indents.
 */
public class TextIndent implements ParagraphStyle {

    private float mIndent;

    public TextIndent(float indent) {
        mIndent = indent;
    }

    public float getValue() {
        return mIndent;
    }

    public boolean isNeedLayout() {
        return true;
    }

    @Override
    public int hashCode() {
        // In equals, -0.0f == 0.0f is true, but the two have different bit patterns, so -0.0f is
        // turned into 0.0f here to keep their hashes equal as well.
        return Float.floatToIntBits(mIndent == 0.0f ? 0.0f : mIndent);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TextIndent))
            return false;
        TextIndent style = (TextIndent) object;
        // Exact float comparison.
        if (getValue() == style.getValue())
            return true;
        else
            return false;
    }

}
