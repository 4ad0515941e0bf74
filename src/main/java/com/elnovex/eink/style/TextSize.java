/*
 * Text size attribute that writes its size into an InkPaint and asks for relayout. Writing is
 * skipped when Helper.equals, given TOLERATE, matches the paint's current size, while equals here
 * compares sizes exactly.
 */
package com.elnovex.eink.style;

import com.elnovex.eink.util.Helper;

public class TextSize implements MetricAffectingAttribute{

	private static final float TOLERATE = 1f;
	
	private final float mTextSize;
	
	public TextSize(float size){
		mTextSize = size;
	}
	
	public float getValue() {
		return mTextSize;
	}

	public boolean updateDrawState(InkPaint p) {
		float oldSize = p.getTextSize();
		// When Helper.equals reports a match within TOLERATE of 1, the paint keeps its old size
		// and false tells the caller nothing changed.
		if (Helper.equals(oldSize, mTextSize, TOLERATE)) {
			return false;
		} else {
			p.setTextSize(mTextSize);
			return true;
		}
	}
	
	public boolean isNeedLayout() {
		return true;
	}
	
	@Override
    public int hashCode() {
        return Float.floatToIntBits(mTextSize == 0.0f ? 0.0f : mTextSize);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TextSize))
            return false;
        TextSize style = (TextSize) object;
        if (getValue() == style.getValue())
            return true;
        else
            return false;
    }

}
