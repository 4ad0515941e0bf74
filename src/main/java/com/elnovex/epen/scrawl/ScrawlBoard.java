/*
 * Keeps a list of finished stroke renderers and draws them, along with the live stroke handled by
 * the StrokeBoard superclass. Input runs from acceptEvent and onActionDown through the tracing
 * callbacks to onResult, which either stores the new stroke or, in eraser mode, removes stored
 * strokes whose outlines meet the eraser path. An optional listener steers each stroke through
 * bit-coded results. Stored strokes are kept untransformed while mMatrix maps them for display and
 * mInvMatrix maps input back. Optional bitmap caches, chosen by the cache flags and board size,
 * hold the committed strokes and the live stroke, and mNotCacheAll marks the full cache stale.
 */
package com.elnovex.epen.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.resource.Res;
import com.elnovex.util.Disposable;

import java.util.ArrayList;

public class ScrawlBoard extends StrokeBoard implements Scrawl {
    private static final String TAG = "ScrawlBoard";
    
    /**
     * List order is draw order; erasing walks it backwards so removing by index never shifts an
     * entry not yet visited.
     */
    private final ArrayList<StrokesRenderer> mAllStrokes = new ArrayList<StrokesRenderer>();
    /**
     * Zero-length array passed to toArray only as the element type.
     */
    private static final StrokesRenderer[] EMPTY_STROKES_ARRAY = new StrokesRenderer[0];
    
    /*
     * 默认笔迹的精确度、笔尖类型、颜色、宽度。
     */


    public static final float DEFAULT_PRECISION = 1f/4;
    public static final int DEFAULT_PEN_TIP = 0;
    public static final int DEFAULT_STROKE_COLOR = 0xff000000;
    public static final float DEFAULT_STROKE_WIDTH = 3f;
    public static final float DEFAULT_ERASER_WIDTH = 10f;
    
    private HandwritingEventListener mListener;
    /**
     * mCacheAll holds committed strokes drawn through the transform; mCacheStrokes is a layer for
     * the live stroke, copied out by dirty rect.
     */
    private Cache mCacheAll, mCacheStrokes;
    private int mBoardWidth = 0, mBoardHeight = 0;
    /**
     * True when mCacheAll no longer matches the list or transform; drawCacheAll repaints it and
     * resets the flag.
     */
    private boolean mNotCacheAll = false;
    private boolean mEditable = true;
    private int mContentMode = 0;
    /**
     * Set by addStrokes with a rect; while it and mMatrix are both set, the next stroke drawn
     * bakes the matrix into all stored strokes.
     */
    private RectF mCanvasRect;
    private boolean mDataChanged = false;
    private Matrix mMatrix;
    private final Matrix mInvMatrix = new Matrix();
    private int mPentip = DEFAULT_PEN_TIP;
    private float mPenWidth = DEFAULT_STROKE_WIDTH;
    private float mEraserWidth = DEFAULT_ERASER_WIDTH;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bit 0x1 is FALG_CACHE_ALL and bit 0x2 is FLAG_CACHE_STRIKES.
     */
    private int mCacheFlags;
    private final boolean mCanErase;
    /**
     * Chosen per stroke in onActionDown; decides whether tracing and onResult erase instead of
     * adding.
     */
    private boolean mOnErasing = false;
    
    public ScrawlBoard(boolean canErase, int cacheFlags) {
        setColor(DEFAULT_STROKE_COLOR);
        
        mCacheFlags = cacheFlags;
        mCanErase = canErase;
    }
    
    public final int getBoardWidth() {
        return mBoardWidth;
    }
    
    public final int getBoardHeight() {
        return mBoardHeight;
    }
    
    @Override
    public final float getStrokeWidth() {
        return mPenWidth;
    }
    
    @Override
    public final void setStrokeWidth(float width) {
        mPenWidth = width;
    }
    
    @Override
    public float getEraserWidth() {
        return mEraserWidth;
    }
    
    @Override
    public void setEraserWidth(float width) {
        mEraserWidth = width;
    }
    
    public final int getCurrentPentip() {
        return mPentip;
    }
    
    @Override
    public final void setPentip(int tip) {
        super.setPentip(tip);
        mPentip = tip;
    }
    
