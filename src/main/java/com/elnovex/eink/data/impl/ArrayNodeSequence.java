/*
 * Presents the half-open window [mFrom, mTo) of a GraphicsNode array as a read-only NodeSequence.
 * The constructors wrap one node, copy a collection into a new array, or keep a caller's array as
 * it is. subSequence and the range constructor share that same backing array and only move the
 * bounds. nodeAt reads index -1 as the node just before the window and -2 as the node just after
 * it, and returns null when that neighbour would fall outside the array. indexOf matches nodes by
 * getId.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.EmptyArray;

import java.util.Collection;
import java.util.NoSuchElementException;

public class ArrayNodeSequence implements NodeSequence {
    private final GraphicsNode[] mSnapshot;
    private final int mFrom;
    private final int mTo;

    public ArrayNodeSequence(GraphicsNode node) {
        // A null node gives an empty sequence instead of a one-slot array holding null.
        final int size = node != null ? 1 : 0;
        mSnapshot = new GraphicsNode[size];
        if (node != null) {
            mSnapshot[0] = node;
        }
        mFrom = 0;
        mTo = size;
    }

    public ArrayNodeSequence(Collection<GraphicsNode> collect) {
        mFrom = 0;
        mTo = collect.size();
        // The collection's contents are copied into a new array, so the window always covers the
        // whole array.
        mSnapshot = collect.toArray(new GraphicsNode[collect.size()]);
    } 

    public ArrayNodeSequence(GraphicsNode[] array) {
        this(array, 0, array == null ? 0 : array.length);
    }

    /**
     * Constructs a sequence over a subset of an array of nodes.
     *
     * @param array
     * @param start
     * @param end
     */
    public ArrayNodeSequence(GraphicsNode[] array, int start, int end) {
        // A null array gives an empty sequence instead of throwing.
        if (array == null) {
            mSnapshot = EmptyArray.GRAPHICS_NODES;
            mFrom = 0;
            mTo = 0;
        }
        else if (start > end || start < 0 || end > array.length) {
            throw new IllegalArgumentException("start = " + start
                    + ", end = " + end + ", length = " + array.length);
        }
        else {
            // The array is kept, not copied, so later writes to it by the caller show through this
            // sequence.
            mSnapshot = array;
            mFrom = start;
            mTo = end;
        }
    }

    public GraphicsNode nodeAt(final int index) {
        // Neighbour lookups return null at either edge of the backing array, e.g. -1 when the
        // window starts at 0.
        if (mFrom == 0 && index == -1) {
            return null;
        }
        if (mTo == mSnapshot.length && index == -2) {
            return null;
        }
        if (index == -1) {
            return mSnapshot[mFrom - 1];
        }
        if (index == -2) {
            return mSnapshot[mTo];
        }
        // Sequence indices are offset by mFrom, e.g. with mFrom = 2, index 1 reads mSnapshot[3].
        final int i = index + mFrom;
        if (i >= mFrom && i < mTo) {
            return mSnapshot[i];
        }
        throw new NoSuchElementException("index = " + i);
    }

    public int length() {
        return mTo - mFrom;
    }

    public NodeSequence subSequence(final int start, final int end) {
        // Bounds are passed as absolute positions in the shared array, e.g. window [2,5) with
        // subSequence(1,3) gives [3,5).
        return new ArrayNodeSequence(mSnapshot, mFrom + start, mFrom + end);
    }

    public void getNodes(final int start, final int end,
            final GraphicsNode[] dest, final int destoff) {
        final int length = mTo - mFrom;
        if (start > end || start < 0 || end > length) {
            throw new NoSuchElementException("start = " + start
                    + ", end = " + end + ", destoff = " + destoff);
        }
        System.arraycopy(mSnapshot, mFrom + start, dest, destoff, end - start);
    }

    public GraphicsNode[] toArray() {
        final int length = mTo - mFrom;
        if (length <= 0) {
            return EmptyArray.GRAPHICS_NODES;
        }
        // When the window covers the whole array, the backing array itself is returned, not a
        // copy.
        if (mFrom == 0 && mTo == mSnapshot.length) {
            return mSnapshot;
        }
        final GraphicsNode[] copy = new GraphicsNode[length];
        System.arraycopy(mSnapshot, mFrom, copy, 0, length);
        return copy;
    }

    public boolean contains(final GraphicsNode node) {
        if (indexOf(node) != -1) {
            return true;
        }
        return false;
    }

    public int indexOf(final GraphicsNode node) {
        for (int i = mFrom; i < mTo; i++) {
            // The position returned is in the backing array, which equals the sequence index only
            // when mFrom is 0. node must be non-null.
            if (mSnapshot[i].getId() == node.getId()) {
                return i;
            }
        }
        return -1;
    }
}
