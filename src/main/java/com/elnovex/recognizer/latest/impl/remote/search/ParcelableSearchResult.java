/*
 * Carries a search result across a binder boundary. It copies the global score and the occurrence
 * ranges out of any SearchResult, writes them to a Parcel, and rebuilds them on the receiving side
 * through CREATOR. writeToParcel and readFromParcel must keep the same field order: score first,
 * then the range list.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.impl.remote.InputRangeList;
import com.elnovex.recognizer.latest.search.SearchResult;

public final class ParcelableSearchResult implements SearchResult, Parcelable {
    private float mGlobalScore;
    private InputRangeList mCharInputRanges;

    public ParcelableSearchResult(SearchResult result) {
        mGlobalScore = result.getGlobalScore();
        // The occurrences are copied into an InputRangeList, which writes and reads its own
        // portion of a Parcel.
        mCharInputRanges = new InputRangeList(result.getOccurrences());
    }

    public ParcelableSearchResult(Parcel source) {
        readFromParcel(source);
    }

    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mGlobalScore);
        mCharInputRanges.writeToParcel(dest);
    }

    private void readFromParcel(Parcel source) {
        mGlobalScore = source.readFloat();
        // The range list consumes the parcel data that follows the score, which mirrors the write
        // order.
        mCharInputRanges = new InputRangeList(source);
    }

    public static final Parcelable.Creator<ParcelableSearchResult> CREATOR = new Creator<ParcelableSearchResult>() {

        public ParcelableSearchResult createFromParcel(Parcel source) {
            // CREATOR is the static factory that Android looks up to rebuild instances from a
            // Parcel.
            return new ParcelableSearchResult(source);
        }

        public ParcelableSearchResult[] newArray(int size) {
            return new ParcelableSearchResult[size];
        }

    };

    public float getGlobalScore() {
        return mGlobalScore;
    }

    public InputRange[] getOccurrences() {
        return mCharInputRanges.getInputRangeArray();
    }
}
