/*
 * Attribute selecting how line spacing is read, MULTIPLE (1) or AMOUNT (2); the constructor
 * overwrites the MULTIPLE default with any int given, and a change reports a need for layout.
 */
package com.elnovex.eink.style;

/**
 * @hide Line spacing type: MULTIPLE or AMOUNT.
 ***/
public class LineSpacingType implements MetricAffectingAttribute {
	public final static int MULTIPLE = 1;
	public final static int AMOUNT = 2;
	private int mType = 1;

	public LineSpacingType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public boolean updateDrawState(InkPaint drawState) {
		return false;
	}

	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public int hashCode() {
		// The type value itself is the hash.
		return mType;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LineSpacingType)) {
			return false;
		}
		LineSpacingType style = (LineSpacingType) o;
		if (getType() == style.getType()) {
			return true;
		}
		return false;
	}
}
