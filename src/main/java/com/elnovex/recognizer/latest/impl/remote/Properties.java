/*
 * Keeps recognizer settings as int entries in a Bundle that can be handed across the service
 * binder. Getters return Integer.MIN_VALUE for absent keys, and traverse reports only the keys
 * that are present.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Bundle;

public class Properties {
    private static final String INPUT_TYPE = "inputType";
    private static final String CHARACTER_SET = "characterSet";
    private static final String CHARACTER_CANDIDATE_SIZE = "characterCandidateSize";
    private static final String SENTENCE_CANDIDATE_SIZE = "sentenceCandidateSize";
    private static final String LANGUAGE = "language";

    private static final int UNSET = Integer.MIN_VALUE;
    /**
     * getBundle returns this live Bundle, and setBundle replaces it outright without copying, so
     * entries of the previous Bundle are dropped.
     */
    private Bundle mBundle;

    {
        mBundle = new Bundle();
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public int getCharacterSet() {
        // An absent key reads as UNSET, which equals no value a caller sets.
        return mBundle.getInt(CHARACTER_SET, UNSET);
    }

    public void setCharacterSet(int cs) {
        mBundle.putInt(CHARACTER_SET, cs);
    }

    public int getInputType() {
        return mBundle.getInt(INPUT_TYPE, UNSET);
    }

    public void setInputType(int inputType) {
        mBundle.putInt(INPUT_TYPE, inputType);
    }

    public int getLanguage() {
        return mBundle.getInt(LANGUAGE, UNSET);
    }

    public void setLanguage(int language) {
        mBundle.putInt(LANGUAGE, language);
    }

    public int getCharacterCandidateSize() {
        return mBundle.getInt(CHARACTER_CANDIDATE_SIZE, UNSET);
    }

    public void setCharacterCandidateSize(int size) {
        mBundle.putInt(CHARACTER_CANDIDATE_SIZE, size);
    }

    public int getSentenceCandidateSize() {
        return mBundle.getInt(SENTENCE_CANDIDATE_SIZE, UNSET);
    }

    public void setSentenceCandidateSize(int size) {
        mBundle.putInt(SENTENCE_CANDIDATE_SIZE, size);
    }

    /**
     * Presence is tested with containsKey, so a stored Integer.MIN_VALUE is still reported.
     * Callbacks run in a fixed order: input type, language, character set, character candidate
     * size, sentence candidate size.
     */
    public void traverse(TraverseCallback callback) {
        if (mBundle.containsKey(INPUT_TYPE)) {
            callback.onInputType(getInputType());
        }
        if (mBundle.containsKey(LANGUAGE)) {
            callback.onLanguage(getLanguage());
        }
        if (mBundle.containsKey(CHARACTER_SET)) {
            callback.onCharacterSet(getCharacterSet());
        }
        if (mBundle.containsKey(CHARACTER_CANDIDATE_SIZE)) {
            callback.onCharacterCandidateSize(getCharacterCandidateSize());
        }
        if (mBundle.containsKey(SENTENCE_CANDIDATE_SIZE)) {
            callback.onSentenceCandidateSize(getSentenceCandidateSize());
        }
    }

    /**
     * Receives one call per setting present in the Bundle; absent settings get no call.
     */
    public interface TraverseCallback {
        public void onInputType(int inputType);

        public void onCharacterSet(int characterSet);

        public void onLanguage(int language);

        public void onSentenceCandidateSize(int size);

        public void onCharacterCandidateSize(int size);

    }
}
