/*
 * Attribute holding a Matrix reference; it leaves the paint unchanged, reports a need for layout,
 * and delegates equality and hash to the Matrix.
 */
package com.elnovex.eink.style;

import android.graphics.Matrix;

public class StrokeWidthScaleTransform implements MetricAffectingAttribute {
	private final Matrix mMatrix;

	/**
	 * The matrix is stored, not copied, so later changes by the caller alter this attribute; a
	 * null matrix makes hashCode and equals throw.
	 */
	public StrokeWidthScaleTransform(Matrix matrix) {
		this.mMatrix = matrix;
	}

	public Matrix getValue() {
		return mMatrix;
	}

	public boolean updateDrawState(InkPaint drawState) {
		return false;
	}

	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public int hashCode() {
		return mMatrix.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof StrokeWidthScaleTransform)) {
			return false;
		}

		StrokeWidthScaleTransform style = (StrokeWidthScaleTransform) o;
		if (getValue().equals(style.getValue())) {
			return true;
		}

		return false;
	}

}
