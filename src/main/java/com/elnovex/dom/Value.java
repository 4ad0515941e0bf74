/*
 * Base of every attribute value: a subclass answers the getters it overrides, and every other
 * getter throws UnsupportedOperationException. The serializers choose the getter from the type
 * code. For example, type 1 reads getInt, 5 reads getObject as Strokes, 9 reads getIntArray and 14
 * reads getObject as a Path. A subclass whose code and getter disagree therefore makes attribute
 * throw.
 */
package com.elnovex.dom;

import com.elnovex.epen.Strokes;

/**
 * An attribute value of an {@link Element}. getType() tells which of the typed getters the
 * subclass answers; the others throw.
 */
public abstract class Value {

    public abstract int getType();

    public int getInt() {
        throw new UnsupportedOperationException();
    }

    public long getLong() {
        throw new UnsupportedOperationException();
    }

    public float getFloat() {
        throw new UnsupportedOperationException();
    }

    public double getDouble() {
        throw new UnsupportedOperationException();
    }

    public Object getObject() {
        throw new UnsupportedOperationException();
    }

    public byte[] getByteArray() {
        throw new UnsupportedOperationException();
    }

    public char[] getCharArray() {
        throw new UnsupportedOperationException();
    }

    public short[] getShortArray() {
        throw new UnsupportedOperationException();
    }

    public int[] getIntArray() {
        throw new UnsupportedOperationException();
    }

    public long[] getLongArray() {
        throw new UnsupportedOperationException();
    }

    public float[] getFloatArray() {
        throw new UnsupportedOperationException();
    }

    public double[] getDoubleArray() {
        throw new UnsupportedOperationException();
    }

    public Strokes[] getStrokesArray() {
        throw new UnsupportedOperationException();
    }
}
