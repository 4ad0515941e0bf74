/*
 * Draws a recognised character string as one line of text, sized from the paint's text metrics.
 * setData marks a measure as pending, and prepareDraw then runs measure once, which stores the
 * width and height and marks the bounds and outline as stale. getBounds rebuilds a rectangle at
 * the origin from that size, and getOutline traces the same rectangle as a path. The position a
 * parent gives through layout is never stored in the bounds; it is appended to the inherited
 * transform as a translation.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.InkPaint;

//手写识别结果显示
public class HandwritingWordNodeRI extends CompositeGraphicsNodeRI implements Layoutable {
    
    /**
     * Sentinel until measure() runs; getBounds() builds a rectangle from these and measures
     * first when a measure is pending.
     */
    private float mDesireWidth = -1;
    private float mDesireHeight = -1;
    private boolean mIsNeedMeasure;
    private float mLeft;
    private float mTop;
    private Path mOutline;
    private Matrix mMatrix;
    private RectF mBound;
    
	HandwritingWordNodeRI (GraphicsNode graphicsNode) {
		super(graphicsNode);
	}
	
	@Override
    public void setData(GraphicsNode data) {
        super.setData(data);
        // New data may carry different text, so the next prepareDraw must measure again even if it
        // has already run.
        mIsNeedMeasure = true;
    }
	
	protected void onGraphicsNodeAttributeChange(GraphicsNode node) {
        super.onGraphicsNodeAttributeChange(node);
        // An attribute change can alter the measured size, so only a LayoutGraphicNodeRenderer
        // parent is asked to lay out again; other parents are left alone.
        GraphicsNodeRenderer parent = getParent();
        if(parent instanceof LayoutGraphicNodeRenderer) {
        	((LayoutGraphicNodeRenderer)parent).requsetLayout();
        }
    }
	
	public Path getOutline() {
        // The outline is rebuilt only while its stale bit is set, which measure sets; the Path is
        // reused through rewind, and it becomes null when there are no bounds.
        if ((mDirtyFlags & 0x2000000) != 0) {
            RectF rectF = getBounds();
            if (rectF != null) {
                if (mOutline == null) {
                    mOutline = new Path();
                } else {
                    mOutline.rewind();
                }
                mOutline.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CW);
            } else {
                mOutline = null;
            }
            mDirtyFlags &= ~0x2000000;
        }
        return mOutline;
    }

	@Override
	public void prepareDraw() {
		// Measuring once per data, paint or geometry change keeps repeated draws from calling
		// measureText each frame.
		if (mIsNeedMeasure || !mPrepared) {
			measure();
			mIsNeedMeasure = false;
			mPrepared = true;
		}
	}
	
	@Override
	public void layout(float left, float top) {
		mLeft = left;
		mTop = top;
		invalidateTransform();
	}

	@Override
    protected Matrix getTransform() { 
        // The inherited transform is copied, not changed, and the layout offset is applied after
        // it; for example, layout(10, 20) under an identity parent gives a plain translate(10,
        // 20).
        if ((mDirtyFlags & 0x8000000) != 0) { 
            Matrix matrix = null; 
            Matrix ori = super.getTransform(); 
            if (ori != null) { 
            	matrix = new Matrix(ori); 
            } else { 
            	matrix = new Matrix(); 
            } 
            matrix.postTranslate(mLeft, mTop); 
            mMatrix = matrix; 
            mDirtyFlags &= ~0x8000000; 
        } 
        return mMatrix; 
    }
	

	@Override
	protected void primitivePaint(Canvas canvas, InkPaint inkPaint) {
	    HandwritingTextNode handwritingTextNode = (HandwritingTextNode) getData();
        CharNode charNode = handwritingTextNode.getCharNode();
        String text = charNode.getText();
        // Null or empty text draws nothing.
        if (text == null || text.isEmpty()) {
            return;
        }
        // drawText places the baseline, so the baseline sits the text height less its bottom
        // spacing below the top; for example, height 40 with spacing 0.25 puts it 30 below
        // mBound.top.
        float height = inkPaint.getTextHeight()*(1 - inkPaint.getTextSpacingBottom());
        canvas.drawText(text, mBound.left, mBound.top + height, inkPaint);
	}

	@Override
	public RectF getBounds() {
		// Measuring here first means the rectangle is never built from the -1 sentinels.
		prepareDraw();
		if ((mDirtyFlags & 0x1000000) != 0) {
			RectF rectF = new RectF();
			// Bounds always start at the origin; placement comes only from getTransform.
			rectF.set(0, 0, mDesireWidth, mDesireHeight);
			mBound = rectF;
			mDirtyFlags &= ~0x1000000;
		} 
		return mBound;
	}
	
	@Override
	public float getDesiredWidth() {
		return mDesireWidth;
	}
	
	@Override
	public float getDesiredHeight() {
		return mDesireHeight;
	}

	@Override
	public void measure() {
		InkPaint inkPaint = getInkPaint();
		HandwritingTextNode handwritingTextNode = (HandwritingTextNode) getData();
        CharNode charNode = handwritingTextNode.getCharNode();
        String text = charNode.getText();
        // Null text measures as zero by zero; empty text still takes the paint's full text height.
        if (text == null) {
        	mDesireWidth = 0f;
        	mDesireHeight = 0f;
        } else {
        	mDesireWidth = inkPaint.measureText(text);
        	mDesireHeight = inkPaint.getTextHeight();
        }
        // Both bits are set so that the next getBounds and getOutline calls rebuild from the new
        // size.
        mDirtyFlags |= 0x1000000 | 0x2000000;
	}
}
