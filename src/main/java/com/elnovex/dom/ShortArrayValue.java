/*
 * Wraps a short array as a Value with type code 8, with content-based equality and hashing. The
 * array is shared with the caller rather than copied, so writes to it change this value.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class ShortArrayValue extends Value {
	private final short[] mValue;
    
    public ShortArrayValue(short[] v) {
        mValue = v;
    }
    public ShortArrayValue(int w) {
		// Creates a zero-filled array of length w, e.g. new ShortArrayValue(3) holds [0, 0, 0]; a
		// negative w throws NegativeArraySizeException.
		mValue = new short[w];
    }


    @Override
    public final int getType() {
        return 8;
    }
    
    @Override
    public short[] getShortArray() {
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
        }
        if (ob instanceof ShortArrayValue) {
            ShortArrayValue b = (ShortArrayValue) ob;
            if (Arrays.equals(mValue, b.mValue))
                return true;
            return false;
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return Arrays.toString(mValue);
    }
}
