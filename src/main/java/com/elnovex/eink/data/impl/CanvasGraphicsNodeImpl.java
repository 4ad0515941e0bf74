/*
 * Holds a canvas node's optional view box and its canvas width and height, and passes true to the
 * FlattenableNode constructor.
 */
package com.elnovex.eink.data.impl;

import android.graphics.RectF;

import com.elnovex.eink.data.CanvasGraphicsNode;

public class CanvasGraphicsNodeImpl extends FlattenableNode implements CanvasGraphicsNode {
    protected RectF mViewBox;

    /**
     * Width and height stay 0 until setCanvasSize is called.
     */
    protected float mCanvasWidth = 0;
    protected float mCanvasHeight = 0;

    public CanvasGraphicsNodeImpl() {
        super(true);
    }

    @Override
	public RectF getViewBox() {
        return mViewBox;
    }

    @Override
	public void setViewBox(RectF viewBox) {
        // Setting the same reference or an equal rectangle changes nothing.
        if (viewBox == mViewBox || (viewBox != null && viewBox.equals(mViewBox))) {
            return;
        }
        if (viewBox == null) {
            mViewBox = null;
        }
        else {
            // The node keeps its own RectF and copies the values into it, so later changes to the
            // caller's rectangle do not reach the node.
            if (mViewBox == null) {
                mViewBox = new RectF();
            }
            mViewBox.set(viewBox);
        }
    }

    @Override
	public float getCanvasWidth() {
        return mCanvasWidth;
    }

    @Override
	public float getCanvasHeight() {
        return mCanvasHeight;
    }

    @Override
	public void setCanvasSize(float width, float height) {
        mCanvasWidth = width;
        mCanvasHeight = height;
    }
}