    @Override
    public final void setPentip(int tip, Bitmap brush) {
        super.setPentip(tip, brush);
        mPentip = tip;
    }
    
    /**
     * The comparison is by reference, so passing the same matrix object again after changing it
     * does nothing. A null matrix leaves mInvMatrix with the previous inverse, which readers only
     * use while mMatrix is set.
     */
    public final void setTransform(Matrix matrix) {
        if(mMatrix != matrix) {
            mMatrix = matrix;
            
            if(mMatrix != null)
                mMatrix.invert(mInvMatrix);
            
            mNotCacheAll = true;

            if(mCacheAll != null)
                mCacheAll.setTransform(mMatrix);
        }
    }
    
    public final Matrix getTransform() {
        return mMatrix;
    }
    
    public final boolean isEditable() {
        return mEditable;
    }
    
    /**
     * Turning editing off drops the live-stroke cache; checkStrokesCache only rebuilds it while
     * editable.
     */
    public final void setEditable(boolean editable) {
        this.mEditable = editable;
        
        if(!mEditable && mCacheStrokes != null) {
            mCacheStrokes.dispose();
            mCacheStrokes = null;
        }
    }
    
    public final boolean isDataChanged() {
        return mDataChanged;
    }
    
    public final void setDataChanged(boolean changed) {
        mDataChanged = changed;
    }
    
    public final int size() {
        return mAllStrokes.size();
    }
    
    public final RectF getCanvasRectF() {
        return mCanvasRect;
    }
    
    /**
     * Starts empty and unions each stroke's bounds, so with no strokes the result stays empty;
     * bounds are in stored, untransformed coordinates.
     */
    public RectF computeBounds(RectF outBounds, boolean canvasRect) {
        if(outBounds == null)
            outBounds = new RectF();
        else
            outBounds.setEmpty();
        
        RectF tmp = new RectF();
        
        for(StrokesRenderer r : mAllStrokes) {
        	outBounds.union(r.getBounds(tmp));
        }
        
        // 与画布矩形区域取交集
        if(canvasRect && mCanvasRect != null)
            outBounds.intersect(mCanvasRect);
        
        return outBounds;
    }
    
    @Override
    public final HandwritingEventListener getHandwritingEventListener() {
        return mListener;
    }
    
    @Override
    public final void setHandwritingEventListener(HandwritingEventListener listener) {
        mListener = listener;
    }
    
    public static Bitmap getDefaultHandPen(Context context) {
        return Res.getBitmap("/com/elnovex/epen/res", "brush.png");
    }
    
    @Override
    public StrokesRenderer[] getAllStrokes() {
    	return mAllStrokes.toArray(EMPTY_STROKES_ARRAY);
    }

    /**
     * Same union as computeBounds without the canvas clip, rounded outward to whole pixels into
     * outRect, which must be non-null.
     */
    public Rect getBounds(Rect outRect) {
        RectF tmp = new RectF();
        RectF total = new RectF();
        
        for(StrokesRenderer r : mAllStrokes) {
        	total.union(r.getBounds(tmp));
        }
        
        total.roundOut(outRect);
        return outRect;
    }

    /**
     * Without a full cache, strokes are drawn untransformed into a new bitmap sized to rect and
     * shifted by its corner; e.g. rect (10,20,110,70) gives a 100x50 bitmap where point (10,20)
     * lands at the origin.
     */
    public Bitmap exportBitmap(Rect rect) {
        if (mCacheAll != null) {
            // Copies straight from the full cache, so rect must lie inside the board size. The
            // cached pixels already carry the transform; a stale cache is redrawn first.
            drawCacheAll();
            return Bitmap.createBitmap(mCacheAll.mBitmap, rect.left, rect.top,
                    rect.width(), rect.height());
        }

        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        drawAllStrokes(canvas);
        
        return bitmap;
    }

