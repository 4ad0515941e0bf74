/*
 * Result snapshot that crosses process boundaries as a Parcel: sentence candidates, per-character
 * candidate arrays and each character's stroke ranges. The copy constructor captures any Result;
 * writeToParcel and readFromParcel must keep the same field order.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.helper.EmptyObject;

public final class ResultImpl implements Result, Parcelable {

    private String[] mCandidates;

    private String[][] mCharCandidates;

    private InputRangeList mCharInputRanges;

    public ResultImpl(Result result) {
        this.mCandidates = result.getSentenceCandidates();
        this.mCharCandidates = result.getCharCandidates();
        InputRange[] ranges = result.splitStrokesByCharacters();
        this.mCharInputRanges = new InputRangeList(ranges);
    }

    public ResultImpl(Parcel in) {
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Layout: candidate array, count N, N candidate arrays, then ranges; two characters write
        // 2 followed by two string arrays. mCharCandidates must be non-null, as its length is read
        // directly.
        out.writeStringArray(mCandidates);
        final int rangesSize = mCharCandidates.length;
        out.writeInt(rangesSize);
        for (int i = 0; i < rangesSize; i++) {
            out.writeStringArray(mCharCandidates[i]);
        }
        mCharInputRanges.writeToParcel(out);
    }

    private void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel wrote.
        mCandidates = in.createStringArray();
        final int rangesSize = in.readInt();
        mCharCandidates = new String[rangesSize][];
        for (int i = 0; i < rangesSize; i++) {
            mCharCandidates[i] = in.createStringArray();
        }
        mCharInputRanges = new InputRangeList(in);
    }

    /**
     * Used by the Parcel framework to rebuild instances on the receiving side.
     */
    public static final Parcelable.Creator<ResultImpl> CREATOR = new Parcelable.Creator<ResultImpl>() {
        public ResultImpl createFromParcel(Parcel in) {
            return new ResultImpl(in);
        }

        public ResultImpl[] newArray(int size) {
            return new ResultImpl[size];
        }
    };

    public String getBestCandidate() {
        // An empty candidate array yields EMPTY_STRING instead of an index error.
        if (mCandidates.length > 0)
            return mCandidates[0];
        return EmptyObject.EMPTY_STRING;
    }

    public String[] getSentenceCandidates() {
        return mCandidates;
    }

    public String[][] getCharCandidates() {
        return mCharCandidates;
    }

    public InputRange[] splitStrokesByCharacters() {
        return mCharInputRanges.getInputRangeArray();
    }
}
