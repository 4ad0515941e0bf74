/*
 * Wraps an int array as a Value with type code 9, with equality and hash taken from the elements
 * rather than the array identity. Since the array is neither copied on construction nor on return,
 * editing it afterwards changes both.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class IntArrayValue extends Value {
    private final int[] mValue;

    public IntArrayValue(int[] v) {
        mValue = v;
    }

    @Override
    public final int getType() {
        return 9;
    }

    @Override
    public int[] getIntArray() {
        return mValue;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mValue);
    }

    @Override
    public boolean equals(Object ob) {
        if (ob != this) {
            if (ob instanceof IntArrayValue) {
                IntArrayValue b = (IntArrayValue) ob;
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
