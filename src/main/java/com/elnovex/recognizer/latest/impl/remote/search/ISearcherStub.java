/*
 * Serves search requests that arrive over the ISearcher binder interface by delegating to a
 * Searcher created by the factory. A client supplies an index as bytes or as a file path, sets a
 * query, calls run, and then reads the result. The result is wrapped in ParcelableSearchResult so
 * that it can travel back across the binder.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.search.Searcher;

import java.io.ByteArrayInputStream;

public class ISearcherStub extends ISearcher.Stub {
    private Searcher mSearcher;

    public ISearcherStub(RecognizerFactory factory) throws RemoteException {
        super();
        try {
            mSearcher = factory.createSearcher();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The failure is rethrown, so a stub is never created without a searcher.
            throw e;
        }
    }

    /**
     * Properties are accepted and ignored by the searcher.
     */
    public void setProperties(Bundle properties) throws RemoteException {

    }

    public void setIndex(byte[] buffer) throws RemoteException {
        // The byte buffer is wrapped in a stream because Searcher takes in-memory index data only
        // as an InputStream.
        mSearcher.setIndex(new ByteArrayInputStream(buffer));
    }

    public void setIndexFile(String filename) throws RemoteException {
        mSearcher.setIndex(filename);
    }

    public void setQuery(String query) throws RemoteException {
        mSearcher.setQuery(query);
    }

    public void run() throws RemoteException {
        mSearcher.run();
    }

    public ParcelableSearchResult getResult() throws RemoteException {
        // Copies the score and the occurrences into a parcelable so that they can be returned to
        // the caller.
        return new ParcelableSearchResult(mSearcher.getResult());
    }

    public void dispose() throws RemoteException {
        if (mSearcher != null) {
            mSearcher.dispose();
            mSearcher = null;
        }
    }

    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

}
