/*
 * Wraps a byte array as a Value with type code 6 and content-based equality, so instances holding
 * equal bytes compare equal and hash alike. The array is stored and returned without copying, so
 * changing its contents afterwards changes this value's hash and equality too.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class ByteArrayValue extends Value {

    private final byte[] mValue;

    public ByteArrayValue(byte[] v) {
        mValue = v;
    }

    public final int getType() {
        return 6;
    }

    public byte[] getByteArray() {
        return mValue;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mValue);
    }

    @Override
    public boolean equals(Object ob) {
        if (ob != this) {
            if (ob instanceof ByteArrayValue) {
                ByteArrayValue b = (ByteArrayValue) ob;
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
