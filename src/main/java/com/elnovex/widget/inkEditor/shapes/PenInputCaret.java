/*
 * Draws a dashed gray pen-input caret on the top layer of an InkCanvas. The caret is one or two
 * horizontal segments stored in canvas coordinates, and it wraps to the next row at the bounding
 * box. Callers set the bounding box and line height, then place the caret with a setPosition
 * overload. Each placement invalidates the old dirty area, rebuilds points and calls flushBounds,
 * which maps the segments into view space, invalidates them and updates the Drawable bounds. draw
 * applies mViewMatrix so the stored canvas points land in view space, and setVisible registers or
 * unregisters the caret as a top-layer paint listener.
 */
package com.elnovex.widget.inkEditor.shapes;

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
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

/**
 * 笔试光标
 *
 */
public class PenInputCaret extends Drawable {
    public static final float INPUT_CARET_WIDTH = 2f;
    private static final int INPUT_CARET_COLOR = Color.GRAY;
    private InkCanvas mInkCanvas;
    /**
     * Caret segment length in canvas units; setLineHeight resets it to twice the line height.
     */
    private float mCaretLength = 50;

    Paint mPaint;
    private float lineHeight = 20;
    /**
     * Padding added around the segments for the dirty area, and the tolerance passed to the Helper
     * comparisons of start and end.
     */
    private static final float TOLERATE = 3.1f;

    /**
     * Last invalidated area in view coordinates, kept so the next placement or setNullPostion can
     * repaint what the old caret covered.
     */
    private RectF dirtyBounds = new RectF();
    /**
     * Null when there is no caret. Two points make one segment. Four points make a segment on the
     * current row plus one that starts at bound.left on the next row.
     */
    private PointF[] points;
    private PointF tmpPointF = new PointF();
    /**
     * Working copies, so the two-point setPosition can map its input without changing the caller's
     * PointF objects.
     */
    private PointF mStart = new PointF();
    private PointF mEnd = new PointF();
    /**
     * Box in canvas coordinates: right ends a row, left starts the next row, and bottom hides
     * lower segments in draw.
     */
    private RectF bound = new RectF();

    public PenInputCaret(InkCanvas inkCanvas) {
        mInkCanvas = inkCanvas;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(INPUT_CARET_WIDTH);
        mPaint.setColor(INPUT_CARET_COLOR);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Drawables start visible, so this change reports true and takes the removePaintListener
        // branch of setVisible(boolean, boolean).
        setVisible(false);
        // Dash pattern of 10 on, 5 off, 5 on, 5 off, shifted by a phase of 1.
        mPaint.setPathEffect(new DashPathEffect(new float[]{10f, 5f, 5f, 5f}, 1));
    }

