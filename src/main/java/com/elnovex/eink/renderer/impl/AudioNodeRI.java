/*
 * Renders audio nodes without drawing anything itself and only supplies geometry. The bounds have
 * the size of the node's LayoutRectF attribute placed at the origin. The transform moves that
 * origin to the layout rectangle's top-left corner. Both values are cached and rebuilt only while
 * their flags in mDirtyFlags are set, and setValue ignores its value.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.LayoutRectF;

public class AudioNodeRI extends GraphicsNodeRI {

    private RectF mBounds;
    private Matrix mMatrix;

    public AudioNodeRI(GraphicsNode node) {

        super(node);
    }

    @Override
    public AudioNode getData() {

        return (AudioNode) super.getData();
    }

    @Override
    protected RectF getBounds() {

        // 0x1000000: bounds dirty flag
        if ((mDirtyFlags & 0x1000000) != 0) {
            // Without data or a layout attribute the bounds become null; otherwise the existing
            // RectF is reused. Example: layout (10,20,110,70) gives bounds (0,0,100,50).
            if (getData() != null) {
                RectF rect = getLayoutBounds();
                if (rect == null) {
                    mBounds = null;
                } else {
                    if (mBounds == null) {
                        mBounds = new RectF(0, 0, rect.width(), rect.height());
                    } else {
                        mBounds.set(0, 0, rect.width(), rect.height());
                    }
                }
            } else {
                mBounds = null;
            }
            mDirtyFlags &= ~0x1000000;
        }

        return mBounds;
    }

    @Override
    protected void primitivePaint(Canvas canvas, InkPaint paint) {

    }

    @Override
    protected Matrix getTransform() {

        // 0x8000000: transform dirty flag
        if ((mDirtyFlags & 0x8000000) != 0) {
            // The parent transform is copied so that its Matrix is not changed. preTranslate
            // applies the layout offset before the parent transform, so with layout left 10 and
            // top 20 the local point (0,0) lands where the parent maps (10,20).
            Matrix tmpMatrix = null;
            RectF rect = getLayoutBounds();
            Matrix matrix = super.getTransform();
            if (matrix != null) {
                tmpMatrix = new Matrix(matrix);
            } else {
                tmpMatrix = new Matrix();
            }
            if(rect != null){
            tmpMatrix.preTranslate(rect.left, rect.top);
            }
            mMatrix = tmpMatrix;
            mDirtyFlags &= ~0x8000000;
        }
        return mMatrix;
    }

    protected RectF getLayoutBounds() {

        LayoutRectF rectF = getAttribute(LayoutRectF.class);

        return (rectF == null) ? null : rectF.getValue();
    }

    @Override
    public void setValue(Integer value) {

    }

}