    /**
     * The eraser path is mapped through the inverse matrix so it meets strokes in stored
     * coordinates. Its region is the path clipped to the path bounds, padded by one pixel right
     * and bottom because the int casts truncate. A stroke passing quickReject has its outline set
     * as a region clipped to the eraser, and op returns true when that intersection is non-empty,
     * which removes the stroke.
     */
    public void onErase(View v, Path ePath) {
        if (mAllStrokes.size() > 0) {
            Path p = ePath;
            // 转换坐标
            if (mMatrix != null) { // 处理内容适应的转换
            	p = new Path();
            	ePath.transform(mInvMatrix, p);
            }
            RectF bounds = new RectF();
            p.computeBounds(bounds, false);
            Region eraser = new Region();
            eraser.set((int) bounds.left, (int) bounds.top,
                            (int) bounds.right + 1, (int) bounds.bottom + 1);
            eraser.setPath(p, eraser);

            Region r = new Region(0, 0, mBoardWidth, mBoardHeight);
            boolean isRemoved = false;
            
            for(int i = mAllStrokes.size() - 1; i >= 0; --i) {
                StrokesRenderer item = mAllStrokes.get(i);
                item.getBounds(bounds);
                if (!eraser.quickReject((int) bounds.left, (int) bounds.top,
                        (int) bounds.right, (int) bounds.bottom)) {
                    r.setPath(item.getOutline(), eraser);
                    if (r.op(eraser, Region.Op.INTERSECT)) {
                        mAllStrokes.remove(i);
                        isRemoved = true;
                    }
                }
            }
            
            // Only a real removal marks the cache stale and the data changed, so a pass that hits
            // nothing causes no redraw.
            if (isRemoved) {
                mNotCacheAll = true;
                setDataChanged(true);
                v.invalidate();
            }
        }
    }

    /**
     * The cache canvas already carries the transform, so strokes are drawn in stored coordinates.
     */
    private void drawCacheAll() {
        if (mNotCacheAll && mCacheAll != null) {
            mCacheAll.clear();
            drawAllStrokes(mCacheAll.getCanvas());
            mNotCacheAll = false;
        }
    }
    
    private void drawAllStrokes(Canvas canvas) {
        for(StrokesRenderer item : mAllStrokes)
            item.draw(canvas, mPaint);
    }
    
    /**
     * With a full cache the bitmap is blitted, then the live stroke goes either into the stroke
     * cache, copying back only mDirtyAll, or straight onto the canvas. Without one, every stroke
     * is redrawn under the matrix on each call, and the live stroke is drawn after restore,
     * untransformed.
     */
    @Override
    public void draw(Canvas canvas) {
        if(mCacheAll != null) {
            
            if(mNotCacheAll)
                drawCacheAll();
            
            mCacheAll.draw(canvas, mPaint);
            
            if(mCacheStrokes != null) {
                super.draw(mCacheStrokes.getCanvas());
                mCacheStrokes.draw(canvas, mDirtyAll, mPaint);
            } else {
                super.draw(canvas);
            }
        } else {         
            if(mMatrix != null) {
                canvas.save();
                canvas.concat(mMatrix);
            }

            drawAllStrokes(canvas);

            if(mMatrix != null)
                canvas.restore();
            
            super.draw(canvas);
        }
    }
    
    @Override
    public final int stopCurrentStroke() {
        int result = 0;
        if(isDrawing()) {
            stopDrawing();
        }
        return result;
    }
    
    @Override
    public void clear() {
        stopCurrentStroke();
        mAllStrokes.clear();
        mNotCacheAll = true;
        super.clear();
    }
    
    @Override
    public void dispose() {
        clear();
        disposeCache();
    }
    
    @Override
    protected void onInvalidate(int left, int top, int right, int bottom) {

        if(mCacheStrokes != null) {
            mCacheStrokes.clearClip(left, top, right, bottom);

            if(mDirtyAll.left < 0) mDirtyAll.left = 0;
            if(mDirtyAll.top < 0) mDirtyAll.top = 0;

            if(mDirtyAll.right > mBoardWidth) mDirtyAll.right = mBoardWidth;
            if(mDirtyAll.bottom > mBoardHeight) mDirtyAll.bottom = mBoardHeight;
        }
    }
    
    @Override
    protected void onTracing(View v, MotionEvent e, StrokesFactory strokes) {
        
        if(mListener != null) {
            int result = onPenMove(e);
            
            if((result & ACTION_TRACE) == 0) {
                setTracing(false);
                return;
            } else if((result & ACTION_RETURN) != 0) {
                setTracing(false);
                stopDrawing();
                return;
            }
        }
        
        if(mOnErasing) 
            onErase(v, strokes.getOutlineInternal());
    }
    
