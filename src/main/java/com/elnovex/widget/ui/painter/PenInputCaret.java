package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.util.Helper;
import com.elnovex.widget.InkCanvas;

/**
 * Dashed caret for pen input. It spans one line, or wraps onto a second line when it would pass
 * mBound.right. Points are kept in ink-canvas coordinates.
 */
public class PenInputCaret extends Drawable {

    public static final float INPUT_CARET_WIDTH = 2.0f;
    private static final int INPUT_CARET_COLOR = Color.GRAY;

    private static final float TOLERATE = 3.1f;

    /**
     * default caret length
     */
    private static final float DEFAULT_CARET_LENGTH = 50.0f;

    private static final float DEFAULT_LINE_HEIGHT = 20.0f;
    private InkCanvas mInkCanvas;
    private float mCaretLength = DEFAULT_CARET_LENGTH;
    private float mLineHeight = DEFAULT_LINE_HEIGHT;
    Paint mPaint;
    
    /**
     * Invalidate Rect.
     */
    private RectF mDirtyBounds = new RectF();

    private PointF[] mPoints;
    private PointF mTmpPointF = new PointF();
    private PointF mStart = new PointF();
    private PointF mEnd = new PointF();
    private RectF mBound = new RectF();
    
    public PenInputCaret(InkCanvas inkCanvas) {
        mInkCanvas = inkCanvas;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(INPUT_CARET_WIDTH);
        mPaint.setColor(INPUT_CARET_COLOR);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Hidden at first, so the caret is only registered on the canvas once shown.
        setVisible(false);
        // dash pattern: 10 on, 5 off, 5 on, 5 off, then repeat.
        mPaint.setPathEffect(new DashPathEffect(new float[]{ 10, 5, 5, 5 }, 1));
    }

    public void setBoundingBox(float l, float t, float r, float b) {
        mBound.set(l, t, r, b);
    }

