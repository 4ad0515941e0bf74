/*
 * Hosts one child view and shows it through mMatrix, which is the view transform concatenated with
 * the element transform. drawChild concatenates mMatrix onto the canvas, invalidateChildInParent
 * maps child dirty rectangles through it, and dispatchTouchEvent maps touches back through its
 * inverse. The setters copy their Matrix, so later changes to a caller's Matrix take effect only
 * after the setter is called again. The child that accepted ACTION_DOWN gets every later event
 * until ACTION_UP or ACTION_CANCEL. The child sits at its LayoutParams x and y with its measured
 * size.
 */
package com.elnovex.widget.inkEditor.shapes;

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

/**
 * You should only use this view as a root.
 *
 */
public class ScaleLayout extends ViewGroup {

    /**
     * mMatrix is view × element, so a point gets the element transform first and the view
     * transform second; mInvertMatrix maps screen points back to the space the child is laid out
     * in.
     */
    private Matrix mViewMatrix = new Matrix();
    private Matrix mElementMatrix = new Matrix();
    private Matrix mMatrix = new Matrix();
    private Matrix mInvertMatrix = new Matrix();
    /**
     * The child that accepted the current gesture's ACTION_DOWN, or null.
     */
    private View mMotionTarget;

    /**
     * Scratch storage reused by every touch and invalidation instead of being allocated per call.
     */
    private float[] mTempPoint = new float[2];
    private RectF mTempRectF = new RectF();

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewTransform(Matrix matrix) {
        // Equal matrices skip the recompute. If mMatrix cannot be inverted, invert returns false
        // and leaves mInvertMatrix as it was.
        if (!mViewMatrix.equals(matrix)) {
            mViewMatrix.set(matrix);
            mMatrix.setConcat(matrix, mElementMatrix);
            mMatrix.invert(mInvertMatrix);
        }
    }

    private static final Matrix IDENTITY_MATRIX = new Matrix();

    public void setElementTransform(Matrix matrix) {
        if (matrix == null)
            matrix = IDENTITY_MATRIX;

        if (!mElementMatrix.equals(matrix)) {
            mElementMatrix.set(matrix);
            mMatrix.setConcat(mViewMatrix, matrix);
            mMatrix.invert(mInvertMatrix);
        }
    }

    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        RectF dirtyInScreen = mTempRectF;
        dirtyInScreen.set(dirty);
        // location holds the child's offset. It is added before mapping so the whole rectangle
        // goes through mMatrix in this layout's space, then reset to 0 so the parent call does not
        // offset it again.
        dirtyInScreen.offset(location[0], location[1]);
        mMatrix.mapRect(dirtyInScreen);
        dirtyInScreen.roundOut(dirty);
        location[1] = 0;
        location[0] = 0;

        return super.invalidateChildInParent(location, dirty);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        float[] point = mTempPoint;
        point[0] = ev.getX();
        point[1] = ev.getY();
        // Maps screen coordinates into untransformed layout space. For example, with a view
        // transform scaling by 2, a touch at (100, 40) becomes (50, 20).
        mInvertMatrix.mapPoints(point);
        float xF = point[0];
        float yF = point[1];
        if (action == MotionEvent.ACTION_DOWN) {
            if (mMotionTarget != null) {
                // this is weird, we got a pen down, but we thought it was
                // already down!
                // XXX: We should probably send an ACTION_UP to the current
                // target.
                mMotionTarget = null;
            }

            // Only the first child is ever hit-tested; the layout assumes a single child, and
            // without one the event is not taken.
            View child = getChildAt(0);
            if (child == null) return false;
            float xc = xF - child.getLeft();
            float yc = yF - child.getTop();
            if (xc >= 0 && yc >= 0 && xc < child.getWidth() && yc < child.getHeight()) {
                // The event is changed in place to child-local coordinates.
                ev.setLocation(xc, yc);
                if (child.dispatchTouchEvent(ev)) {
                    mMotionTarget = child;
                    return true;
                }
            }
        }
        // After ACTION_DOWN, events reach the remembered target even if they fall outside its
        // rectangle.
        View target = mMotionTarget;
        if (target == null) {
            // We don't have any target, this means we pass.
            return false;

        }

        final boolean isUpOrCancel = (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL);

        if (isUpOrCancel) {
            // Cleared before dispatch, so the final event still reaches the target and the next
            // gesture starts fresh.
            mMotionTarget = null;
        }

        float xc = xF - target.getLeft();
        float yc = yF - target.getTop();

        ev.setLocation(xc, yc);
        boolean ret = target.dispatchTouchEvent(ev);

        return ret;
    }

    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int saveCount = canvas.save();

        // Concatenated onto the current canvas matrix, so any transform from the parent still
        // applies.
        canvas.concat(mMatrix);

        boolean result = super.drawChild(canvas, child, drawingTime);

        canvas.restoreToCount(saveCount);

        return result;

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int maxWidth = 0;

        // Measure all children.

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The size is based on the suggested minimum size only.
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSize lets an EXACTLY spec, such as a fixed or match_parent size, override the
        // minimum.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View child = getChildAt(0);
        // Only the first child is laid out; the l, t, r and b arguments are not used.
        if (child == null || child.getVisibility() == GONE) return;
        // The cast relies on checkLayoutParams accepting only ScaleLayout.LayoutParams.
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childLeft = lp.x;
        int childTop = lp.y;
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Top-left position of the child within this layout, in pixels; it is 0 unless set through
         * the four-argument constructor.
         */
        public int x;
        public int y;

        public LayoutParams(int w, int h, int x, int y) {
            super(w, h);
            this.x = x;
            this.y = y;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * Copies width and height only; x and y stay 0.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
