/*
 * Holds one long as a Value with type code 2, compared by value.
 */
package com.elnovex.dom;

public final class LongValue extends Value {
    private final long mValue;

    public LongValue(long value) {
        mValue = value;
    }


    @Override
    public final int getType() {
        return 2;
    }
    
    @Override
    public long getLong() {
        return mValue;
    }
    
    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low 32, as Long.hashCode does; e.g. 1L << 32 hashes to 1.
        return (int) (mValue ^ (mValue >>> 32));
    }
    
    @Override
    public boolean equals(Object ob) {
        if (ob instanceof LongValue) {
            LongValue b = (LongValue) ob;
            return mValue == b.mValue;
        }
        return false;
    }
    
    @Override
    public String toString() {
        return "[" + mValue + "]";
    }
}
