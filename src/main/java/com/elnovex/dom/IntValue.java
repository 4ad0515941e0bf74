/*
 * Holds one int as a Value with type code 1; equal ints compare equal, and the int itself is the
 * hash, e.g. 42 hashes to 42.
 */
package com.elnovex.dom;

public final class IntValue extends Value {

    private final int mValue;

    public IntValue(int v) {
        mValue = v;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public int getInt() {
        return mValue;
    }

    @Override
    public int hashCode() {
        return mValue;
    }

    @Override
    public boolean equals(Object ob) {
        if (ob instanceof IntValue) {
            IntValue b = (IntValue) ob;
            if (mValue == b.mValue) {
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
