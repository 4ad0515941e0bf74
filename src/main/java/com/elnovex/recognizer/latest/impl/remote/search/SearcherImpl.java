/*
 * Client-side Searcher that stores the query and the index locally and contacts the remote
 * searcher only inside run. The index is either bytes read from a stream or a file path; setting
 * one clears the other, so the latest call wins. run resets the result and skips the remote call
 * when the query is null or empty or no index is set; otherwise it sends the query and the index,
 * runs the search and keeps the returned result. getResult returns what the last run left, which
 * is the shared empty result after any skip or failure.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.impl.remote.RecognizerFactoryImpl;
import com.elnovex.recognizer.latest.search.SearchResult;
import com.elnovex.recognizer.latest.search.Searcher;
import com.elnovex.utils.latest.IOUtils;

import java.io.InputStream;

public class SearcherImpl implements Searcher {
    private RecognizerFactoryImpl.FutureSearcher mFutureSearcher;
    private String mQuery;
    private byte[] mIndex;
    private String mIndexFile;
    private SearchResult mResult = EmptyObject.EMPTY_SEARCH_RESULT;

    public SearcherImpl(RecognizerFactoryImpl.FutureSearcher futureSearcher) {
        mFutureSearcher = futureSearcher;
    }

    public void dispose() {
        try {
            // The null check makes dispose idempotent, and exceptions from the future's dispose
            // are printed instead of thrown.
            if (mFutureSearcher != null) {
                mFutureSearcher.dispose();
                mFutureSearcher = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public void setIndex(InputStream in) {
        // The whole stream is read into memory here, and run later sends the bytes in a single
        // binder call.
        mIndex = IOUtils.readBytes(in);
        mIndexFile = null;
    }

    public void setIndex(String filename) {
        mIndexFile = filename;
        mIndex = null;
    }

    public void run() {
        // The reset comes first so that a skipped or failing run never exposes the previous
        // search's result.
        mResult = EmptyObject.EMPTY_SEARCH_RESULT;
        if (!isQueryValid() || !isIndexValid()) return;

        try {
            ISearcher searcher = getISearcher();
            searcher.setQuery(mQuery);
            // The setters leave only one of the two index fields non-null, so this picks whichever
            // was set last.
            if (mIndexFile != null) {
                searcher.setIndexFile(mIndexFile);
            } else {
                searcher.setIndex(mIndex);
            }

            searcher.run();

            ParcelableSearchResult result = searcher.getResult();
            // A null reply leaves the empty result in place.
            if (result != null) {
                mResult = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isIndexValid() {
        if ((mIndex == null) && (mIndexFile == null)) return false;
        return true;
    }

    private boolean isQueryValid() {
        if (mQuery == null || mQuery.isEmpty()) return false;
        return true;
    }

    private ISearcher getISearcher() throws Exception {
        return mFutureSearcher.getRemoteObject();
    }

    public SearchResult getResult() {
        return mResult;
    }
}
