/*
 * Turns the collected strokes into one recognition request: submit hands them as an array to the
 * subclass's recognize and returns its session ID.
 */
package com.elnovex.recognizer.latest.impl;

import com.elnovex.recognizer.latest.Recognizer;

abstract public class FloatArrayRecognizerImpl extends FloatArrayHandwritingContext implements Recognizer {

    /**
     * @see Recognizer#submit
     */
    @Override
    public int submit() {
        // With no strokes this returns -1 and recognize is not called; the strokes are not cleared
        // here.
        if (mStrokes.isEmpty()) {
            return -1;
        }

        float[][] strokes = convertStrokeList2Array(mStrokes);
        int sessionId = recognize(strokes);
        return sessionId;
    }

    /**
     * 用来完成识别操作，由子类完成
     *
     * @param strokes
     * @return 本次识别的Session ID
     */
    abstract protected int recognize(float[][] strokes);
}
