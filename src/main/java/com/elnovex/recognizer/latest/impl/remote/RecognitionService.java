/*
 * Android service exposing one binder whose calls create recognizer, index-builder and searcher
 * stubs, all backed by a single factory supplied by the subclass. The engine is installed in
 * onCreate and uninstalled when the service object is finalized. Each IRecognizerStub owns one
 * SimpleRecognizer: incoming strokes are added and submitted at once, and settings arrive as a
 * Bundle applied through Properties. Its dispose, also called by finalize, releases the
 * recognizer.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder;
import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilderStub;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcher;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcherStub;

import java.io.IOException;

abstract public class RecognitionService extends Service {

    private final static String TAG = "RecognitionService";

    private final static boolean DEBUG = true;

    private final RecognizerFactory mFactory;

    {
        // Runs during construction, before any subclass field initializer or constructor body, so
        // the subclass's getRecognizerFactory must not rely on its own instance fields.
        mFactory = getRecognizerFactory();
    }

    public void onCreate() {
        try {
            // A failed install becomes a RuntimeException, so the service does not start without
            // its engine.
            mFactory.installEngine(getBaseContext());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Install recognize engine failed.");
        }
        if (DEBUG) {
            Log.d(TAG, "create service");
        }
    }

    abstract protected RecognizerFactory getRecognizerFactory();

    public void onDestroy() {
        // System.gc only suggests a collection; stubs that become unreachable and are finalized
        // dispose their recognizers.
        System.gc();
        if (DEBUG) {
            Log.d(TAG, "destroy service.");
        }
    }

    public boolean onUnbind(Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "disconnected successfully.");
        }
        System.gc();
        return super.onUnbind(intent);
    }

    public IBinder onBind(Intent t) {
        if (DEBUG) {
            Log.d(TAG, "connected successfully.");
        }
        // Every client receives this same binder; each create call on it makes a new stub sharing
        // mFactory.
        return mBinder;
    }

    protected void finalize() throws Throwable {
        mFactory.uninstallEngine(getBaseContext());
        super.finalize();
    }

    private final IRecognizerFactory.Stub mBinder = new IRecognizerFactory.Stub() {

        @Override
        public IRecognizer createRecognizer() throws RemoteException {
            return new IRecognizerStub(mFactory);
        }

        @Override
        public IIndexBuilder createIndexBuilder() throws RemoteException {
            return new IIndexBuilderStub(mFactory);
        }

        @Override
        public ISearcher createSearcher() throws RemoteException {
            return new ISearcherStub(mFactory);
        }
    };

    protected static class IRecognizerStub extends IRecognizer.Stub {

        SimpleRecognizer mRecognizer;

        private final Properties mProperties;

        {
            mProperties = new Properties();
        }

        public IRecognizerStub(RecognizerFactory factory) throws RemoteException {
            try {
                // Creation errors are logged and rethrown to the caller.
                mRecognizer = factory.createSimpleRecognizer();
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        }

        @Override
        public void addStroke(Strokes strokes) throws RemoteException {
            FloatArrayStroke.addStrokesTo(mRecognizer, strokes.getData());
            mRecognizer.submit();
        }

        @Override
        public void clear() throws RemoteException {
            mRecognizer.clear();
        }

        @Override
        public ResultImpl getResult() throws RemoteException {
            try {
                return new ResultImpl(mRecognizer.getResult());
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        }

        @Override
        public void dispose() throws RemoteException {
            // The null check makes dispose idempotent, which matters because finalize calls it
            // again.
            if (mRecognizer != null) {
                mRecognizer.dispose();
                mRecognizer = null;
                Log.d(TAG, "dispose recognizer");
            }
        }

        protected void finalize() throws Throwable {
            Log.d(TAG, "recyle recognizer stub");
            this.dispose();
            super.finalize();
        }

        @Override
        public void setProperties(Bundle bundle) throws RemoteException {
            // The incoming Bundle replaces the previous one, so only the settings it contains are
            // applied; others stay as the recognizer already has them.
            mProperties.setBundle(bundle);
            mProperties.traverse(mTraverseCallback);
        }

        /**
         * Forwards each present setting to the recognizer, one call per key.
         */
        private final Properties.TraverseCallback mTraverseCallback = new Properties
                .TraverseCallback() {
            @Override
            public void onInputType(int inputType) {
                mRecognizer.setInputType(inputType);
            }

            @Override
            public void onCharacterSet(int characterSet) {
                mRecognizer.setCharacterSet(characterSet);
            }

            @Override
            public void onLanguage(int language) {
                mRecognizer.setLanguage(language);
            }

            @Override
            public void onSentenceCandidateSize(int size) {
                mRecognizer.setSentenceCandidateSize(size);
            }

            @Override
            public void onCharacterCandidateSize(int size) {
                mRecognizer.setCharacterCandidateSize(size);
            }
        };

    }
}
