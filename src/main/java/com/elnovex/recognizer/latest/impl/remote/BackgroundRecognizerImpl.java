/*
 * Runs recognition on a dedicated HandlerThread so callers do not wait for results. submit batches
 * strokes into a Session whose queued message the handler thread later picks up; it then runs the
 * wrapped SimpleRecognizerImpl and reports through the EventListener. mCurrentSession is guarded
 * by this object's lock because the handler thread detaches it. Cancel, clear, property changes
 * and recognitions take effect in queue order, except dispose, which jumps to the front.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.impl.FloatArrayRecognizerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 本类用来为识别器封装异步实现。
 * <p/>
 * 实现了BackgroundRecognizer接口。</p>
 * <p/>
 * 具体实现中，利用本类实例化一个底层实际的识别器，做到在另外一个线程上完成识别。
 */
public class BackgroundRecognizerImpl
        extends FloatArrayRecognizerImpl
        implements BackgroundRecognizer {
    private static final int MESSAGE_ADD_STROKES = 0;
    private static final int MESSAGE_CANCEL = 1;
    private static final int MESSAGE_CLEAR = 2;
    private static final int MESSAGE_DISPOSE = 3;

    /**
     * Called from the handler thread for recognition and settings; dispose also puts it in the
     * message so it can be released after this object is collected.
     */
    private SimpleRecognizerImpl mActualRecognizer;
    private ServiceHandler mServiceHandler;
    private final IdGenerator mIdGenerator = new IdGenerator();
    private EventListener mEventListener = EmptyObject.EMPTY_EVENT_LISTENER;
    /**
     * Session still open to new strokes; guarded by this object's lock because the handler thread
     * detaches it.
     */
    private Session mCurrentSession;

    /**
     * 构造函数
     *
     * @param factory 底层实际使用的识别器
     */
    public BackgroundRecognizerImpl(RecognizerFactoryImpl.FutureRecognizer factory) {
        mActualRecognizer = new SimpleRecognizerImpl(factory);
        HandlerThread thread = new HandlerThread("BackgroundRecognizer");
        thread.start();
        mServiceHandler = new ServiceHandler(this, thread.getLooper());
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    private static class ServiceHandler
            extends Handler {
        /**
         * Held weakly so queued messages do not keep the recognizer reachable and its finalize can
         * still run.
         */
        private final WeakReference<BackgroundRecognizerImpl> mRecognizer;

        public ServiceHandler(BackgroundRecognizerImpl r, Looper looper) {
            super(looper);
            mRecognizer = new WeakReference<BackgroundRecognizerImpl>(r);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundRecognizerImpl r = mRecognizer.get();
            if (r == null) {
                // The recognizer was collected; only its queued dispose still has work to do.
                if (msg.what == MESSAGE_DISPOSE) {
                    ((SimpleRecognizerImpl) msg.obj).dispose();
                    Looper.myLooper().quit();
                }
                return;
            }
            switch (msg.what) {
                case MESSAGE_ADD_STROKES:
                    r.handleAddStrokes(msg);
                    break;
                case MESSAGE_CANCEL:
                    r.handleCancel(msg);
                    break;
                case MESSAGE_CLEAR:
                    r.mActualRecognizer.clear();
                    break;
                case MESSAGE_DISPOSE:
                    r.handleDispose();
                    break;
            }
        }
    }

    /**
     * @see Recognizer#cancel
     */
    @Override
    public void cancel() {
        // Dropping queued ADD_STROKES messages discards batches not yet recognized; one already
        // running still completes.
        mServiceHandler.removeMessages(MESSAGE_ADD_STROKES);
        clearStrokes();
        // Ending the session makes the next submit start a new batch and message.
        endSession();
        Message msg = mServiceHandler.obtainMessage(MESSAGE_CANCEL);
        // Reports the last issued ID, or 0 if nothing was submitted yet, so the listener can match
        // it to a submit result.
        msg.arg1 = mIdGenerator.current();
        mServiceHandler.sendMessage(msg);
    }

    private void handleCancel(Message msg) {
        mEventListener.onCancel(getSessionId(msg));
    }

    private static int getSessionId(Message msg) {
        return msg.arg1;
    }

    /**
     * @see BackgroundRecognizer#setEventListener
     */
    @Override
    public void setEventListener(EventListener eventListener) {
        if (eventListener == null) {
            eventListener = EmptyObject.EMPTY_EVENT_LISTENER;
        }
        mEventListener = eventListener;
    }

    /**
     * @see com.elnovex.recognizer.latest.Recognizer#submit
     */
    @Override
    public int submit() {
        // Clearing after each submit means every batch holds only strokes added since the previous
        // submit; -1 from super means nothing was queued.
        int sessionId = super.submit();
        clearStrokes();
        return sessionId;
    }

    /**
     * A batch of strokes awaiting recognition. Creating it posts its own ADD_STROKES message at
     * once, so submits made before that message runs join the same batch.
     */
    private class Session {
        private final ArrayList<float[]> mWaitingStrokes;
        private int mId;

        public Session() {
            mWaitingStrokes = new ArrayList<float[]>();
            Message msg = mServiceHandler.obtainMessage(MESSAGE_ADD_STROKES);
            msg.obj = this;
            mServiceHandler.sendMessage(msg);
        }

        public int addStrokes(float[][] strokes) {
            // Each addition takes a fresh ID, so a merged batch reports only its last ID: two
            // submits before the handler runs give IDs 1 and 2, and onComplete gets 2 with the
            // strokes of both.
            mId = mIdGenerator.next();
            for (int i = 0; i < strokes.length; i++) {
                mWaitingStrokes.add(strokes[i]);
            }
            return mId;
        }

        public float[][] getStrokes() {
            return mWaitingStrokes.toArray(EmptyObject.EMPTY_FLOAT_ARRAY_ARRAY);
        }

        public int getId() {
            return mId;
        }
    }

    private void endSession() {
        synchronized (this) {
            mCurrentSession = null;
        }
    }

    @Override
    protected int recognize(float[][] strokes) {
        int sessionId;
        // Under the lock, either these strokes join the session before the handler detaches it, or
        // a new session and message are created afterwards.
        synchronized (this) {
            if (mCurrentSession == null) {
                mCurrentSession = new Session();
            }
            sessionId = mCurrentSession.addStrokes(strokes);
        }
        return sessionId;
    }

    private void handleAddStrokes(Message msg) {
        Session session = (Session) msg.obj;
        // Detaching under the lock before reading strokes means no later recognize call adds to
        // this batch; the equality check leaves a newer session attached.
        synchronized (this) {
            if (mCurrentSession == session) {
                mCurrentSession = null;
            }
        }
        float[][] strokes = session.getStrokes();
        // Returns without any callback when the batch holds no strokes.
        if (strokes.length == 0) return;
        int sessionId = session.getId();
        mActualRecognizer.recognize(strokes);
        Result result = mActualRecognizer.getResult();
        mEventListener.onComplete(sessionId, result);
    }

    /**
     * @see com.elnovex.recognizer.latest.Recognizer#clear
     */
    @Override
    public void clear() {
        // Drops the open session and local strokes now, then queues a clear of the wrapped
        // recognizer; a batch already queued is still recognized first, since its message holds
        // the session.
        endSession();
        super.clear();
        Message msg = mServiceHandler.obtainMessage(MESSAGE_CLEAR);
        mServiceHandler.sendMessage(msg);
    }

    /**
     * @see com.elnovex.recognizer.latest.Recognizer#setCharacterSet
     */
    @Override
    public void setCharacterSet(final int cs) {
        setProperty(new Runnable() {
            @Override
            public void run() {
                mActualRecognizer.setCharacterSet(cs);
            }
        });
    }

    /**
     * @see com.elnovex.recognizer.latest.Recognizer#setInputType
     */
    @Override
    public void setInputType(final int type) {
        setProperty(new Runnable() {
            @Override
            public void run() {
                mActualRecognizer.setInputType(type);
            }
        });
    }

    /**
     * @see com.elnovex.recognizer.latest.Recognizer#dispose
     */
    @Override
    public void dispose() {
        // Posted at the front so disposal runs before any queued recognition; the recognizer goes
        // in msg.obj for the branch that runs after this object is collected.
        if (mServiceHandler != null) {
            Message msg = mServiceHandler.obtainMessage(MESSAGE_DISPOSE);
            msg.obj = mActualRecognizer;
            mServiceHandler.sendMessageAtFrontOfQueue(msg);
            mServiceHandler = null;
        }
    }

    private void handleDispose() {
        mActualRecognizer.dispose();
        mActualRecognizer = null;
        Looper.myLooper().quit();
    }

    /**
     * Issues session IDs from 1 up to 999999, wrapping back to 1 instead of reaching 1000000;
     * current returns 0 before the first next.
     */
    private class IdGenerator {
        private static final int MIN_COUNT = 1;
        private static final int MAX_COUNT = 1000000;

        private int mCurrentId;

        {
            mCurrentId = 0;
        }

        public int next() {
            incrementCount();
            return current();
        }

        public int current() {
            return mCurrentId;
        }

        private void incrementCount() {
            mCurrentId++;
            if (mCurrentId == MAX_COUNT) {
                mCurrentId = MIN_COUNT;
            }
        }
    }

    @Override
    public void setLanguage(final int language) {
        setProperty(new Runnable() {
            @Override
            public void run() {
                mActualRecognizer.setLanguage(language);
            }
        });
    }

    /**
     * Flushes pending strokes with the old settings and then clears. It then queues the change, so
     * the pending batch, the clear and the new setting run in that order on the handler thread.
     */
    private void setProperty(Runnable r) {
        submit();
        clear();
        mServiceHandler.post(r);
    }

    @Override
    public void setSentenceCandidateSize(final int size) {
        setProperty(new Runnable() {
            @Override
            public void run() {
                mActualRecognizer.setSentenceCandidateSize(size);
            }
        });
    }

    @Override
    public void setCharacterCandidateSize(final int size) {
        setProperty(new Runnable() {
            @Override
            public void run() {
                mActualRecognizer.setCharacterCandidateSize(size);
            }
        });
    }
}
