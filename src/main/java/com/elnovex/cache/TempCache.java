/*
 * Hands out one shared scratch canvas and its bitmap, both held through soft references so the
 * garbage collector may reclaim them under memory pressure. A caller asks prepareTempBitmap for a
 * canvas at least a given size, draws into it, then reads the pixels back with getTempBitmap,
 * which returns the bitmap of the same allocation. A failed allocation blocks further attempts
 * until resetFlag is called, and dispose drops both references.
 */
package com.elnovex.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.lang.ref.SoftReference;

public final class TempCache {
    private static TempCache gInstance;
    private static final String TAG = "TempCache";

    private int mWidth;
    private int mHeight;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares one scratch bitmap.
     */
    public static TempCache getTempCache() {
        if (gInstance == null) {
            gInstance = new TempCache();
        }

        return gInstance;
    }

    private SoftReference<Canvas> mTmpCanvas;
    private SoftReference<Bitmap> mTmpBitmap;

    private boolean mPrepareTempBitmapFailed;

    /**
     * 准备一块临时内存。已有的临时画布足够大时直接复用，否则新建位图；
     * 内存不足时记录失败，直到 resetFlag() 前不再尝试。
     */
    public Canvas prepareTempBitmap(int width, int height) {
        Canvas tc = null;
        // Reuse needs a stored size at least as large on both axes and a canvas not yet reclaimed;
        // e.g. a stored 800x600 serves 640x480, but 900x480 allocates anew and records 900x480, so
        // the stored height shrinks.
        if (mTmpCanvas != null && mWidth >= width && mHeight >= height) {
            tc = mTmpCanvas.get();
        }

        if (tc == null && !mPrepareTempBitmapFailed) {
            try {
                Log.v("Cache", "create new bitmap " + width + " * "
                                + height);
    
                Bitmap b = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                tc = new Canvas(b);
                mTmpBitmap = new SoftReference<Bitmap>(b);
                mTmpCanvas = new SoftReference<Canvas>(tc);
                mWidth = width;
                mHeight = height;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // From now on, any call that cannot reuse the old canvas skips allocation and
                // returns null until resetFlag clears this.
                mPrepareTempBitmapFailed = true;
            }
        }

        return tc;
    }

    public Bitmap getTempBitmap() {
        // Null before the first successful prepare, after dispose, or once the collector has
        // reclaimed the bitmap.
        if (mTmpBitmap != null)
            return mTmpBitmap.get();
        return null;
    }

    public void resetFlag() {
        mPrepareTempBitmapFailed = false;
    }
    
    public void dispose() {
        mTmpCanvas = null;
        mTmpBitmap = null;    
    }

}
