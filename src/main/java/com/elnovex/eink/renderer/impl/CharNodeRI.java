/*
 * Renders one character of a text layout. measure sizes the node's text with the inherited
 * InkPaint, and a layout parent reads that size through Layoutable and places the character with
 * layout. setData or a paint change marks the character for remeasuring, and prepareDraw performs
 * it. measure marks the bounds dirty and layout marks the transform dirty, so getBounds and
 * getTransform rebuild their cached values lazily. primitivePaint draws an optional background
 * rectangle, then the text. Attribute changes ask a LayoutGraphicNodeRenderer parent to lay out
 * again.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.WordBackground;

/**
 * 字符的绘制类
 * 
 */
public class CharNodeRI extends GraphicsNodeRI implements Layoutable {

    /**
     * -1 means not yet measured. measure replaces it with the text's width and height, or with 0
     * when the text is null.
     */
    private float mDesireWidth = -1;
    private float mDesireHeight = -1;
    private float mLeft;
    private float mTop;
    private RectF mBound;
    private Matrix mMatrix;
    private boolean mIsNeedMeasure;
    
    /**
     * Color set through setValue, used only when the node has no WordBackground attribute.
     */
    private Integer mBackground = null;
    
    CharNodeRI(GraphicsNode node) {
        super(node);
    }
    
    @Override 
    public void setData(GraphicsNode data) {
        super.setData(data);
        mIsNeedMeasure = true;
    }
    
    @Override
    public void prepareDraw() {
        // A new inherited paint can change the text size, so it is measured again too.
        if (mIsNeedMeasure || (mDirtyFlags & DIRTY_PAINT) != 0) {
            measure();
            mIsNeedMeasure = false;
        }
    }
    
    @Override
    protected void onGraphicsNodeAttributeChange(GraphicsNode changeNode) {
        super.onGraphicsNodeAttributeChange(changeNode);
        GraphicsNodeRenderer parentRenderer = getParent();
        if (parentRenderer instanceof LayoutGraphicNodeRenderer) {
            ((LayoutGraphicNodeRenderer)parentRenderer).requsetLayout();
        }
    }
    
    @Override
    public RectF getBounds() {
        prepareDraw();
        // 0x1000000: bounds dirty flag
        if ((mDirtyFlags & 0x1000000) != 0) {
            // The bounds start at the origin with the measured size, and the position is carried
            // by the transform. For example, a 12 by 20 character laid out at (30,40) has bounds
            // (0,0,12,20) drawn at (30,40).
            RectF rect = new RectF();
            rect.set(0, 0, mDesireWidth, mDesireHeight);
            mBound = rect;
            mDirtyFlags &= ~0x1000000;
        }
        return mBound;
    }
    
    @Override
    protected Matrix getTransform() {
        // 0x8000000: transform dirty flag
        if ((mDirtyFlags & 0x8000000) != 0) {
            Matrix tmpMatrix = null;
            Matrix matrix = super.getTransform();
            if (matrix != null) {
                tmpMatrix = new Matrix(matrix);
            } else {
                tmpMatrix = new Matrix();
            }
            // postTranslate adds the layout offset after the parent transform, so a point that the
            // parent maps to (5,5) ends up at (5 + mLeft, 5 + mTop).
            tmpMatrix.postTranslate(mLeft, mTop);
            mMatrix = tmpMatrix;
            mDirtyFlags &= ~0x8000000;
        }
        return mMatrix;
    }
    
    @Override
    protected void primitivePaint(Canvas canvas, InkPaint paint) {
        // The WordBackground attribute takes precedence over the color set through setValue.
        Integer background = getBackground();
        if (background == null) {
            background = mBackground;
        }
        if (background != null) {
            RectF bgRectF = getBounds();
            Paint tmpPaint = new Paint();
            tmpPaint.setColor(background);
            canvas.drawRect(bgRectF, tmpPaint);
        }
        CharNode node = (CharNode)getData();
        String text = node.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        float textHeight = paint.getTextHeight();
        // The baseline sits textHeight times (1 - textSpacingBottom) below the top of the bounds.
        // For example, height 20 and spacing bottom 0.2 put it 16 below the top.
        float drawHeight = textHeight * (1 - paint.getTextSpacingBottom());
        canvas.drawText(text, mBound.left, mBound.top + drawHeight, paint);
    }
    
    protected Integer getBackground() {
        WordBackground bg = getAttribute(WordBackground.class);
        return (bg == null) ? null : bg.getValue();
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
    public void layout(float left, float top) {
        // Only stores the position and invalidates the transform. The measured size and the bounds
        // are left unchanged.
        mLeft = left;
        mTop = top;
        invalidateTransform();
    }

    @Override
    public void measure() {
        // getInkPaint supplies the inherited text size. An empty string measures to width 0 but
        // still takes the full text height.
        InkPaint paint = getInkPaint();
        CharNode node = (CharNode)getData();
        String text = node.getText();
        if (text != null) {
            mDesireWidth = paint.measureText(text);
            mDesireHeight = paint.getTextHeight();
        } else {
            mDesireWidth = 0;
            mDesireHeight = 0;
        }
        // Sets the bounds dirty flag together with 0x2000000, so the cached bounds are rebuilt
        // from the new size.
        mDirtyFlags |= 0x1000000 | 0x2000000;
    }
    
    @Override
    public void setValue(Integer value) {
        // Stores the fallback background color; passing null removes it.
        mBackground = value;
    }
}
