/*
 * Wraps an android.graphics.Matrix as an attribute that leaves the paint alone but asks for
 * relayout; equality and hashing are handed to the matrix.
 */
package com.elnovex.eink.style;

import android.graphics.Matrix;

/**
 * transform
 */
public class Transform implements MetricAffectingAttribute{

    private final Matrix mMatrix;
    
    public Transform(Matrix matrix) {
        // The matrix reference is stored as given, so later changes the caller makes to that
        // Matrix object are seen through this attribute.
        mMatrix = matrix;
    }
    
    public Matrix getValue() {
        return mMatrix;
    }

    public boolean updateDrawState(InkPaint p) {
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
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Transform))
            return false;
        Transform style = (Transform) object;
        if (getValue().equals(style.getValue()))
            return true;
        else
            return false;
    }

}
