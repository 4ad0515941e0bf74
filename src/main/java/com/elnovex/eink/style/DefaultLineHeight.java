/*
 * Immutable attribute carrying a default line height; it does not touch the paint but reports that
 * a change needs layout, and equality compares the float with ==.
 */
package com.elnovex.eink.style;

/**
 * @hide Use this api to set default line height.
 * */
public class DefaultLineHeight implements MetricAffectingAttribute {
	private float mLineHeight;
	
	public DefaultLineHeight(float lineHeight) {
		this.mLineHeight = lineHeight;
	}

	public float getValue() {
		return mLineHeight;
	}

	@Override
	public boolean updateDrawState(InkPaint drawState) {
		return false;
	}
	
	@Override
	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public int hashCode() {
		// Maps -0.0 to 0.0 before taking bits, because == treats them as equal and their hashes
		// must match too.
		return Float.floatToIntBits(mLineHeight == 0.0f ? 0.0f : mLineHeight);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof DefaultLineHeight)) {
			return false;
		}
		
		DefaultLineHeight style = (DefaultLineHeight) o;
		if (getValue() == style.getValue()) {
			return true;
		}
		return false;
	}
}
