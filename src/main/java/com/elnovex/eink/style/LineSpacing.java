/*
 * Immutable float attribute for line spacing; it leaves the paint alone, reports that a change
 * needs layout, and compares values with ==.
 */
package com.elnovex.eink.style;

/**
 * @hide Use this api to set line spacing.
 */
public class LineSpacing implements MetricAffectingAttribute {
	private float mLineSpacing;

	public LineSpacing(float lineSpacing) {
		this.mLineSpacing = lineSpacing;
	}

	public float getValue() {
		return mLineSpacing;
	}

	public boolean updateDrawState(InkPaint drawState) {
		return false;
	}

	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public int hashCode() {
		// Negative zero is folded into 0.0 so values that == treats as equal also hash the same.
		return Float.floatToIntBits(mLineSpacing == 0.0f ? 0.0f : mLineSpacing);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LineSpacing)) {
			return false;
		}

		LineSpacing style = (LineSpacing) o;
		if (getValue() == style.getValue()) {
			return true;
		}

		return false;
	}

}
