/*
 * Recognizer that buffers strokes locally, forwards them to a remote IRecognizer and fetches the
 * result from it. The candidate-size setters join the shared property bundle pushed by the base
 * class.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Bundle;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;

public class SimpleRecognizerImpl extends RemoteHandwritingContext implements SimpleRecognizer {

    public SimpleRecognizerImpl(RecognizerFactoryImpl.FutureRecognizer futureIRecognizer) {
        super(futureIRecognizer);
        System.gc();
    }

    protected IRecognizer getIRecognizer() throws Exception {
        return (IRecognizer) mFutureRemoteObject.getRemoteObject();
    }

    public int submit() {
        // If the remote object is not ready, the strokes stay buffered and are flushed by
        // getResult after it waits.
        if (!mFutureRemoteObject.isReady() || mStrokes.isEmpty()) {
            return 0;
        }
        float[][] data = convertStrokeList2Array(mStrokes);
        // recognize always returns 0, so submit returns 0 in every case.
        int id = recognize(data);
        clearStrokes();
        return id;

    }

    int recognize(float[][] strokes) {
        try {
            getIRecognizer().addStroke(new Strokes(strokes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Result getResult() {
        try {
            // Blocks until the remote recognizer exists; on the main thread before connection it
            // throws instead, and the method falls back to EMPTY_RESULT.
            mFutureRemoteObject.waitForReady();
            // Flushes strokes still buffered so the result covers them.
            submit();
            ResultImpl result = getIRecognizer().getResult();
            if (result != null)
                return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure or a null remote result yields the shared empty result.
        return EmptyObject.EMPTY_RESULT;
    }

    public void setSentenceCandidateSize(int candidateCount) {
        if (candidateCount == mProperties.getSentenceCandidateSize()) {
            return;
        }
        mProperties.setSentenceCandidateSize(candidateCount);
        mInitializer.run();
    }

    public void setCharacterCandidateSize(int candidateCount) {
        if (candidateCount == mProperties.getCharacterCandidateSize()) {
            return;
        }
        mProperties.setCharacterCandidateSize(candidateCount);
        mInitializer.run();
    }

    @Override
    protected void remoteClear() throws RemoteException, Exception {
        getIRecognizer().clear();
    }

    @Override
    protected void remoteSetProperties(Bundle properties) throws RemoteException, Exception {
        getIRecognizer().setProperties(properties);
    }
}
