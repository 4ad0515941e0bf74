/*
 * Answers InputRange queries from a stored count and four parallel int arrays, reading entry i at
 * index i of each array.
 */
package com.elnovex.recognizer.latest.impl;

import com.elnovex.recognizer.latest.InputRange;

public class InputRangeImpl implements InputRange {
    protected int mCount;
    protected int[] mStartStroke;
    protected int[] mStartPoint;
    protected int[] mEndStroke;
    protected int[] mEndPoint;

    /**
     * @see com.elnovex.recognizer.latest.InputRange#getCount
     */
    @Override
    public int getCount() {
        // The count is stored on its own and is not checked against the array lengths.
        return mCount;
    }

    /**
     * @see com.elnovex.recognizer.latest.InputRange#getStartStroke
     */
    @Override
    public int getStartStroke(int i) {
        // An index outside the array throws ArrayIndexOutOfBoundsException; the same holds for the
        // other three getters.
        return mStartStroke[i];
    }

    /**
     * @see com.elnovex.recognizer.latest.InputRange#getStartPoint
     */
    @Override
    public int getStartPoint(int i) {
        return mStartPoint[i];
    }

    /**
     * @see com.elnovex.recognizer.latest.InputRange#getEndStroke
     */
    @Override
    public int getEndStroke(int i) {
        return mEndStroke[i];
    }

    /**
     * @see com.elnovex.recognizer.latest.InputRange#getEndPoint
     */
    @Override
    public int getEndPoint(int i) {
        return mEndPoint[i];
    }
}
