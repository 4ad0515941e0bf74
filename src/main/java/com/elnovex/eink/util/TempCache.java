/*
 * Keeps one shared ARGB_8888 scratch bitmap and its canvas behind soft references. Each request
 * reuses them while they are large enough and still reachable, and otherwise allocates new ones at
 * exactly the requested size. Once an allocation runs out of memory, later calls stop trying until
 * resetFlag is called, and dispose drops both references.
 */
package com.elnovex.eink.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnovex.utils.latest.Log;

import java.lang.ref.SoftReference;

public final class  TempCache {
    private static final String TAG = "TempCache";
    
    private static TempCache gInstance = null;
    
    public static TempCache getTempCache() {
        if (gInstance == null) {
            gInstance = new TempCache();
        }
        return gInstance;
    }
    
    private SoftReference<Bitmap> mTmpBitmap;
    private SoftReference<Canvas> mTmpCanvas;
    
    private int mWidth;
    private int mHeight;
    
    private boolean mPrepareTempBitmapFailed;
    
    public Canvas prepareTempBitmap(int minWidth, int minHeight) {
        Canvas canvas = null;
        // Reuse needs both dimensions to fit. A cached 800x600 serves a 400x600 request, but a
        // 400x601 request forces a new bitmap sized exactly 400x601.
        if (mTmpCanvas != null && mWidth >= minWidth && mHeight >= minHeight) {
            canvas = mTmpCanvas.get();
        }
        // create a new bitmap when the cached one is too small or has been reclaimed
        if (canvas == null && !mPrepareTempBitmapFailed) {
            try {
                Log.v("Cache", "create new bitmap " + minWidth + " * " + minHeight);
                Bitmap bitmap = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                mTmpBitmap = new SoftReference<Bitmap> (bitmap);
                mTmpCanvas = new SoftReference<Canvas> (canvas);
                mWidth = minWidth;
                mHeight = minHeight;
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                // Latches the failure so later calls return null without retrying until resetFlag
                // clears it.
                mPrepareTempBitmapFailed = true;
            }
        }
        return canvas;
    }
    
    public Bitmap getTempBitmap() {
        Bitmap bitmap = null;
        if (mTmpBitmap != null) {
            bitmap = mTmpBitmap.get();
        }
        return bitmap;
    }
    
    public void resetFlag() {
        mPrepareTempBitmapFailed = false;
    }
    
    public void dispose() {
        mTmpCanvas = null;
        mTmpBitmap = null;
    }
}
