/*
 * Maps the InkRecognizer contract onto the recognizer library's remote implementation.
 * createRecognizer obtains the library factory once, installs its engine for the given context and
 * wraps the factory in a RecognizerAdaptor. dispose uninstalls the engine using the most recent
 * context. The adaptor creates one background recognizer and one simple recognizer on first use
 * and gives both the same character set. Small nested adaptors wrap library listeners, results and
 * input ranges so that callers only see InkRecognizer types. Creation failures are printed and
 * then show up as null returns or as no-ops.
 */
package com.elnovex.eink.recognizer;

import android.content.Context;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.Recognizer;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;
import java.util.List;

public class InkRecognizerFactory {
    private RecognizerFactory mActualFactory;
    private Context mContext;

    /**
     * The library factory is obtained once and reused by later calls. Each call installs the
     * engine again with the new context and returns a fresh adaptor over the shared factory. An
     * IOException from installEngine is only printed, so an adaptor is returned even when
     * installation failed.
     */
    public InkRecognizer createRecognizer(Context context) {
        if (mActualFactory == null) {
            mActualFactory = RecognizerImplementations.getRemoteImplementation();
        }

        try {
            // The context is stored before installEngine runs, so dispose can uninstall with it
            // even if installation threw. Only the latest context is kept.
            this.mContext = context;
            mActualFactory.installEngine(context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new RecognizerAdaptor(mActualFactory);
    }
    
    /**
     * Uninstalls the engine for the last stored context and drops the factory, so the next
     * createRecognizer obtains a new one. Adaptors already returned keep their own reference to
     * the old factory.
     */
    public void dispose() {
        if (mActualFactory != null) {
            mActualFactory.uninstallEngine(mContext);
            mActualFactory = null;
            mContext = null;
        }
    }

    /**
     * Holds at most one background recognizer and one simple recognizer, each created on first use
     * and kept until dispose. mSupportGesture decides the character set applied when each is
     * created and on every later setGestureSupport call.
     */
    private static final class RecognizerAdaptor implements InkRecognizer {
        private RecognizerFactory mFactory;
        private BackgroundRecognizer mBackgroundRecognizer;
        private SimpleRecognizer mSimpleRecognizer;
        private boolean mSupportGesture = true;

        public RecognizerAdaptor(RecognizerFactory gFactory) {
            this.mFactory = gFactory;
        }

        @Override
        public void setEventListener(InkEventListener eventListener) {
            // Wraps the listener anew on each call. If the background recognizer cannot be
            // created, the listener is dropped without notice.
            BackgroundRecognizer recognizer = getBackgroundRecognizer();
            if (recognizer != null) {
                recognizer.setEventListener(new EventListenerAdaptor(eventListener));
            }
        }

        /**
         * Returns null while creation fails with RemoteException. Because the field then stays
         * null, every later call tries to create the recognizer again.
         */
        private BackgroundRecognizer getBackgroundRecognizer() {
            if (mBackgroundRecognizer == null) {
                try {
                    mBackgroundRecognizer = mFactory.createBackgroundRecognizer();
                    configRecognizer(mBackgroundRecognizer);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return mBackgroundRecognizer;
        }

        /**
         * Both recognizers get the same base set. With gesture support on (the default), 0x30 is
         * OR-ed on top. With it off, the base value is applied unchanged, so switching back clears
         * those bits again.
         */
        private void configRecognizer(Recognizer recognizer) {
            int charSet = 51838983;
            if (mSupportGesture) {
                // enable the gesture character set bits
                charSet = charSet | 0x30;
            }
            recognizer.setCharacterSet(charSet);
        }

        /**
         * Forwards library callbacks to the caller's listener, wrapping each library Result in a
         * ResultAdaptor.
         */
        private static final class EventListenerAdaptor implements EventListener {
            private InkEventListener mActualListener;

            public EventListenerAdaptor(InkEventListener actualListener) {
                this.mActualListener = actualListener;
            }

            @Override
            public void onCancel(int sessionId) {
                mActualListener.onCancel(sessionId);
            }

            @Override
            public void onComplete(int sessionId, Result result) {
                mActualListener.onComplete(sessionId, new ResultAdaptor(result));
            }

        }

        private static final class ResultAdaptor implements InkResult {
            private Result mResult;

            public ResultAdaptor(Result result) {
                this.mResult = result;
            }

            @Override
            public InkRecognizer.InkInputRange[] splitStrokesByCharacters() {
                
                // Builds a new array on every call, with one InputRangeAdaptor per library range
                // in the same order.
                InputRange[] inputRanges = mResult.splitStrokesByCharacters();
                final int length = inputRanges.length;
                InkRecognizer.InkInputRange[] adaptors = new InkRecognizer.InkInputRange[length];
                
                for (int i = 0; i < length; i++) {
                    adaptors[i] = new InputRangeAdaptor(inputRanges[i]);
                }
                
                return adaptors;
            }

            @Override
            public String[] getCharCandidates(int whichChar) {
                // whichChar indexes the library's candidate table directly, so it must lie between
                // 0 and the character count minus one. The full table is fetched on every call.
                return mResult.getCharCandidates()[whichChar];
            }

            @Override
            public String getBestResult() {
                return mResult.getBestCandidate();
            }

        }

        /**
         * Every getter reads only the entry at index 0 of the library range.
         */
        private static final class InputRangeAdaptor implements InkInputRange {
            private InputRange mInputRange;

            public InputRangeAdaptor(InputRange inputRange) {
                this.mInputRange = inputRange;
            }

            @Override
            public int getStartStroke() {
                return mInputRange.getStartStroke(0);
            }

            @Override
            public int getEndStroke() {
                return mInputRange.getEndStroke(0);
            }

            @Override
            public int getStartPoint() {
                return mInputRange.getStartPoint(0);
            }

            @Override
            public int getEndPoint() {
                return mInputRange.getEndPoint(0);
            }
        }

        @Override
        public int addStroke(float[] stroke) {
            // Each stroke is submitted as soon as it is added, and submit's return value is handed
            // back as the session id.
            BackgroundRecognizer recognizer = getBackgroundRecognizer();
            if (recognizer == null) {
                return INVALID_SESSION_ID;
            }
            recognizer.addStroke(new FloatArrayStroke(stroke));
            return recognizer.submit();
        }

        @Override
        public void clear() {
            BackgroundRecognizer recognizer = getBackgroundRecognizer();
            if (recognizer != null) {
                recognizer.clear();
            }
        }

        @Override
        public void stop() {
            // Maps to the library's cancel on the background recognizer only. The simple
            // recognizer used by recognizeSynchronous is not affected.
            BackgroundRecognizer recognizer = getBackgroundRecognizer();
            if (recognizer != null) {
                recognizer.cancel();
            }
        }

        @Override
        public InkResult recognizeSynchronous(List<float[]> strokes) {
            // Uses the separate simple recognizer, which is cleared first so strokes from an
            // earlier call are not mixed in. The list is converted to an array, and the shared
            // empty array only fixes the array type. Returns null if the recognizer cannot be
            // created.
            SimpleRecognizer simpleRecognizer = getSimpleRecognizer();
            if (simpleRecognizer == null) {
                return null;
            }
            simpleRecognizer.clear();
            FloatArrayStroke.addStrokesTo(simpleRecognizer, strokes
                    .toArray(EmptyObject.EMPTY_FLOAT_ARRAY_ARRAY));
            return new ResultAdaptor(simpleRecognizer.getResult());
        }

        private SimpleRecognizer getSimpleRecognizer() {
            if (mSimpleRecognizer == null) {
                try {
                    mSimpleRecognizer = mFactory.createSimpleRecognizer();
                    configRecognizer(mSimpleRecognizer);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return mSimpleRecognizer;
        }

        @Override
        public void setGestureSupport(boolean support) {
            // Reapplies the character set only to recognizers that already exist. Recognizers
            // created later pick up the flag in their getters.
            mSupportGesture = support;
            if (mBackgroundRecognizer != null) {
                configRecognizer(mBackgroundRecognizer);
            }
            if (mSimpleRecognizer != null) {
                configRecognizer(mSimpleRecognizer);
            }
        }

        @Override
        public void dispose() {
            // Both recognizers are disposed and nulled, so any later method call recreates them on
            // demand. The library factory and its engine stay until InkRecognizerFactory.dispose
            // is called.
            if (mBackgroundRecognizer != null) {
                mBackgroundRecognizer.dispose();
                mBackgroundRecognizer = null;
            }
            if (mSimpleRecognizer != null) {
                mSimpleRecognizer.dispose();
                mSimpleRecognizer = null;
            }
        }

    }
}
