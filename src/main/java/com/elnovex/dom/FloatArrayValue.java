/*
 * Wraps a float array as a Value with type code 11, comparing and hashing by content. The array is
 * kept as the given reference and returned as is, so later edits to its elements change equality
 * and hash.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class FloatArrayValue extends Value {
    private final float[] mValue;

    public FloatArrayValue(float[] v) {
        mValue = v;
    }

    @Override
    public final int getType() {
        return 11;
    }

    @Override
    public float[] getFloatArray() {
        return mValue;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mValue);
    }

    @Override
    public boolean equals(Object ob) {
        if (ob != this) {
            if (ob instanceof FloatArrayValue) {
                FloatArrayValue b = (FloatArrayValue) ob;
                // Arrays.equals compares floats by bit pattern, so NaN matches NaN and 0.0 differs
                // from -0.0.
                if (Arrays.equals(mValue, b.mValue)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(mValue);
    }
}
