/*
 * Wraps a long array as a Value with type code 10, compared and hashed element by element. The
 * constructor keeps the caller's array and the getter returns it, so changes to it show in
 * equality and hash.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class LongArrayValue extends Value {
	private final long[] mValue;
    
    public LongArrayValue(long[] value) {
        mValue = value;
    }

    @Override
    public final int getType() {
        return 10;
    }
    
    @Override
    public long[] getLongArray() {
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
        } else if (ob instanceof LongArrayValue) {
            LongArrayValue b = (LongArrayValue) ob;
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
