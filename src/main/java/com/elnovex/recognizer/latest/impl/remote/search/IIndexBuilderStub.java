/*
 * Serves index-building requests that arrive over the IIndexBuilder binder interface by forwarding
 * each one to a local IndexBuilder created by the factory. A client sets properties, adds strokes,
 * then asks for the index either as returned bytes or written to a named file, and clear resets
 * the builder between runs. Properties are applied by walking the received Bundle with a callback
 * that pushes input type, character set and language into the builder. After dispose the builder
 * reference is null, so dispose must be the last call.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.impl.remote.Properties;
import com.elnovex.recognizer.latest.impl.remote.Strokes;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.utils.latest.Log;

public class IIndexBuilderStub extends IIndexBuilder.Stub implements IIndexBuilder {
    private static final String TAG = "IndexBuilderService";
    private static final boolean DEBUG = true;
    /**
     * Holds the most recently received Bundle; setProperties replaces its contents before each
     * traversal.
     */
    private Properties mProperties = new Properties();
    private IndexBuilder mIndexBuilder;
    public IIndexBuilderStub(RecognizerFactory factory) throws RemoteException {
        super();
        try {
            // A RuntimeException from the factory is printed and not rethrown, so construction
            // still completes with mIndexBuilder left null.
            mIndexBuilder = factory.createIndexBuilder();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setProperties(Bundle properties) throws RemoteException {
        mProperties.setBundle(properties);
        // setBundle must run first so that the traversal reports the new values; the traversal
        // then calls back into mTraverseCallback for each property.
        mProperties.traverse(mTraverseCallback);
    }

    private Properties.TraverseCallback mTraverseCallback = new Properties.TraverseCallback() {

        // Candidate size values are accepted and ignored here, as is onSentenceCandidateSize.
        public void onCharacterCandidateSize(int size) {

        }

        public void onInputType(int type) {
            mIndexBuilder.setInputType(type);
        }

        public void onCharacterSet(int set) {
            mIndexBuilder.setCharacterSet(set);
        }

        public void onLanguage(int language) {
            mIndexBuilder.setLanguage(language);
        }

        public void onSentenceCandidateSize(int size) {

        }
    };

    public void addStroke(Strokes strokes) throws RemoteException {
        // The strokes arrive as float arrays inside the Strokes batch, and addStrokesTo feeds them
        // from getData() into the builder.
        FloatArrayStroke.addStrokesTo(mIndexBuilder, strokes.getData());
    }

    public void clear() throws RemoteException {
        mIndexBuilder.clear();
    }

    public byte[] buildIndex() throws RemoteException {
        return mIndexBuilder.buildIndex();
    }

    public void buildIndexToFile(String filename) throws RemoteException {
        // The elapsed time feeds only the debug log; for example, a begin of 1000 and an end of
        // 1250 logs 250ms.
        long begin = SystemClock.uptimeMillis();
        mIndexBuilder.buildIndex(filename);
        long spend = SystemClock.uptimeMillis() - begin;
        if (DEBUG) {
            Log.d(TAG, "buildIndex spend time " + spend + "ms");
        }
    }

    public void dispose() throws RemoteException {
        // The null check turns a repeated dispose, including the one from finalize, into a no-op.
        if (mIndexBuilder != null) {
            mIndexBuilder.dispose();
            mIndexBuilder = null;
        }
    }

    protected void finalize() throws Throwable {
        try {
            // Releases the builder if the client never called dispose; the finally block runs
            // super.finalize even when dispose throws.
            dispose();
        } finally {
            super.finalize();
        }
    }

}
