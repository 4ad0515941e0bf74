/*
 * Carries InputRange objects through a Parcel by flattening each into an int array: element 0
 * holds the count, and each entry then takes four ints. An instance starts from one
 * representation, either ranges or parcel data. It builds the other lazily on first need and
 * caches it in mData or mInputRangeArray.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Parcel;

import com.elnovex.recognizer.latest.InputRange;

public class InputRangeList {

    private int[][] mData;
    private InputRangeImpl[] mInputRangeArray;

    public InputRangeList(InputRange[] inputRangeArray) {
        // Values are copied into int arrays now, so later changes to the given ranges are not
        // seen.
        mInputRangeArray = new InputRangeImpl[inputRangeArray.length];
        for (int i = 0; i < inputRangeArray.length; i++) {
            mInputRangeArray[i] = new InputRangeImpl(inputRangeArray[i]);
        }
    }

    public InputRangeList(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Must read in the order writeToParcel writes: the range count, then one int array per
        // range.
        int count = in.readInt();
        mData = new int[count][];
        for (int i = 0; i < count; i++) {
            mData[i] = in.createIntArray();
        }
    }

    public void writeToParcel(Parcel out) {
        prepareData();
        int count = mData.length;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeIntArray(mData[i]);
        }
    }

    public InputRange[] getInputRangeArray() {
        prepareInputRangeArray();
        return mInputRangeArray;
    }

    private void prepareInputRangeArray() {
        if (mInputRangeArray != null) return;
        mInputRangeArray = new InputRangeImpl[mData.length];
        for (int i = 0; i < mData.length; i++) {
            mInputRangeArray[i] = new InputRangeImpl(mData[i]);
        }
    }

    private void prepareData() {
        if (mData != null) return;
        mData = new int[mInputRangeArray.length][];
        for (int i = 0; i < mData.length; i++) {
            // Shares the range's array, not a copy.
            mData[i] = mInputRangeArray[i].getData();
        }
    }

    private class InputRangeImpl implements InputRange {

        private int[] mInputRange;

        /**
         * Wraps the array as given; its layout must match the positions computed below.
         */
        public InputRangeImpl(int[] data) {
            mInputRange = data;
        }

        public InputRangeImpl(InputRange inputRange) {
            final int count = inputRange.getCount();
            // Two entries need 2 * 4 + 1 = 9 ints: the count at 0, entry 0 at 1 to 4 and entry 1
            // at 5 to 8.
            int[] data = new int[count * 4 + 1];
            data[0] = count;
            for (int i = 0; i < count; i++) {
                data[getStartStrokePosition(i)] = inputRange.getStartStroke(i);
                data[getStartPointPosition(i)] = inputRange.getStartPoint(i);
                data[getEndStrokePosition(i)] = inputRange.getEndStroke(i);
                data[getEndPointPosition(i)] = inputRange.getEndPoint(i);
            }
            mInputRange = data;
        }

        public int[] getData() {
            return mInputRange;
        }

        @Override
        public int getCount() {
            return mInputRange[0];
        }

        @Override
        public int getStartStroke(int i) {
            return mInputRange[getStartStrokePosition(i)];
        }

        @Override
        public int getStartPoint(int i) {
            return mInputRange[getStartPointPosition(i)];
        }

        @Override
        public int getEndStroke(int i) {
            return mInputRange[getEndStrokePosition(i)];
        }

        @Override
        public int getEndPoint(int i) {
            return mInputRange[getEndPointPosition(i)];
        }
    }

    /**
     * Entry i occupies indexes 4i+1 to 4i+4 in the order start stroke, start point, end stroke,
     * end point; for i = 1 that is 5, 6, 7 and 8.
     */
    private static int getStartStrokePosition(int i) {
        return i * 4 + 1;
    }

    private static int getStartPointPosition(int i) {
        return i * 4 + 2;
    }

    private static int getEndStrokePosition(int i) {
        return i * 4 + 3;
    }

    private static int getEndPointPosition(int i) {
        return i * 4 + 4;
    }
}
