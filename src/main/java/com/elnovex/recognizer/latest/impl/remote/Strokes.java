/*
 * Parcelable wrapper that carries a list of strokes, each a float array, to the remote recognizer.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Parcel;
import android.os.Parcelable;

public final class Strokes implements Parcelable {

    private float[][] mData;

    public Strokes(float[][] data) {
        mData = data;
    }

    public Strokes(Parcel in) {
        readFromParcel(in);
    }

    public float[][] getData() {
        return mData;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Layout: stroke count, then each array; writeFloatArray stores each array's own length,
        // so {{1,2},{3,4,5}} writes 2, then lengths 2 and 3 with their values.
        final int rangesSize = mData.length;
        out.writeInt(rangesSize);
        for (int i = 0; i < rangesSize; i++) {
            out.writeFloatArray(mData[i]);
        }
    }

    private void readFromParcel(Parcel in) {
        // Mirrors writeToParcel's order exactly.
        final int rangesSize = in.readInt();
        mData = new float[rangesSize][];
        for (int i = 0; i < rangesSize; i++) {
            mData[i] = in.createFloatArray();
        }
    }

    public static final Parcelable.Creator<Strokes> CREATOR = new Parcelable.Creator<Strokes>() {
        public Strokes createFromParcel(Parcel in) {
            return new Strokes(in);
        }

        public Strokes[] newArray(int size) {
            return new Strokes[size];
        }
    };

}
