/*
 * Wraps a char array as a Value with type code 7, comparing and hashing by content. The array is
 * kept and returned as the same reference, so later edits to it show through.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class CharArrayValue extends Value {

    private final char[] mValue;

    public CharArrayValue(char[] v) {
        mValue = v;
    }

    public final int getType() {
        return 7;
    }

    public char[] getCharArray() {
        return mValue;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mValue);
    }

    @Override
    public boolean equals(Object ob) {
        if (ob != this) {
            if (ob instanceof CharArrayValue) {
                CharArrayValue b = (CharArrayValue) ob;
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
        // Unlike the other array values, this renders the characters as text, e.g. {'a', 'b'}
        // gives "ab" rather than "[a, b]".
        return new String(mValue);
    }
}
