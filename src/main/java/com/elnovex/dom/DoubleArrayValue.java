/*
 * Wraps a double array as a Value with type code 12 and content-based equality and hashing. The
 * array reference is stored and returned unchanged, so changing its elements changes the hash and
 * equality.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class DoubleArrayValue extends Value {
	private final double[] mValue;
    
    public DoubleArrayValue(double[] value) {
        mValue = value;
    }

    @Override
    public final int getType() {
        return 12;
    }
    
    @Override
    public double[] getDoubleArray() {
        return mValue;
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(mValue);
    }
    
    @Override
    public boolean equals(Object ob) {
        if (ob == this) {
            return true;
        } else if (ob instanceof DoubleArrayValue) {
            DoubleArrayValue b = (DoubleArrayValue) ob;
            // Arrays.equals compares doubles by bit pattern, so NaN matches NaN while 0.0 and -0.0
            // differ.
            return Arrays.equals(mValue, b.mValue);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return Arrays.toString(mValue);
    }
}