    public RectF getBoundingBox() {
        return mBound;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        setDefaultCaretLength();
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public PointF getEndPointF() {
        // Throws if no position has been set yet.
        mEnd.set(mPoints[mPoints.length - 1]);
        return mEnd;
    }

    public void setNullPostion() {
        if(mPoints != null) {
            mInkCanvas.invalidate(mDirtyBounds);
            mDirtyBounds.setEmpty();
        }
        mPoints = null;
    }

    /**
     * Set Caret's position. <BR>
     * @param start the start point's position.
     * @param end end point's position.
     * @param isView Is position based on view's matrix.
     */
    public void setPosition(PointF start, PointF end, boolean isView) {

        //[Start End must be normal]
        if(Helper.larger(start.y, end.y, TOLERATE)
                || (Helper.equals(start.y, end.y, TOLERATE)
                        && Helper.larger(start.x, end.x, TOLERATE))){
            return;
        }

        mStart.set(start);
        mEnd.set(end);

        if (mPoints != null) {
            // Erase the old caret area before it is replaced.
            mInkCanvas.invalidate(mDirtyBounds);
        }

        if (isView) {
            Matrix matrix = mInkCanvas.mInvertMatrix;
            Helper.mapPoint(mStart.x, mStart.y, matrix, mStart);
            Helper.mapPoint(mEnd.x, mEnd.y, matrix, mEnd);
        }
        
        // [simple check]
        float right = mBound.right;
        // On one line the caret is clipped to the right edge. Otherwise it runs from start to the
        // right edge, then from the left edge to the end on the end line.
        if (Helper.equals(mStart.y, mEnd.y, TOLERATE)) {
            mPoints = new PointF[2];
            mPoints[0] = new PointF();
            mPoints[0].x = mStart.x;
            mPoints[0].y = mStart.y;
            mPoints[1] = new PointF();
            mPoints[1].x = Math.min(mEnd.x, right);
            mPoints[1].y = mEnd.y;
        } else {
            mPoints = new PointF[4];
            mPoints[0] = new PointF();
            mPoints[0].x = mStart.x;
            mPoints[0].y = mStart.y;
            mPoints[1] = new PointF();
            mPoints[1].x = right;
            mPoints[1].y = mStart.y;
            mPoints[2] = new PointF();
            mPoints[2].x = mBound.left;
            mPoints[2].y = mEnd.y;
            mPoints[3] = new PointF();
            mPoints[3].x = mEnd.x;
            mPoints[3].y = mEnd.y;
        }

        flushBounds();
    }
    
    /**
     * Set Caret's position. <BR>
     * Set the Caret's left bottom position.
     * @param x Caret's left x position.
     * @param y Caret's left y position.
     * @param isView Is position based on view's matrix.
     */
    public void setPosition(float x, float y, boolean isView) {
        if (isView) {
            Helper.mapPoint(x, y, mInkCanvas.mInvertMatrix, mTmpPointF);
            x = mTmpPointF.x;
            y = mTmpPointF.y;
        }
        
        if (mPoints != null) {
            mInkCanvas.invalidate(mDirtyBounds);
        }
        
        float height = getLineHeight();
        float caretLength = getCaretLength();
        float right = mBound.right;
        float end = x + caretLength;
        // Within a third of a line height of the right edge, the caret moves to the next line and
        // starts at the left edge. Its end x is the left edge plus the caret length.
        if (x >= right - height / 3) {
            mPoints = new PointF[2];
            y += height;
            mPoints[0] = new PointF(mBound.left, y);
            mPoints[1] = new PointF(mBound.left + caretLength, y);
        } else if (end - right > height / 2) {
            mPoints = new PointF[4];
            mPoints[0] = new PointF(x, y);
            mPoints[1] = new PointF(right, y);
            y += height;
            mPoints[2] = new PointF(mBound.left, y);
            x = Math.max(height / 2, end - right);
            x = Math.min(x, caretLength);
            mPoints[3] = new PointF(mBound.left + x, y);
        } else {
            mPoints = new PointF[2];
            mPoints[0] = new PointF(x, y);
            // Small overflows are clipped to the right edge instead of wrapped.
            end = Math.min(end, right);
            mPoints[1] = new PointF(end, y);
        }
        flushBounds();
    }

    /**
     * Set Caret's position. <BR>
     * Set the Caret's left bottom position.
     * @param pointf Caret's left bottom position
     * @param isView Is position based on view's matrix.
     */
    public void setPosition(PointF pointf, boolean isView) {
        setPosition(pointf.x, pointf.y, isView);
    }

    /**
     * Get the Caret's left bottom position point(based on ink-canvas matrix).
     */
    public PointF getPoistion(boolean isView) {
        PointF pointf = new PointF();
        // Throws when no position is set.
        pointf.set(mPoints[0]);
        if(isView) {
            Helper.transform(mInkCanvas.mViewMatrix, pointf, pointf);
        }
        return pointf;
    }

    /**
     * Set caret's length.
     * @param length caret's length.
     */
    public void setCaretLength(float length) {
        if(length != mCaretLength){
            mCaretLength = length;
            if (mPoints != null && mPoints.length > 0) {
                // Redraw from the current first point. After a wrap to the next line, that point
                // is already one line lower, so it moves again.
                setPosition(mPoints[0].x, mPoints[0].y, false);
            }
        }
    }

    /**
     * Reset caret's (default) length.
     */
    public void setDefaultCaretLength() {
        // Default length is two line heights; this is called whenever the line height changes.
        setCaretLength( 2 * getLineHeight());
    }

    /**
     * Get caret's length
     * @return caret's length
     */
    public float getCaretLength() {
        return mCaretLength;
    }

    /**
     * Check If the Point is in pen-input area.
     * @param p the point to be checked
     * @return true if the point is in the pen-input area
     */
    public boolean inInputArea(PointF p) {
        float height = getLineHeight();
        // The hit area reaches 1.3 line heights above each segment and a quarter height below and
        // to each side. Throws when no position is set.
        if(inArea(p, mPoints[0].x - height / 4, mPoints[0].y - 1.3f * height,
                mPoints[1].x + height / 4, mPoints[1].y + height / 4)){
            return true;
        }
        if(mPoints.length == 4){
            if(inArea(p, mPoints[2].x - height / 4, mPoints[2].y - 1.3f * height,
                    mPoints[3].x + height / 4, mPoints[3].y + height / 4)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {

        if(!isVisible() || mPoints == null) {
            return;
        }
        
        // check
        float bottom = mBound.bottom;
        // A segment below mBound.bottom is skipped.
        if(bottom >= mPoints[0].y){
            canvas.drawLine(mPoints[0].x, mPoints[0].y, mPoints[1].x, mPoints[1].y, mPaint);
        }
        
        if(mPoints.length == 4){
            if (bottom >= mPoints[2].y) {
                canvas.drawLine(mPoints[2].x, mPoints[2].y, mPoints[3].x, mPoints[3].y, mPaint);
            }
        }
    }
    
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean change = super.setVisible(visible, restart);
        if(change) {
            if(visible) {
                // Layer 3 is the canvas layer this caret is added to; it is added or removed only
                // when visibility really changes.
                mInkCanvas.addDrawable(InkCanvas.TOP_LAYER, this);
            } else {
                mInkCanvas.removeDrawable(InkCanvas.TOP_LAYER, this);
            }
        }
        return change;
    }
    public void setVisible(boolean visible) {
        setVisible(visible, true);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    /**
     * Calculate Dirty Bounds and set Bounds from dirty bounds.
     */
    private void flushBounds() {
        // Built from the segment ends padded by TOLERATE, then mapped to view space. The bounds
        // and the invalidated area cover the new caret.
        mDirtyBounds.set(mPoints[0].x - TOLERATE, mPoints[0].y - TOLERATE,
                mPoints[1].x + TOLERATE, mPoints[1].y + TOLERATE);
        if (mPoints.length == 4) {
            mDirtyBounds.union(mPoints[2].x - TOLERATE,mPoints[2].y - TOLERATE,
                    mPoints[3].x + TOLERATE, mPoints[3].y + TOLERATE);
        }
        mInkCanvas.mViewMatrix.mapRect(mDirtyBounds);
        mInkCanvas.invalidate(mDirtyBounds);
        Rect bounds = new Rect();
        mDirtyBounds.roundOut(bounds);
        super.setBounds(bounds);
    }

    private static boolean inArea(PointF p, float l, float t, float r, float b) {
        if (l <= p.x && p.x <= r && t <= p.y && p.y <= b) {
            return true;
        }
        return false;
    }
}
