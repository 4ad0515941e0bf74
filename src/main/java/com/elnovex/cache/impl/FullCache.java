/*
 * Keeps an offscreen ARGB bitmap as a movable window over a larger drawing area and repaints only
 * dirty parts of it. setCanvasSize sizes the window and calls clear, which allocates the bitmap
 * and marks everything dirty. Each draw takes the clip bounds inside the viewport; updateBitmap
 * uses calcCacheRect to slide the window over them, keeping overlapping pixels through TempCache,
 * then paint redraws the pending dirty region through the callback, and the bitmap is blitted.
 * When the request is larger than the window, the callback draws straight to the screen canvas
 * instead. The pending dirty region is shared state, touched only while its own lock is held.
 */
package com.elnovex.cache.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import com.elnovex.cache.TempCache;
import com.elnovex.utils.latest.Log;

@SuppressLint("WrongCall")
public class FullCache extends AbstractCache {
    
    public FullCache() {
        super();
        // SRC mode makes bitmap copies through mPaint overwrite destination pixels, alpha
        // included, instead of blending with what is already there.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mTempCache = TempCache.getTempCache();
    }

    @Override
    public void setCanvasSize(int width, int height) {
        // Reset first, even when the size is rejected below, so a scratch allocation that failed
        // earlier can be tried again.
        mTempCache.resetFlag();
        if (width < 1 || height < 1) {
            return;
        }

        // The window size only grows across calls and is then capped at mMaxSize per axis; e.g. a
        // previous 800x600 and a request of 700x900 give 800x900, or 800x850 with a cap of 850.
        mWidth = Math.max(mWidth, width);
        mHeight = Math.max(mHeight, height);

        // The old bitmap is recycled before clear allocates the new one; dropping the canvas makes
        // clear build a fresh canvas for the new bitmap.
        if (mCacheBitmap != null) {
            mCacheCanvas = null;
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }

        if (mWidth > mMaxSize) {
            mWidth = mMaxSize;
        }
        if (mHeight > mMaxSize) {
            mHeight = mMaxSize;
        }

        // The uncapped requested size is kept here as the upper bound for the window origin in
        // calcCacheRect.
        mTotalWidth = width;
        mTotalHeight = height;
        mViewport.right = mViewport.left + mWidth;
        mViewport.bottom = mViewport.top + mHeight;
        clear();
    }

    @Override
    public void clear() {
        // Zero means no size has been set yet or the last allocation failed.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        if (mCacheBitmap != null && (mCacheBitmap.getWidth() != mWidth || mCacheBitmap.getHeight() != mHeight)) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }

        if (mCacheBitmap == null) {
            try {
                mCacheBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On failure the size drops to zero, so later clear calls return early and
                // calcCacheRect finds no room for a wider request, sending draw down the direct
                // path.
                mHeight = 0;
                mWidth = 0;
            }
        }

        if (mCacheBitmap != null) {
            if (mCacheCanvas == null) {
                mCacheCanvas = new Canvas(mCacheBitmap);
                mTopSaveCount = mCacheCanvas.save();
            } else {
                // Returning to the top save count drops clips and matrices left by earlier passes,
                // so the clear covers the whole bitmap and the new save starts from an
                // untransformed state.
                mCacheCanvas.restoreToCount(mTopSaveCount);
                clearCanvas();
                mTopSaveCount = mCacheCanvas.save();
            }

            // Marks everything dirty so the next draw repaints the whole cache.
            invalidate();
        }
    }