    @Override
    protected void onResult(View v, StrokesFactory factory) {
        StrokesRenderer addedStrokes = null;

        if (mListener != null) {
        	addedStrokes = factory.getRenderer();
        	int result = onStrokeEnd(addedStrokes);
        	
            if ((result & ACTION_RETURN) != 0)
                return;
        }

        if (mOnErasing) {
            onErase(v, factory.getOutlineInternal());
        } else {
        	
        	addStrokes(v, addedStrokes != null ? addedStrokes : factory.getRenderer());
            
            // The stroke now lives in the list and full cache, so its separate layer is wiped.
            if (mCacheStrokes != null)
                mCacheStrokes.clear();
        }
    }
    
    /**
     * With a matrix and a pending canvas rect, the matrix is baked into all stored strokes and
     * dropped, so the new stroke, still in view coordinates, needs no mapping and a full
     * invalidate replaces the cache draw. With a matrix and no rect, the stroke is mapped by the
     * inverse into stored coordinates.
     */
    private void addStrokes(View v, StrokesRenderer addedStrokes) {
        
        boolean drawCache = true;

        if(mMatrix != null) {
            
            if(mCanvasRect != null) {
                applyTransform();
                mCanvasRect = null;
                v.invalidate();
                drawCache = false;
            } else {
                /* 转换笔迹坐标。 */
                addedStrokes.getData().transform(mInvMatrix);
            }
        }
        
        setDataChanged(true);
        mAllStrokes.add(addedStrokes);
        
        if(drawCache) {
            if(mCacheAll != null)
                addedStrokes.draw(mCacheAll.getCanvas(), mPaint);
            // The cache canvas applies the transform while drawing; only the stroke's bounds are
            // invalidated.
            invalidate(v, (addedStrokes.getBounds(new RectF())));
        }
    }

    /**
     * Listener result bits: the low nibble is an action (1 aborts, 3 asks for the eraser), and
     * 0x10 asks for tracing.
     */
    private static final int ACTION_TRACE = 0x10;
    private static final int ACTION_RETURN = 0x01;

