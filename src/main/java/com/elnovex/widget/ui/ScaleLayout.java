/*
 * A view group that draws and hit-tests its first child through a matrix built by concatenating a
 * view transform with an element transform. Each of the two setters updates its own matrix,
 * rebuilds the combined matrix and caches its inverse, so the three always stay in step. Drawing
 * applies the combined matrix to the canvas, invalidation maps a child's dirty rectangle forward
 * through it, and touch points are mapped back through the inverse before being offered to the
 * child. Only child 0 is laid out, at the offset stored in its LayoutParams.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ScaleLayout extends ViewGroup {

    /**
     * Carries the child's offset in untransformed coordinates; the XML and copy constructors leave
     * mX and mY at 0.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int mX;
        public int mY;
        public LayoutParams(int w, int h, int x, int y) {
            super(w, h);
            mX = x;
            mY = y;
        }
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
        public LayoutParams(ViewGroup.LayoutParams src) {
            super(src);
        }
    }

    private Matrix mViewMatrix = new Matrix();
    private Matrix mElementMatrix = new Matrix();
    /**
     * setConcat(view, element) applies the element transform first and the view transform second:
     * element scale 2 and view translate (100, 0) send the point (10, 0) to (20, 0) and then to
     * (120, 0).
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Inverse of the combined matrix, used only to map touch points back into child coordinates.
     */
    private Matrix mInvertMatrix = new Matrix();

    /**
     * Child that accepted the current ACTION_DOWN; it receives every later event of that gesture
     * until UP or CANCEL.
     */
    private View mMotionTarget;
    /**
     * Scratch point and rect, reused on every event and invalidation to avoid allocating.
     */
    private float[] mTempPoint = new float[2];
    private RectF mTempRectF = new RectF();

    public void setViewTransform(Matrix m) {
        // Matrix.equals compares values, so an unchanged transform skips both the concatenation
        // and the inversion.
        if (!mViewMatrix.equals(m)) {
            mViewMatrix.set(m);
            mMatrix.setConcat(m, mElementMatrix);
            mMatrix.invert(mInvertMatrix);
        }
    }

    public void setElementTransform(Matrix m) {
        // A null argument is treated as the identity, so the combined matrix becomes the view
        // transform alone.
        if (m == null) {
            m = IDENTITY_MATRIX;
        }
        if (!mElementMatrix.equals(m)) {
            mElementMatrix.set(m);
            mMatrix.setConcat(mViewMatrix, m);
            mMatrix.invert(mInvertMatrix);
        }
    }

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        RectF rectF = mTempRectF;
        // The child's dirty rect is shifted by the offset into this view's space, mapped through
        // the combined matrix, and rounded outward: a mapped (1.2, 3.7, 5.5, 8.1) becomes (1, 3,
        // 6, 9).
        rectF.set(dirty);
        rectF.offset(location[0], location[1]);
        mMatrix.mapRect(rectF);
        rectF.roundOut(dirty);
        // Without zeroing, the superclass would apply the same offset a second time.
        location[0] = location[1] = 0;  // 偏移已计入dirty
        return super.invalidateChildInParent(location, dirty);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        final float[] positions = mTempPoint;
        positions[0] = ev.getX();
        positions[1] = ev.getY();
        // The touch point goes through the inverse matrix, so the child is hit-tested in its
        // untransformed layout coordinates.
        mInvertMatrix.mapPoints(positions);
        final float x = positions[0];
        final float y = positions[1];
        
        if (action == MotionEvent.ACTION_DOWN) {
            if (mMotionTarget != null) {
                // A new gesture drops any target left over from the last one.
                mMotionTarget = null;
            }

            View child = getChildAt(0);
            if (child == null) {
                return false;
            }
            final float tx = x - child.getLeft();
            final float ty = y - child.getTop();
            // Bounds are half-open: with left 10 and width 50, x 59.9 is inside and 60 is outside.
            if (tx >= 0 && ty >= 0 && tx < child.getWidth() && ty < child.getHeight()) {
                ev.setLocation(tx, ty);
                // The child becomes the gesture target only if it consumes the DOWN; otherwise the
                // null target below makes this return false.
                if (child.dispatchTouchEvent(ev)) {
                    mMotionTarget = child;
                    return true;
                }
            }
        }
        
        // Later events go to the captured target even when they fall outside its bounds.
        final View target = mMotionTarget;
        if (target == null) {
            return false;
        }

        boolean isUpOrCancel =
            action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_CANCEL;
        
        if (isUpOrCancel) {
            // Cleared before dispatch, yet the UP or CANCEL itself still reaches the target.
            mMotionTarget = null;
        }

        // 子视图还需要转换坐标系
        final float tx = x - target.getLeft();
        final float ty = y - target.getTop();
        ev.setLocation(tx, ty);
        return target.dispatchTouchEvent(ev);
    }

    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Saving and restoring keeps the matrix from leaking into any drawing done after this
        // child.
        final int saveCount = canvas.save();
        canvas.concat(mMatrix);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return more;
    }

    /**
     * Children are measured with the parent's specs, but this view's own size comes only from the
     * suggested minimums resolved against those specs: EXACTLY 300 gives 300, while AT_MOST 300 or
     * UNSPECIFIED with a minimum of 0 gives 0.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxw = 0, maxh = 0;
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        maxh = Math.max(maxh, getSuggestedMinimumHeight());
        maxw = Math.max(maxw, getSuggestedMinimumWidth());
        final int w = resolveSize(maxw, widthMeasureSpec);
        final int h = resolveSize(maxh, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds l, t, r and b are not used; the child's position comes only from mX and mY,
        // before the matrix is applied, and a GONE child is skipped.
        int left = 0, top = 0;
        // Lays out the first child, if any; checkLayoutParams makes its params this class's
        // LayoutParams.
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            left = lp.mX;
            top = lp.mY;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * Inflated children get this class's params, so the cast in onLayout holds.
     */
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Only ever read; mElementMatrix.set copies its values, so it is never changed.
     */
    private static final Matrix IDENTITY_MATRIX = new Matrix();
}