    public void setBoundingBox(float x, float y, float r, float b) {
        bound.set(x, y, r, b);
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        // This replaces any length set earlier by setCaretLength, so set the line height before a
        // custom caret length.
        setDefaultCaretLength();
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public PointF getEndPointF() {
        // The last point is the caret end in both the one- and two-segment forms; points must be
        // set, or this throws NullPointerException.
        mEnd.set(points[points.length - 1]);
        return mEnd;
    }

    public void setNullPostion() {
        if (points != null) {
            // Repaints where the caret was before dropping its points; draw then skips the caret.
            mInkCanvas.invalidate(dirtyBounds);
            dirtyBounds.setEmpty();
        }
        points = null;
    }

    /**
     * 设置假笔位置
     *
     * @param start
     * @param end
     * @param isView
     */
    public void setPosition(PointF start, PointF end, boolean isView) {
        if (Helper.larger(start.y, end.y, TOLERATE) || Helper.equals(start.y, end.y, TOLERATE) && Helper.larger(start.x, end.x, TOLERATE)) {
            // 结束点位于起始点之前时不做处理
            return;
        }
        mStart.set(start);
        mEnd.set(end);

        if (points != null) {
            // Repaints the old caret area; flushBounds later invalidates the new one.
            mInkCanvas.invalidate(dirtyBounds);
        }
        if (isView) {
            // mInvertMatrix maps view coordinates back to canvas coordinates, the space points are
            // kept in.
            Matrix matrix = mInkCanvas.mInvertMatrix;
            ShapeToolkit.mapPoint(mStart.x, mStart.y, matrix, mStart);
            ShapeToolkit.mapPoint(mEnd.x, mEnd.y, matrix, mEnd);
        }
        float rightBound = bound.right;
        // On the same row within TOLERATE, the caret is one segment clipped at the right bound.
        // Otherwise the first segment runs to the right bound and the second runs from bound.left
        // to the end on the end row.
        if (Helper.equals(mStart.y, mEnd.y, TOLERATE)) {
            points = new PointF[2];
            points[0] = new PointF();
            points[0].x = mStart.x;
            points[0].y = mStart.y;

            points[1] = new PointF();
            points[1].x = Math.min(mEnd.x, rightBound);
            points[1].y = mEnd.y;
        } else {
            points = new PointF[4];
            points[0] = new PointF();
            points[0].x = mStart.x;
            points[0].y = mStart.y;

            points[1] = new PointF();
            points[1].x = rightBound;
            points[1].y = mStart.y;

            points[2] = new PointF();
            points[2].x = bound.left;
            points[2].y = mEnd.y;

            points[3] = new PointF();
            points[3].x = mEnd.x;
            points[3].y = mEnd.y;
        }

        flushBounds();
    }

    /**
     * mInkCanvas中的笔试临时行，高度固定，宽度变化<br>
     * @param isView true表示视图坐标，需要转换到Canvas坐标系下
     */
    public void setPosition(float lineLeft, float lineBottom, boolean isView) {

        if (isView) {
            ShapeToolkit.mapPoint(lineLeft, lineBottom, mInkCanvas.mInvertMatrix, tmpPointF);
            lineLeft = tmpPointF.x;
            lineBottom = tmpPointF.y;
        }
        if (points != null) {
            mInkCanvas.invalidate(dirtyBounds);
        }
        float lineHight = getLineHeight();
        float caretWidth = getCaretLength();

        float rightBound = bound.right;

        // Example with lineHeight 20, caret length 40 and bound 0..300: lineLeft 265 gives right
        // 305. That overshoots by 5, which is not more than 10, so the last branch draws 265..300
        // on the same row.
        float right = lineLeft + caretWidth;
        // Once the left edge is within a third of a line height of the right bound, the caret
        // moves wholly to the next row, starting at bound.left. The second x is bound.left plus
        // caretWidth.
        if (lineLeft >= rightBound - lineHight / 3) {
            points = new PointF[2];
            // Moves down one line height in canvas units.
            lineBottom += lineHight;
            points[0] = new PointF(bound.left, lineBottom);
            points[1] = new PointF(bound.left + caretWidth, lineBottom);

        } else if (right - rightBound > lineHight / 2) {
            points = new PointF[4];
            points[0] = new PointF(lineLeft, lineBottom);
            points[1] = new PointF(rightBound, lineBottom);
            lineBottom += lineHight;
            points[2] = new PointF(bound.left, lineBottom);
            lineLeft = Math.max(lineHight / 2, right - rightBound);
            lineLeft = Math.min(lineLeft, caretWidth);
            points[3] = new PointF(bound.left + lineLeft, lineBottom);
        } else {
            points = new PointF[2];
            points[0] = new PointF(lineLeft, lineBottom);
            // A small overshoot is clipped at the right bound instead of wrapping.
            right = Math.min(right, rightBound);
            points[1] = new PointF(right, lineBottom);
        }
        flushBounds();
    }

    public void setPosition(PointF lineLeftBottom, boolean isView) {
        setPosition(lineLeftBottom.x, lineLeftBottom.y, isView);
    }

    public PointF getPoistion(boolean isView) {
        PointF pointF = new PointF();
        // Returns a new copy of the first point, so callers cannot move the caret through it;
        // points must be set.
        pointF.set(points[0]);
        if (isView) {
            Helper.transform(mInkCanvas.mViewMatrix, pointF, pointF);
        }
        return pointF;
    }

    public void setCaretLength(float length) {
        if (length != mCaretLength) {
            mCaretLength = length;
            if (points != null && points.length > 0) {
                // Re-runs placement from the current first point, which is already in canvas
                // coordinates, so wrapping and the end follow the new length.
                setPosition(points[0].x, points[0].y, false);
            }
        }
    }

    public void setDefaultCaretLength() {
        setCaretLength((getLineHeight()) * 2);
    }

    public float getCaretLength() {
        return mCaretLength;
    }

    public boolean inInputArea(PointF pointF) {
        float lineHeight = getLineHeight();
        // Each segment gets a hit box reaching 1.3 line heights above it and a quarter line height
        // below and past each end. With lineHeight 20 that is 26 above and 5 on the other sides.
        if (inArea(pointF, points[0].x - lineHeight / 4, points[0].y - lineHeight * 1.3f, points[1].x + lineHeight / 4, points[1].y + lineHeight / 4)) {
            return true;
        } else if (points.length == 4) {
            if (inArea(pointF, points[2].x - lineHeight / 4, points[2].y - lineHeight * 1.3f, points[3].x + lineHeight / 4, points[3].y + lineHeight / 4)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {

        if (isVisible() && points != null) {
            canvas.save();
            // canvas.getMatrix returns a copy, so it is extended with mViewMatrix and set back to
            // draw canvas-coordinate points in view space; save and restore undo this.
            Matrix matrix = canvas.getMatrix();
            matrix.preConcat(mInkCanvas.mViewMatrix);
            canvas.setMatrix(matrix);
            float bottomBound = bound.bottom;
            // Each segment is tested by its own y, and segments below bound.bottom are not drawn.
            if (bottomBound >= points[0].y) {
                canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, mPaint);
            }
            if (points.length == 4 && bottomBound >= points[2].y) {
                canvas.drawLine(points[2].x, points[2].y, points[3].x, points[3].y, mPaint);
            }
            canvas.restore();
        }
    }

    public boolean setVisible(boolean visible, boolean arg1) {
        boolean changed = super.setVisible(visible, arg1);
        // Listeners change only when visibility actually changed, so repeated calls do not add the
        // caret twice.
        if (changed) {
            if (visible) {
                mInkCanvas.addLayerPaintListener(InkCanvas.TOP_LAYER, this);
            } else {
                mInkCanvas.removePaintListener(InkCanvas.TOP_LAYER, this);
            }
        }
        return changed;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, true);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);

    }

    private void flushBounds() {

        // Pads the first segment by TOLERATE on every side, then unions in the second segment when
        // there is one.
        dirtyBounds.set(points[0].x - TOLERATE, points[0].y - TOLERATE, points[1].x + TOLERATE, points[1].y + TOLERATE);
        if (points.length == 4) {
            dirtyBounds.union(points[2].x - TOLERATE, points[2].y - TOLERATE, points[3].x + TOLERATE, points[3].y + TOLERATE);
        }
        // Converted to view coordinates; dirtyBounds stays in this space for the next placement's
        // invalidation.
        mInkCanvas.mViewMatrix.mapRect(dirtyBounds);
        mInkCanvas.invalidate(dirtyBounds);
        Rect bound = new Rect();
        // Rounded outward, so the integer Drawable bounds cover every partly covered pixel.
        dirtyBounds.roundOut(bound);
        super.setBounds(bound);

    }

    private static boolean inArea(PointF p, float x, float y, float x2, float y2) {
        // All four edges are inclusive.
        if (x <= p.x && p.x <= x2 && y <= p.y && p.y <= y2)
            return true;
        else
            return false;
    }
}