    @Override
    protected boolean acceptEvent(MotionEvent event) {
        
        if(!mEditable)
            return false;
            
        int type = event.getToolType(0);
        
        if(type == MotionEvent.TOOL_TYPE_STYLUS || type == MotionEvent.TOOL_TYPE_ERASER) {
            return true;
        } else if(type == MotionEvent.TOOL_TYPE_FINGER) {
            if(mPentip == 2 || mPentip == 3) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    protected boolean onActionDown(View v, MotionEvent event) {
        int result = onStrokeStart(event);
        
        if(getAction(result) == ACTION_RETURN) {
            return false;
        }
        
        if(isEraser(result, event)) {
            setTracing(true);
            setHide(true);
            mOnErasing = true;
            super.setWidth(mEraserWidth);
            super.setPentip(0);
        } else {
            setHide(false);
            mOnErasing = false;
            checkStrokesCache();
            super.setPentip(mPentip);
            super.setWidth(mPenWidth);
            setTracing((result & ACTION_TRACE) != 0);
        }
        
        return super.onActionDown(v, event);
    }
    
    @Override
    protected boolean onActionMove(View v, MotionEvent event) {
        if(isTracing() && mListener != null) {
            if((onPenMove(event) & ACTION_TRACE) == 0) {
                setTracing(false);
            }
        }
        return super.onActionMove(v, event);
    }
    
    /**
     * Needs erasing enabled at construction; action 3 forces the eraser, action 0 defers to the
     * tool type, any other action means pen.
     */
    private boolean isEraser(int result, MotionEvent event) {
        if(mCanErase) {
            if(getAction(result) == 3) {
                return true;
            } else if(getAction(result) == 0 && event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Low four bits of a listener result.
     */
    private static int getAction(int result) {
        return result & 0x0000000f;
    }

    /**
     * With no listener each hook yields 0: no trace bit, no abort, and pen mode unless the tool is
     * an eraser.
     */
    protected int onStrokeStart(MotionEvent event) {
        return mListener == null ? 0 : mListener.onStrokeStart(event);
    }
    
    protected int onPenMove(MotionEvent event) {
        return mListener == null ? 0 : mListener.onPenMove(event);
    }
    
    protected int onStrokeEnd(StrokesRenderer strokes) {
        return mListener == null ? 0 : mListener.onStrokeEnd(strokes);
    }
    
    /**
     * Zeroing the size also keeps checkStrokesCache from building a cache until setSizeChanged
     * gets a positive size.
     */
    private void disposeCache() {
        if(mCacheStrokes != null) {
            mCacheStrokes.dispose();
            mCacheStrokes = null;
        }
        
        if(mCacheAll != null) {
            mCacheAll.dispose();
            mCacheAll = null;
        }
        
        mBoardWidth = 0;
        mBoardHeight = 0;
    }
    
    /**
     * The size is saved before disposeCache zeroes it, so caches are rebuilt for the new flags at
     * the same size.
     */
    public void setCacheFlags(int flags) {
        if(flags != mCacheFlags) {
            int w = mBoardWidth;
            int h = mBoardHeight;
            disposeCache();
            mCacheFlags = flags;
            setSizeChanged(w, h);
            mNotCacheAll = true;
        }
    }
    
    /**
     * Built on pen-down only when editable, when a full cache exists or the stroke flag is set,
     * and once the size is known. If allocation fails, both caches are released and the size is
     * zeroed, leaving direct drawing.
     */
    private void checkStrokesCache() {
        
        if(mEditable && ((mCacheAll != null) || (mCacheFlags & FLAG_CACHE_STRIKES) != 0) && 
                mCacheStrokes == null && mBoardHeight > 0 && mBoardWidth > 0) {
            mCacheStrokes = new Cache(mBoardWidth, mBoardHeight);
            
            if(!mCacheStrokes.isValid()) {
                disposeCache();
            }
        }
    }
    
    /**
     * Either flag alone creates the full cache, whenever the size changed or none exists. A failed
     * cache zeroes the size in disposeCache, and the assignments after the branch restore it. A
     * non-positive size drops all caches.
     */
    public void setSizeChanged(int width, int height) {
        
        if(width > 0 && height > 0) {
            if((mCacheFlags & (FALG_CACHE_ALL | FLAG_CACHE_STRIKES)) != 0 && 
                    (mBoardWidth != width || mBoardHeight != height || mCacheAll == null)) {
                mCacheAll = new Cache(width, height);
                
                if(mCacheAll.isValid()) {
                    mBoardHeight = height;
                    mBoardWidth = width;
                    
                    if(mMatrix != null) {
                        mCacheAll.setTransform(mMatrix);
                    }
                    mNotCacheAll = true;
                } else {
                    disposeCache();
                }
            }
            
            mBoardHeight = height;
            mBoardWidth = width;
        } else {
            disposeCache();
        }
    }

    @Override
    public void setContentMode(int mode) {
        if(mContentMode != mode) {
            
            if(mAllStrokes.size() > 0) {
                RectF cr = mCanvasRect;
                
                if(mCanvasRect == null)
                    cr = new RectF(0, 0, mBoardWidth, mBoardHeight);
                
                setTransform(ScrawlUtils.setContentMode(getAllStrokes(), 
                    cr, mBoardWidth, mBoardHeight, null, mode));
            }
            
            mContentMode = mode;
            mNotCacheAll = true;
        }
    }

    public final int getContentMode() {
        return mContentMode;
    }

    public final boolean isEmpty() {
        return mAllStrokes.isEmpty();
    }

    @Override
    public void addStrokes(StrokesRenderer[] strokes) {
        addStrokes(strokes, (RectF)null);
    }

    @Override
    public void addStrokes(StrokesRenderer[] strokes, RectF canvasRect) {
        boolean empty = isEmpty();
        
        addStrokes(strokes, 
                ScrawlUtils.setContentMode(strokes, canvasRect, 
                        mBoardWidth, mBoardHeight, null, mContentMode));
        
        if(mMatrix != null || empty) {
            mCanvasRect = canvasRect;
        }
    }
    
    /**
     * On an empty board, mode bit 0x1000 with a transform bakes it into the incoming strokes;
     * otherwise the transform becomes the display matrix. On a non-empty board incoming strokes
     * must reach stored coordinates: a pending rect bakes the current matrix into stored strokes
     * first; otherwise the transform is post-concatenated with the inverse, changing the caller's
     * matrix, or the inverse alone is used. An empty array sets the changed flag to false.
     */
    public void addStrokes(StrokesRenderer[] strokes, Matrix transform) {
        if(isEmpty()) {
            if((mContentMode & 0x1000) != 0 && transform != null) {
                ScrawlUtils.applyTransform(strokes, transform);
            } else {
                setTransform(transform);
            }
        } else {
            if(mMatrix != null) {
                if(mCanvasRect != null) {
                    applyTransform();
                } else if(transform != null) {
                    transform.postConcat(mInvMatrix);
                } else {
                    transform = mInvMatrix;
                }
            }
            
            if(transform != null) {
                ScrawlUtils.applyTransform(strokes, transform);
            }
        }
        
        mCanvasRect = null;
        
        for(StrokesRenderer r : strokes) {
            mAllStrokes.add(r);
        }
        
        mNotCacheAll = true;
        setDataChanged(strokes.length > 0);
    }
    
    /**
     * Rewrites each stored stroke through the matrix so stored and displayed coordinates agree,
     * then drops the matrix.
     */
    protected void applyTransform() {
        if(mMatrix != null) {
            for(StrokesRenderer r : mAllStrokes) {
                r.getData().transform(mMatrix);
            }
            setTransform(null);
            setDataChanged(true);
        }
    }
    
    private static final int FLAG_CACHE_STRIKES = 0x2;
    private static final int FALG_CACHE_ALL = 0x1;
    
    /**
     * A bitmap with its own canvas. If createBitmap throws, e.g. for a zero size, both fields stay
     * null and isValid reports false.
     */
    static class Cache implements Disposable {
        
        private Canvas mCanvas;
        private Bitmap mBitmap;
        
        private static final Paint CLEAR = new Paint();
        
        public Cache(int width, int height) {
            try {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                CLEAR.setStyle(Paint.Style.FILL);
                CLEAR.setColor(Color.TRANSPARENT);
            } catch (IllegalArgumentException e) {
                dispose();
            }
        }
        
        public final boolean isValid() {
            return mBitmap != null;
        }
        
        public final Bitmap getBitmap() {
            return mBitmap;
        }
        
        public final Canvas getCanvas() {
            return mCanvas;
        }
        
        public void setTransform(Matrix matrix) {
            if(mCanvas != null)
                mCanvas.setMatrix(matrix);
        }
        
        public void draw(Canvas canvas, Paint paint) {
            canvas.drawBitmap(mBitmap, 0, 0, paint);
        }
        
        /**
         * Copies the dirty rect to the same place, so cache and target share coordinates.
         */
        public void draw(Canvas canvas, Rect dirty, Paint paint) {
            canvas.drawBitmap(mBitmap, dirty, dirty, paint);
        }
        
        public void draw(StrokesRenderer strokes, Paint paint) {
            strokes.draw(mCanvas, paint);
        }
        
        /**
         * REPLACE sets the clip to exactly this rect and CLEAR zeroes the pixels inside it; the
         * clip stays on this canvas for later drawing.
         */
        public void clearClip(int left, int top, int right, int bottom) {
            if(mBitmap != null) {
                mCanvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }
        
        /**
         * CLEAR mode zeroes every pixel inside the canvas's current clip.
         */
        public void clear() {
            if(mBitmap != null) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        }

        public void clear(Rect  dirty) {
            if(mBitmap != null) {
                mCanvas.drawRect(dirty, CLEAR);
            }
        }
        
        public void clear(int left, int top, int right, int bottom) {
            if(mBitmap != null) {
                mCanvas.drawRect(left, top, right, bottom, CLEAR);
            }
        }

        public void clear(RectF  dirty) {
            if(mBitmap != null) {
                mCanvas.drawRect(dirty, CLEAR);
            }
        }

        @Override
        public void dispose() {
            mCanvas = null;
            
            if(mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }
}
