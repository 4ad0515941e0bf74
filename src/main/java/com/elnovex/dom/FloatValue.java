/*
 * Holds one float as a Value with type code 3, hashed and compared by its bit pattern.
 */
package com.elnovex.dom;

public final class FloatValue extends Value {

    private final float mValue;

    public FloatValue(float v) {
        mValue = v;
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public float getFloat() {
        return mValue;
    }

    @Override
    public int hashCode() {
        // The raw bits serve as the hash, matching the bit comparison in equals; NaN equals NaN,
        // while 0.0 and -0.0 differ in both.
        return Float.floatToIntBits(mValue);
    }

    @Override
    public boolean equals(Object ob) {
        if (ob instanceof FloatValue) {
            FloatValue b = (FloatValue) ob;
            if (Float.floatToIntBits(mValue) == Float.floatToIntBits(b.mValue)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "[" + mValue + "]";
    }
}
