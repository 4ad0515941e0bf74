/*
 * Keeps an LRU cache of paragraph bitmaps and fills it on a background timer after scrolling
 * settles. The paragraphs node reports each new scroll position and visible index range through
 * the static loadCache. That call schedules a delayed task, or postpones one already pending, by
 * setting its status. When the task finally runs, it renders the visible paragraphs first, then
 * works outward above and below them until a byte budget is used up. The status field is the only
 * channel between callers and the timer thread: callers set WAIT or CANCEL, and the task polls it
 * between paragraphs. Painting code reads finished bitmaps with getCache.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.util.Log;

import com.elnovex.pennable.enote.content.EnoteException;

import java.util.Map;
import java.util.Timer;

public class ParagraphsCache
{
    private static final String TAG = "ParagraphsCache";

    /**
     * Evaluates to 4*1024*1024*10*3 = 125,829,120. Because sizeOf counts bitmap bytes, this is a
     * byte cap of 120 MiB on the whole cache.
     */
    private static final int MAX_CACHE_SIZE = (4 * 1024 * 1024 * 10) * 3;

    /**
     * Per-run budget: 125,829,120 / 3 * 2 = 83,886,080 bytes. Once the bytes visited in one run
     * pass this, outward prefetching stops.
     */
    private static final int ONCE_LOAD_CACHE_SIZE = MAX_CACHE_SIZE / 3 * 2;

    private static final int INVALID_VALUE = -1;

    /**
     * Single process-wide instance. It is replaced by newInstance and cleared by setNull.
     */
    private static ParagraphsCache mInstance;

    private ParagraphsNode mParagraphsNode;

    private LruCache<ParagraphNode, Bitmap> mLruCache;

    private CreateCacheTimer mCreateCacheTimer;

    private enum STATUS {
        READY,
        RUNNING,
        WAIT,
        CANCEL
    }

    private boolean mEnable = true;

    /**
     * Last scroll position that scheduled a build. It starts at -1, so the first loadCache (for
     * example at scroll 0) always counts as a change.
     */
    private float mScrollY = INVALID_VALUE;

    /**
     * The visible range is copied here by internalLoadCache and read by the timer task when a
     * build starts.
     */
    private int mShowingStartIndex = INVALID_VALUE;

    private int mShowingEndIndex = INVALID_VALUE;

    /**
     * Stops the previous instance's pending build before replacing it, so the old timer does not
     * keep rendering the old node's paragraphs.
     */
    public static ParagraphsCache newInstance(ParagraphsNode paragraphsNode) {
        if (mInstance != null) {
            mInstance.stopCreateCache();
        }
        mInstance = new ParagraphsCache(paragraphsNode);
        return mInstance;
    }

    public static ParagraphsCache getInstance() {
        return mInstance;
    }

    /**
     * After this, the static loadCache and removeCache calls do nothing.
     */
    public static void setNull() {
        mInstance = null;
    }

    @SuppressWarnings("unchecked")
    private ParagraphsCache(ParagraphsNode paragraphsNode) {
        mParagraphsNode = paragraphsNode;
        mLruCache = new LruCache<ParagraphNode, Bitmap>(MAX_CACHE_SIZE);
    }

    /**
     * Does nothing when disabled or when the scroll position is unchanged; text mode cancels any
     * pending build instead. Under the lock, a timer is created and scheduled only when none
     * exists, and either way its status becomes WAIT. Each firing that sees WAIT therefore waits
     * one more PERIOD instead of building, so steady scrolling keeps postponing the work. A fresh
     * timer fires at 800 ms, sees WAIT, sleeps 800 ms, and builds at about 1600 ms.
     */
    @SuppressWarnings("unused")
    public void internalLoadCache(float scrollY, int showingStartIndex, int showingEndIndex) {
        if (!mEnable) {
            return;
        }
        // text mode: no bitmap cache
        if (mParagraphsNode.getMode() == 0) {
            stopCreateCache();
            return;
        }
        if (!isNeedCreate(scrollY)) {
            return;
        }
        mScrollY = scrollY;
        mShowingStartIndex = showingStartIndex;
        mShowingEndIndex = showingEndIndex;

        // delay to start a task
        synchronized (CACHE_TIMER_SYNC_SEM) {
            if (mCreateCacheTimer == null || mCreateCacheTimer.mStatus == STATUS.CANCEL) {
                if (mCreateCacheTimer == null) {
                    mCreateCacheTimer = new CreateCacheTimer();
                    mCreateCacheTimer.scheduleDelay();
                }
            }
            mCreateCacheTimer.mStatus = STATUS.WAIT;
        }
    }

    public static void loadCache(float scrollY, int showingStartIndex, int showingEndIndex)
    {
        if (mInstance != null) {
            mInstance.internalLoadCache(scrollY, showingStartIndex, showingEndIndex);
        }
    }

    /**
     * Drops one paragraph's bitmap so the next build renders its current content; ParagraphsNode
     * calls this after splitting or merging paragraphs.
     */
    public static void removeCache(ParagraphNode paragraph)
    {
        if (mInstance != null) {
            mInstance.mLruCache.remove(paragraph);
        }
    }

    /**
     * Only reads the cache; it returns null on a miss and never renders.
     */
    public Bitmap getCache(ParagraphNode paragraph) {
        Bitmap bitmap = mLruCache.get(paragraph);
        return bitmap;
    }

    public void clear() {
        mLruCache.evictAll();
    }

    /**
     * Only sets a flag. The timer thread notices it after the paragraph in progress, or on its
     * next firing, and then cancels itself.
     */
    public void stopCreateCache() {
        synchronized (CACHE_TIMER_SYNC_SEM) {
            if (mCreateCacheTimer != null) {
                mCreateCacheTimer.mStatus = STATUS.CANCEL;
            }
        }
    }

    /**
     * Disabling also halts a pending build. Re-enabling schedules nothing; the next loadCache with
     * a new scroll position does.
     */
    public void setEnable(boolean isEnable) {
        System.out.println(new StringBuilder("~~~~~~~~~~~~~~~~~~~~~~~~~~~setEnable ").append(isEnable).toString());
        mEnable = isEnable;
        if (!isEnable) {
            stopCreateCache();
        }
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * Only a scroll change triggers a build; a different visible range at the same scroll position
     * does not.
     */
    private boolean isNeedCreate(float newScrollY) {
        // scroll event
        if (mScrollY != newScrollY) {
            return true;
        }
        return false;
    }

    /**
     * Sizing entries by bitmap byte count makes MAX_CACHE_SIZE a byte limit, with the least
     * recently used bitmaps evicted first.
     */
    private class LruCache<K, V> extends android.util.LruCache<K, V>
    {
        public LruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(K key, V value) {
            if (value != null) {
                return ((Bitmap)value).getByteCount();
            }
            return 0;
        }
    }

    /**
     * Guards replacement of mCreateCacheTimer and status writes from callers; the timer's own
     * cancel takes the same lock.
     */
    private final Object CACHE_TIMER_SYNC_SEM = new Object();


    /**
     * A Timer that carries one delayed task. Its status is read by the task to decide whether to
     * wait, build or stop.
     */
    private class CreateCacheTimer extends Timer
    {
        private static final long PERIOD = 800;

        private STATUS mStatus = STATUS.READY;

        private TimerTask mTask = new TimerTask();

        private int mOnceLoadSize;

        /**
         * Schedules a single run after PERIOD with no repeat. Later attempts come from runDelay,
         * which sleeps on the timer thread.
         */
        public void scheduleDelay() {
            mStatus = STATUS.READY;
            schedule(mTask, PERIOD);
        }

        /**
         * Clears the outer field only if it still refers to this timer, so a newer timer is not
         * dropped. Once the field is null, loadCache can create a fresh timer.
         */
        @Override
        public void cancel() {
            super.cancel();
            super.purge();
            synchronized (CACHE_TIMER_SYNC_SEM) {
                if (mCreateCacheTimer == this) {
                    mCreateCacheTimer = null;
                }
            }
        }

        private class TimerTask extends java.util.TimerTask
        {
            /**
             * CANCEL stops the timer, WAIT resets to READY and retries after PERIOD, and RUNNING
             * returns so a build is not started twice. Anything else starts a build.
             */
            @SuppressWarnings("unchecked")
            public void run() {
                if (mStatus == STATUS.CANCEL) {
                    cancel();
                    return;
                }
                if (mStatus == STATUS.WAIT) {
                    mStatus = STATUS.READY;
                    runDelay(PERIOD);
                    return;
                }
                if (mStatus == STATUS.RUNNING) {
                    return;
                }
                mStatus = STATUS.RUNNING;

                //step1:create cache for mShowingStartIndex~mShowingEndIndex
                //step2:from mShowingStartIndex to 0,mShowingEndIndex to mParagraphsNode.count()
                try {
                    // The indices are copied once, so a loadCache that changes the fields
                    // mid-build does not shift this pass. The snapshot lets lookups see what was
                    // already cached without changing LRU order.
                    int showingStartIndex = mShowingStartIndex;
                    int showingEndIndex = mShowingEndIndex;
                    Map<ParagraphNode, Bitmap> cacheMap = mLruCache.snapshot();

                    // The budget counts bytes of bitmaps already cached as well as newly rendered
                    // ones.
                    mOnceLoadSize = 0;

                    // False means the status left RUNNING (WAIT or CANCEL); runDelay then
                    // re-enters run, which handles that status.
                    if (!createShowingCache(cacheMap, showingStartIndex, showingEndIndex)) {
                        runDelay(PERIOD);
                        return;
                    }

                    if (!createPrepareCache(cacheMap, showingStartIndex, showingEndIndex)) {
                        runDelay(PERIOD);
                    }
                } catch (EnoteException e) {
                    // Either error ends the pass, and control falls through to cancelling the
                    // timer.
                    Log.w(TAG, "[CreateCacheTimer] CreateShowingCache EnoteException!");
                } catch (StackOverflowError e) {
                    Log.w(TAG, "[CreateCacheTimer] CreateShowingCache StackOverflowError!");
                }

                // After a full pass the timer is discarded; the next scroll change creates a new
                // one.
                mStatus = STATUS.CANCEL;
                cancel();
            }

            @Override
            public boolean cancel() {
                CreateCacheTimer.this.cancel();
                return true;
            }

            /**
             * Sleeps on the timer thread, then re-enters run in the same call stack. If the sleep
             * is interrupted, run is not re-entered.
             */
            private void runDelay(long delay) {
                try {
                    Thread.sleep(delay);
                    run();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            /**
             * The range is inclusive. The loop stops after the paragraph in progress once the
             * status is no longer RUNNING.
             */
            private boolean createShowingCache(Map<ParagraphNode, Bitmap> cacheMap, int showingStartIndex, int showingEndIndex) throws EnoteException {
                for (int i = showingStartIndex; i <= showingEndIndex; i++) {
                    mOnceLoadSize += createCacheToLru(cacheMap, i);
                    if (mStatus != STATUS.RUNNING) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Alternates one paragraph above with one below. For example, visible 5..7 of 10
             * paragraphs visits 4, 8, 3, 9, 2, 1, 0, with the downward side stopping at index 10.
             * The budget is checked before each pair.
             */
            private boolean createPrepareCache(Map<ParagraphNode, Bitmap> cacheMap, int showingStartIndex, int showingEndIndex) throws EnoteException {
                boolean isStopUp = false;
                boolean isStopDown = false;

                int upIndex = showingStartIndex;
                int downIndex = showingEndIndex;
                while (true) {
                    if (isStopUp && isStopDown) {
                        return true;
                    }
                    if (mOnceLoadSize > ONCE_LOAD_CACHE_SIZE) {
                        return true;
                    }
                    if (!isStopUp) {
                        if (--upIndex < 0) {
                            isStopUp = true;
                        } else {
                            mOnceLoadSize += createCacheToLru(cacheMap, upIndex);
                        }
                        if (mStatus != STATUS.RUNNING) {
                            return false;
                        }
                    }
                    if (!isStopDown) {
                        if (++downIndex >= mParagraphsNode.count()) {
                            isStopDown = true;
                        } else {
                            mOnceLoadSize += createCacheToLru(cacheMap, downIndex);
                        }
                        if (mStatus != STATUS.RUNNING) {
                            return false;
                        }
                    }
                }
            }

            /**
             * A bitmap found in the snapshot is counted without re-rendering. A missing one is
             * rendered and cached, and a null render adds 0 and is not cached. An out-of-range
             * index also yields 0.
             */
            private int createCacheToLru(Map<ParagraphNode, Bitmap> cacheMap, int paragraphIndex) throws EnoteException {
                try {
                ParagraphNode paragraphNode = (ParagraphNode) mParagraphsNode.getParagraph(paragraphIndex);
                // bitmap is NULL or with old content
                Bitmap bitmap = cacheMap.get(paragraphNode);
                if (bitmap == null) {
                    bitmap = paragraphNode.createDrawingCache();
                    if (bitmap != null) {
                        mLruCache.put(paragraphNode, bitmap);
                    }
                }
                return bitmap == null ? 0 : bitmap.getByteCount();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
    }
}
