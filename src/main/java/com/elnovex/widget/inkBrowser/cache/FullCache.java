/*
 * Keeps an off-screen bitmap of the ink tree, at most 1024 pixels on each side, placed at
 * mLeft/mTop over a larger total canvas. Invalidations gather document-space rectangles in a
 * locked dirty region and ask the callback to repaint. On draw, if the clip leaves the bitmap
 * window, the window is moved to cover it: overlapping pixels are copied through a temporary
 * bitmap and only the newly exposed strips are marked dirty. Then only the dirty region is cleared
 * and repainted. A clip larger than the bitmap is painted straight to the screen canvas.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.Log;

import com.elnovex.util.TempCache;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public class FullCache extends AbstractCache {

    private static final String TAG = "Cache";
    /**
     * Upper bound in pixels for each side of the cache bitmap.
     */
    private static final int MAX_CACHE_SIZE = 1024;

    public FullCache() {
        // SRC copies pixels including transparency, so shifted content replaces the old pixels
        // rather than blending over them.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mTempCache = TempCache.getTempCache();
    }

    public void onTransformChanged() {
        invalidate();
    }

    public void setViewport(Rect r) {
        mViewport.set(r);
    }

    public void setCanvasSize(int w, int h) {
        mTempCache.resetFlag();
        // The bitmap only grows; a smaller or empty size keeps the current one. For example, from
        // 800x600 a 700x900 request grows the bitmap to 800x900.
        if ((w <= mWidth && h <= mHeight) || (w < 1 || h < 1)) {
            return;
        }
        mWidth = Math.max(mWidth, w);
        mHeight = Math.max(mHeight, h);

        // We need not create big bitmap
        if (mWidth > MAX_CACHE_SIZE) mWidth = MAX_CACHE_SIZE;
        if (mHeight > MAX_CACHE_SIZE) mHeight = MAX_CACHE_SIZE;
        // Reallocate only when the clamped size differs from the existing bitmap.
        if (mCacheBitmap != null && (mCacheBitmap.getWidth() != mWidth || mCacheBitmap.getHeight() != mHeight)) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
            mCacheCanvas = null;
        }
        // The total size keeps the unclamped request and caps where CalcCacheRect may move the
        // window.
        mTotalWidth = w;
        mTotalHeight = h;

        if (mCacheBitmap == null) {
            try {
                mCacheBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError oome) {
                // With a zero size, CalcCacheRect rejects any non-empty request, so draw paints
                // the tree directly.
                mWidth = 0;
                mHeight = 0;
            }
        }

        if (mCacheBitmap != null) {
            if (mCacheCanvas == null) {
                mCacheCanvas = new Canvas(mCacheBitmap);
                // This save point marks a clean canvas state that getCacheCanvas returns to.
                mTopSaveCount = mCacheCanvas.save();
            } else {
                // The bitmap is reused: reset the canvas state, then wipe its stale pixels.
                getCacheCanvas();
                clearCanvas();
            }

            // The bitmap must be repainted in full after it is allocated or cleared.
            invalidate();
        }
    }

    private void clearCanvas() {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clear cache bitmap
        mCacheCanvas.drawPaint(p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void invalidate(RectF rectF) {
        if (rectF == null) {
            invalidate();
        } else {
            Rect rect2 = new Rect();
            // roundOut widens fractional edges outward, so partly covered pixels are also
            // repainted; for example, 1.2..3.5 becomes 1..4.
            rectF.roundOut(rect2);
            invalidate(rect2);
        }
    }

    public void invalidate(GraphicsNode node) {
        // Node-level invalidation is not handled by this cache.
    }

    @Override
    public void draw(Canvas canvas) {
        if (mData == null || !mData.isReady()) {
            return;
        }

        canvas.getClipBounds(mRequestRect);
        // On overlap, mRequestRect becomes the visible part of the viewport in screen pixels.
        if (!mRequestRect.intersect(mViewport)) 
            return;
        
        if (updateBitmap()) {
            // The bitmap's top-left corner sits at mLeft, mTop in screen space.
            canvas.drawBitmap(mCacheBitmap, mLeft, mTop, mDrawPaint);
        } else {
            // cache update failed, paint the tree directly
            canvas.save();
            canvas.concat(mRendererImpl.getDoc2ScreenTransform());
            mData.getGVTTree().paint(canvas);
            canvas.restore();
        }
    }
    
    public Bitmap exportBitmap(Rect rect) { 
        // Brings the dirty area up to date first; rect is in bitmap pixels.
        updateBitmap(); // Update full cache bitmap. 
        
        if (rect != null) {
            return Bitmap.createBitmap(mCacheBitmap, rect.left, rect.top, rect.width(), rect.height());
        } else {
            return Bitmap.createBitmap(mCacheBitmap); 
        }
    }
    
    public void dispose() {
        mCacheCanvas = null;
        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
        mTempCache.dispose();
        mTempCache = null;
    }

    /** Invalidate entire cache bitmap */
    private void invalidate() {
        invalidate((Rect)null);
    }

    private void invalidate(Rect doc) {
        synchronized (mPendingDirtyRegion) {
            if (doc == null) {
                // A region over half the int range each way marks every pixel dirty; the
                // platform's Region drops one whose width or height does not fit in an int.
                mPendingDirtyRegion.set(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2,
                    Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            } else {
                mPendingDirtyRegion.union(doc);
            }
        }
        // Tells the owner which part of the screen to repaint: all of it, or the area in view.
        RectF screen = new RectF(doc == null ? mViewport : doc);
        if (doc != null) {
            mRendererImpl.getDoc2ScreenTransform().mapRect(screen);
        }
        refresh(screen);
    }

    /**
     * Maps each screen rectangle of the region into document space and adds it to the dirty
     * region, rounding outward so edge pixels are not missed.
     */
    private void invalidateScreen(Region screen) {
        RectF regionRectF = new RectF();
        Rect regionRect = new Rect();
        final Matrix screen2DocTransform = mRendererImpl.getScreen2DocTransform();
        final RegionIterator regionIterator = new RegionIterator(screen);

        synchronized (mPendingDirtyRegion) {
            while (regionIterator.next(regionRect)) {
                regionRectF.set(regionRect);

                screen2DocTransform.mapRect(regionRectF);
                regionRectF.roundOut(regionRect);
                mPendingDirtyRegion.op(regionRect, Region.Op.UNION);
            }
        }
    }

    private Canvas getCacheCanvas() {
        Canvas canvas = mCacheCanvas;
        // Restoring to the clean point and saving again gives each caller a canvas without the
        // previous clip or matrix, while the save stack stays one level deep.
        canvas.restoreToCount(mTopSaveCount);
        mTopSaveCount = canvas.save();
        return canvas;
    }

    /**
     * Moves the bitmap window to cover mRequestRect, and returns false when the request is wider
     * or taller than the bitmap. If the request spills past an edge, the window is centred on it.
     * For example, with width 1024, a request 200..600 and mLeft 300, offsetX is 312 and newLeft
     * is max(0, 200-312) = 0.
     */
    private boolean CalcCacheRect() {
        int offsetX = (mWidth - mRequestRect.width()) / 2;
        int offsetY = (mHeight - mRequestRect.height()) / 2;
        if (offsetX < 0 || offsetY < 0) {
            return false;
        }
        
        int newLeft = mLeft;
        int newRight = mLeft + mWidth;
        if (mLeft > mRequestRect.left) {
            newLeft = Math.max(0, (mRequestRect.left - offsetX));
        } else if (newRight < mRequestRect.right) {
            // Spilling right: the request's right edge ends up offsetX short of the window's right
            // edge, capped by the total width.
            newLeft = Math.min(mTotalWidth, (mRequestRect.right - mWidth + offsetX));
        }

        int newTop = mTop;
        int newBottom = mTop + mHeight;
        if (mTop > mRequestRect.top) {
            newTop = Math.max(0, (mRequestRect.top - offsetY));
        } else if (newBottom < mRequestRect.bottom) {
            newTop = Math.min(mTotalHeight, (mRequestRect.bottom - mHeight + offsetY));
        }

        if (newLeft != mLeft || newTop != mTop) {
            // The overlap of the new and old windows is the content that can be kept.
            mIntersectRect.set(newLeft, newTop, newLeft + mWidth, newTop + mHeight);
            boolean intersects = false;
            if (intersects = mIntersectRect.intersect(mLeft, mTop, mLeft + mWidth, mTop + mHeight)) {
                Log.v("Cache", "copy " + mIntersectRect + " to (" + (mLeft - newLeft) + ", "
                        + (mTop - newTop) + ")");
                Canvas canvas = mTempCache.prepareTempBitmap(mWidth, mHeight);
                if (canvas != null) {
                    canvas.save();
                    // Shifts the old pixels by the window move; for example, mLeft 300 and newLeft
                    // 0 shift them 300 pixels right.
                    canvas.translate((mLeft - newLeft), (mTop - newTop)); 
                    canvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
                    canvas.restore();

                    canvas = getCacheCanvas();
                    // Copies back only where shifted old content landed; the exposed strips are
                    // handled through the dirty region.
                    canvas.clipRect(mLeft - newLeft, mTop - newTop, mLeft - newLeft + mWidth, 
                            mTop - newTop + mHeight);
                    canvas.drawBitmap(mTempCache.getTempBitmap(), 0, 0, mPaint);

                    // The newly exposed area is the new window minus the overlap, in screen
                    // coordinates.
                    Region screen = new Region(newLeft, newTop, newLeft + mWidth, newTop + mHeight);
                    screen.op(mIntersectRect, Region.Op.DIFFERENCE);
                    invalidateScreen(screen); // The clean rectangle need not update
                } else 
                    intersects = false;
            } 
            if (!intersects) {
                // With no overlap, or no temporary bitmap, the whole window is repainted.
                invalidate();
            }

            mLeft = newLeft;
            mTop = newTop;
        }
        
        return true;
    }

    private Matrix mTmpMatrix = new Matrix();

    private boolean updateBitmap() {
        if (!CalcCacheRect()) 
            return false;

        Canvas cache = getCacheCanvas();

        mTmpMatrix.set(mRendererImpl.getDoc2ScreenTransform());
        // Shifting the document-to-screen transform by the window origin maps document coordinates
        // straight to bitmap pixels.
        mTmpMatrix.postTranslate(-mLeft, -mTop);
        cache.setMatrix(mTmpMatrix);

        paint(cache);

        return true;
    }
    
    /**
     * The dirty region is taken and emptied under its lock, so invalidations that arrive during
     * painting are kept for the next pass. Only pixels inside it are cleared and redrawn, and the
     * canvas matrix maps its document-space outline to bitmap pixels.
     */
    private void paint(Canvas canvas) {
        Path path = new Path();
        synchronized (mPendingDirtyRegion) {
            path = mPendingDirtyRegion.getBoundaryPath();
            mPendingDirtyRegion.setEmpty();
        }

        if (!path.isEmpty()) {
            canvas.save();
            canvas.clipPath(path);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mData.getGVTTree().paint(canvas);
            canvas.restore();
        }
    }

    /**
     * Document-space area awaiting repaint; every access locks on this object.
     */
    private Region mPendingDirtyRegion = new Region();
    private Bitmap mCacheBitmap;
    private int mTopSaveCount;
    private Canvas mCacheCanvas;
    /**
     * Screen position of the bitmap's left edge; mTop is its top edge.
     */
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;
    /**
     * Unclamped canvas size from the latest growth in setCanvasSize.
     */
    private int mTotalWidth;
    private int mTotalHeight;
    private Rect mRequestRect = new Rect();
    private Rect mViewport = new Rect();
    private Rect mIntersectRect = new Rect();
    private Paint mPaint = new Paint();
    private Paint mDrawPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG
            | Paint.ANTI_ALIAS_FLAG);
    private TempCache mTempCache;

}
