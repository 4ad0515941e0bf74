/*
 * Immutable float attribute carrying the width a paragraph lays out in, which TextBlockNodeRI sets
 * on its paragraph children; a change reports a need for layout and equality uses ==.
 */
package com.elnovex.eink.style;

public class ParagraphLayoutWidth implements MetricAffectingAttribute {
	private float mLayoutWidth;

	public ParagraphLayoutWidth(float layoutWidth) {
		this.mLayoutWidth = layoutWidth;
	}

	public float getValue() {
		return mLayoutWidth;
	}

	public boolean updateDrawState(InkPaint drawState) {
		return false;
	}

	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public int hashCode() {
		// Folds -0.0 into 0.0 so the hash agrees with ==.
		return Float.floatToIntBits(mLayoutWidth == 0.0f ? 0.0f : mLayoutWidth);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ParagraphLayoutWidth)) {
			return false;
		}

		ParagraphLayoutWidth style = (ParagraphLayoutWidth) o;
		if (getValue() == style.getValue()) {
			return true;
		}

		return false;
	}

}