    private void clearCanvas() {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCacheCanvas.drawPaint(p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public void invalidate(RectF rectF) {
        Log.print("refresh", "FullCache onInvalidate(): rectF=" + (rectF==null? rectF : rectF.toString()));
        if (rectF == null) {
            invalidate();
        } else {
            Rect rect = new Rect();
            // roundOut floors left and top and ceils right and bottom, so the integer rect covers
            // the float one; e.g. (1.2, 3.7, 5.1, 6.0) becomes (1, 3, 6, 6).
            rectF.roundOut(rect);
            invalidate (rect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        canvas.getClipBounds(mRequestRect);
        // intersect narrows mRequestRect to the part inside the viewport; an empty intersection
        // draws nothing.
        if (mRequestRect.intersect(mViewport)) {
            if (updateBitmap()) {
                Log.print ("cachedraw", "fullcache draw cacheBitmap");
                // mLeft and mTop are the window's origin in this canvas's coordinates, so the
                // bitmap lands where its content belongs.
                canvas.drawBitmap(mCacheBitmap, mLeft, mTop, null);
            } else {
                Log.print ("cachedraw", "fullcache draw RendererTree");
                // The cache cannot hold the request, so the callback draws straight to the canvas
                // under the view transform; save and restore keep that transform from leaking to
                // later drawing.
                canvas.save();
                Matrix matrix = new Matrix();
                mTransfrom.getViewTransform(matrix);
                canvas.concat(matrix);
                mCallback.onDraw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public void dispose() {
        mCacheCanvas = null;
        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
        // TempCache is one shared instance, so this also drops the scratch bitmap for every other
        // holder of it.
        mTempCache.dispose();
        mTempCache = null;    
    }

    
    
    private void invalidate() {
        invalidate ((Rect) null);
    }

    private void invalidate (Rect rect) {
        synchronized (mPendingDirtyRegion) {
            // The pending region holds document coordinates: paint clips with it after the view
            // transform is on the canvas, and invalidateScreen maps canvas rects through the
            // document transform before adding them.
            if (rect == null) {
                // A null rect marks everything dirty by using the int range that a region holds
                // (MAX_VALUE itself ends a region's runs, and a rect reaching it is empty).
                mPendingDirtyRegion.set(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2,
                        Integer.MAX_VALUE / 2);
            } else {
                mPendingDirtyRegion.union(rect);
            }

            if (mCallback != null) {
                // The callback gets the bounds of everything still pending, not just this rect,
                // and runs while the region's lock is held.
                Rect rt = mPendingDirtyRegion.getBounds();
                RectF rectf = new RectF(rt);
                Log.print("refresh", "FullCache invalidate rectf = " + rectf.toString());
                mCallback.onInvalidate(rectf);
            }
        }
    }

    /**
     * Unlike invalidate, this adds to the pending region without notifying the callback; it runs
     * inside draw, where updateBitmap paints the region right after.
     */
    private void invalidateScreen(Region dirtyRegion) {
        RectF rectF = new RectF();
        Rect rect = new Rect();
        Matrix matrix = new Matrix();
        mTransfrom.getDocTransform(matrix);
        RegionIterator it = new RegionIterator(dirtyRegion);
        synchronized (mPendingDirtyRegion) {
            // Each rectangle of the region is mapped separately and rounded outward, so the union
            // can cover slightly more than the exact mapped area.
            while (it.next(rect)) {
                rectF.set(rect);
                matrix.mapRect(rectF);
                rectF.roundOut(rect);
                mPendingDirtyRegion.op(rect, Region.Op.UNION);
            }
        }
    }

    /**
     * Discards any clip or matrix from the previous use and saves again, so callers get a canvas
     * in the bitmap's own pixel coordinates; the save left open by paint is undone here on the
     * next call.
     */
    private Canvas getCacheCanvas() {
        Canvas canvas = mCacheCanvas;
        canvas.restoreToCount(mTopSaveCount);
        mTopSaveCount = canvas.save();
        return canvas;
    }

    /**
     * 根据请求矩形移动缓冲矩形的位置。移动后能保留的旧内容被搬到新位置，
     * 新露出的区域标记为脏区域；无法搬移时整个缓冲标记为脏。
     *
     * @return 缓冲能容纳请求矩形时返回 true, 否则返回 false
     */
    private boolean calcCacheRect() {
        Log.print("test", "calcCacheRect() mWidth = " + mWidth + ",mHeight = " + mHeight+ ", mRequestRect = " + mRequestRect.toString());
        // ww and hh are half the slack between window and request; e.g. a 1000 px window and a 600
        // px request give ww = 200, and a request wider than the window makes it negative.
        int ww = (mWidth - mRequestRect.width()) / 2;
        int hh = (mHeight - mRequestRect.height()) / 2;

        if (ww < 0 || hh < 0)
            return false;

        int left = mLeft;
        int top = mTop;
        // The window moves only when the request sticks out, leaving ww beyond the far edge: with
        // mLeft 0, width 1000 and a request 900..1500, left = 1500 - 1000 + 200 = 700, so the
        // window spans 700..1700; the leftward case clamps at 0, the rightward at mTotalWidth.
        if (left > mRequestRect.left) {
            left = Math.max (0, mRequestRect.left - ww);
        } else if (left + mWidth < mRequestRect.right) {
            left = Math.min (mTotalWidth, mRequestRect.right - mWidth + ww);
        }

        if (top > mRequestRect.top) {
            top = Math.max (0, mRequestRect.top - hh);
        } else if (top + mHeight < mRequestRect.bottom) {
            top = Math.min (mTotalHeight, mRequestRect.bottom - mHeight + hh);
        }

        boolean needInvalidate = true;
        if (top != mTop || left != mLeft) {
            // mIntersectRect ends up as the overlap of the new and old windows, in canvas
            // coordinates.
            mIntersectRect.set(left, top, left + mWidth, top + mHeight);
            if (mIntersectRect
                    .intersect(mLeft, mTop, mLeft + mWidth, mTop + mHeight)) {
                Canvas canvas = mTempCache.prepareTempBitmap(mWidth, mHeight);
                if (canvas != null) {
                    canvas.save();
                    // Translating by old origin minus new origin puts each old pixel at its place
                    // in the new window; with old left 0 and new left 700, the pixel at x = 700
                    // lands at 0.
                    canvas.translate(mLeft - left, mTop
                            - top);
                    canvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
                    canvas.restore();
    
                    Canvas cacheCanvas = getCacheCanvas();
                    // The clip limits the copy back to the part that came from the old bitmap,
                    // 0..300 in that example; pixels outside it stay stale but lie in the dirty
                    // region below, which paint clears before redrawing.
                    cacheCanvas.clipRect(mLeft - left, mTop
                            - top, mLeft - left + mWidth, mTop
                            - top + mHeight);
    
                    cacheCanvas.drawBitmap(mTempCache.getTempBitmap(), 0, 0,
                            mPaint);
                    
                    // The newly exposed area is the new window minus the overlap, still in canvas
                    // coordinates; invalidateScreen converts it to document coordinates.
                    Region dirtyRegion = new Region(left, top, left + mWidth, top
                            + mHeight);    
                    dirtyRegion.op(mIntersectRect, Region.Op.DIFFERENCE);
                    invalidateScreen(dirtyRegion);
                    needInvalidate = false;
                }
            }            

            // Without an overlap or a scratch canvas, nothing is kept and the whole cache is
            // repainted.
            if (needInvalidate) {
                invalidate();
            }

            mLeft = left;
            mTop = top;
        }

        // True whenever the window can hold the request, whether or not it moved.
        return true;
    }

    /**
     * 更新缓冲并重绘脏区域. 缓冲能容纳请求矩形时返回 true，否则返回 false
     */
    private boolean updateBitmap() {
        if (!calcCacheRect())
            return false;

        // Fetched again so the clip left by calcCacheRect is dropped before repainting.
        Canvas cacheCanvas = getCacheCanvas();

        Matrix matrix = new Matrix();
        mTransfrom.getViewTransform(matrix);
        // The matrix maps document coordinates to the canvas and then shifts by the window origin;
        // e.g. content shown at canvas (900, 50) with the window at (700, 0) lands at bitmap pixel
        // (200, 50).
        matrix.postTranslate(-mLeft, -mTop);
        cacheCanvas.concat(matrix);
        paint(cacheCanvas);

        return true;
    }

    private void paint(Canvas canvas) {
        Path dirtyRegionBoundaryPath = new Path();
        // The region is read and emptied under the lock, so invalidations arriving while the
        // callback draws stay pending for the next pass.
        synchronized (mPendingDirtyRegion) {
            dirtyRegionBoundaryPath = mPendingDirtyRegion.getBoundaryPath();
            Log.print("test", " bound = " + mPendingDirtyRegion.getBounds());
            mPendingDirtyRegion.setEmpty();
        }
        // With nothing dirty, the cache is left as is and draw blits it unchanged.
        if (!dirtyRegionBoundaryPath.isEmpty()) {
            canvas.save();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            canvas.clipPath(dirtyRegionBoundaryPath);
            Log.print("clear", "FullCache clear");
            // Clearing to transparent inside the clip removes stale pixels, since the callback
            // draws over whatever is already there.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mCallback.onDraw(canvas);
            
        }
    }

    @Override
    public void setViewport(Rect contentRect) {
        // setCanvasSize later resets right and bottom to the window size, keeping this origin.
        mViewport.set(contentRect);
    }

    /**
     * Also the lock object; every read and write of it happens inside synchronized blocks on it.
     */
    private final Region mPendingDirtyRegion = new Region();
    private Bitmap mCacheBitmap;
    /**
     * Save count of the untransformed, unclipped state that getCacheCanvas and clear return to.
     */
    private int mTopSaveCount;
    private Canvas mCacheCanvas;
    /**
     * Window origin in the coordinates of the canvas passed to draw.
     */
    private int mLeft;
    private int mTop;
    /**
     * Window and bitmap size: zero until setCanvasSize, capped at mMaxSize, reset to zero when
     * allocation fails.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Last size passed to setCanvasSize, uncapped.
     */
    private int mTotalWidth;
    private int mTotalHeight;
    
    private final Rect mRequestRect = new Rect();
    private final Rect mViewport = new Rect(0, 0,
    		DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT);
    private final Rect mIntersectRect = new Rect();
    private final Paint mPaint = new Paint();
    
    private TempCache mTempCache;
    
    private static final int DEFAULT_CANVAS_WIDTH = 768;
    private static final int DEFAULT_CANVAS_HEIGHT = 1024;
}
