/*
 * Client-side IndexBuilder that collects strokes locally through RemoteHandwritingContext and
 * sends them to the remote index builder only when an index is requested. Each build resolves the
 * remote object from the future passed in, converts the buffered strokes and ships them in one
 * Strokes batch, clears the local buffer, and then asks the service for the index either as bytes
 * or as a file. Failures are printed and swallowed, so the byte variant returns an empty array
 * instead of throwing.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.impl.remote.RecognizerFactoryImpl;
import com.elnovex.recognizer.latest.impl.remote.RemoteHandwritingContext;
import com.elnovex.recognizer.latest.impl.remote.Strokes;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.utils.latest.Log;

public class IndexBuilderImpl extends RemoteHandwritingContext implements
        IndexBuilder {
    private static final String TAG = "RemoteIndexBuilder";
    private static final boolean DEBUG = true;

    public IndexBuilderImpl(RecognizerFactoryImpl.FutureIndexBuilder futureIndexBuilder) {
        super(futureIndexBuilder);
    }

    private IIndexBuilder getIIndexBuilder() throws Exception {
        // Resolves the binder from the future supplied at construction; any failure propagates as
        // an Exception, and the build methods catch it.
        return (IIndexBuilder) mFutureRemoteObject.getRemoteObject();
    }

    public byte[] buildIndex() {
        long begin = SystemClock.uptimeMillis();
        // Starts as the shared empty array, so both a failure and a null reply from the service
        // yield a zero-length result rather than null.
        byte[] result = EmptyObject.EMPTY_BYTE_ARRAY;
        try {
            IIndexBuilder builder = sendStrokesToService();

            byte[] index = builder.buildIndex();
            if (index != null) {
                result = index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long spend = SystemClock.uptimeMillis() - begin;
        if (DEBUG) {
            Log.d(TAG, "buildIndex spend time " + spend + "ms");
        }

        return result;
    }

    public void buildIndex(String filename) {
        long begin = SystemClock.uptimeMillis();
        try {
            IIndexBuilder builder = sendStrokesToService();
            builder.buildIndexToFile(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long spend = SystemClock.uptimeMillis() - begin;
        if (DEBUG) {
            Log.d(TAG, "buildIndex spend time " + spend + "ms");
        }

    }

    private IIndexBuilder sendStrokesToService() throws Exception, RemoteException {
        IIndexBuilder builder = getIIndexBuilder();

        float[][] strokes = convertStrokeList2Array(mStrokes);
        // The buffer is cleared right after conversion, so the next build sends only strokes added
        // after this one.
        clearStrokes();
        builder.addStroke(new Strokes(strokes));

        return builder;
    }

    protected void remoteClear() throws RemoteException, Exception {
        // Forwards the clear so the service's builder also drops strokes it received earlier.
        getIIndexBuilder().clear();
    }

    protected void remoteSetProperties(Bundle properties) throws RemoteException, Exception {
        // The Bundle is passed through unchanged; the service applies it by traversing its
        // entries.
        getIIndexBuilder().setProperties(properties);
    }
}
