/*
 * Keeps four ordered lists of Drawables, one per layer, and paints them bottom to top onto a given
 * canvas, while forwarding child-view and invalidation calls to the owning InkView. Each drawable
 * added gets the InkView as its callback, so its own invalidateSelf repaints the widget, and
 * removal detaches it again.
 */
package com.elnovex.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 对应于InkView中的可绘制的背景，内部含有若干图层
 */
public class InkCanvas {
    private InkView mWidget;
    private RectF mTmpRectF = new RectF();
    
    /**
     * Array order is paint order, and each value is also an index into mPaintListeners, whose
     * length comes from this array; a new layer needs an entry here, a constant below and a list
     * created in the constructor.
     */
    protected static int[] gLayers = {
        /* 0 */0,
        /* 1 */1,
        /* 2 */2,
        /* 3 */3,
    };
    
    public static final int BOTTOM_LAYER = 0;
    public static final int SELECTION_LAYER = 1;
    public static final int DRAW_LAYER = 2;
    public static final int TOP_LAYER = 3;
    
    public Matrix mInvertMatrix; // 逆向变换矩阵

    public Matrix mViewMatrix; // 视图变换矩阵

    private ArrayList<Drawable>[] mPaintListeners;

    public InkCanvas(InkView widget) {
        mInvertMatrix = new Matrix();
        mViewMatrix = new Matrix();

        mWidget = widget;
        mPaintListeners = new ArrayList[gLayers.length];
        mPaintListeners[BOTTOM_LAYER] = new ArrayList<Drawable>();
        mPaintListeners[SELECTION_LAYER] = new ArrayList<Drawable>();
        mPaintListeners[DRAW_LAYER] = new ArrayList<Drawable>();
        mPaintListeners[TOP_LAYER] = new ArrayList<Drawable>();
    }

    /**
     * 获得这个画布所属的InkView
     * 
     * @return 这个画布所属的InkView
     */
    public InkView getInkView() {
        return mWidget;
    }

    /**
     * Also removes every child view of the widget, not only the layered drawables.
     */
    public void clear() {
        mPaintListeners[BOTTOM_LAYER].clear();
        mPaintListeners[SELECTION_LAYER].clear();
        mPaintListeners[DRAW_LAYER].clear();
        mPaintListeners[TOP_LAYER].clear();
        mWidget.removeAllViews();
    }
    
    public void dispose() {
        mWidget = null;
    }

    /**
     * Layer 0 is drawn first and TOP_LAYER last, so later layers cover earlier ones; within a
     * layer, drawables added earlier end up underneath.
     */
    public void paintComponent(Canvas g) {
        for(int layer : gLayers) {
            for (Drawable child : mPaintListeners[layer]) {
                child.draw(g);
            }
        }
    }
    
     public boolean needPaint() {
           for(int layer : gLayers) {
                if(mPaintListeners[layer].size() > 0) {
                    return true;
                }
            }
            return false;
    }

    /**
     * 向系统添加一个View
     * 
     * @param view
     *            要添加的View
     */
    public void addView(View view, RectF bounds) {
        // round rounds each edge to the nearest integer, e.g. bounds (10.4, 20.6, 110.4, 70.2)
        // become (10, 21, 110, 70), giving a 100 by 49 child placed with left margin 10 and top
        // margin 21.
        Rect rect = new Rect();
        bounds.round(rect);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                rect.width(), rect.height(), Gravity.LEFT | Gravity.TOP);
        params.leftMargin = rect.left;
        params.topMargin = rect.top;

        mWidget.addView(view, params);
    }

    /**
     * 向系统添加一个View
     * 
     * @param view
     *            要添加的View
     */
    public void addView(View view) {
        mWidget.addView(view);
    }

    /**
     * 从系统中移除一个View
     * 
     * @param view
     *            要移除的View
     */
    public void removeView(View view) {
        mWidget.removeView(view);
    }

    /**
     * 向某个图层上添加一个可绘制元素
     * 
     * @param layerIndex
     *            可绘制元素要添加到的索引
     * @param drawable
     *            要添加的可绘制元素
     */
    public void addDrawable(int layerIndex, Drawable drawable) {
        if (drawable == null)
            return;

            ArrayList<Drawable> aryList = mPaintListeners[layerIndex];
            // The contains check keeps a drawable at most once per layer, though the same drawable
            // may still be added to several layers.
            if (aryList != null && !aryList.contains(drawable)) {
                aryList.add(drawable);
                // The widget becomes the drawable's Drawable.Callback, so later invalidateSelf
                // calls on it reach the InkView.
                drawable.setCallback(mWidget);
            }
            drawable.invalidateSelf();
    }

    /**
     * 从所有的图层上移除一个可绘制元素
     * 
     * @param drawable
     *            要移除的Drawable
     */
    public void removeDrawable(Drawable drawable) {
        if (drawable == null)
            return;
        
        // Invalidating before the callback is cleared lets the area the drawable covered still be
        // repainted; afterwards invalidateSelf reaches nothing.
        drawable.invalidateSelf();
        drawable.setCallback(null);

        try{
            // Every layer is searched because one drawable may sit in several; addDrawable keeps
            // it at most once per layer, so one remove per list suffices.
            mPaintListeners[BOTTOM_LAYER].remove(drawable);
            mPaintListeners[SELECTION_LAYER].remove(drawable);
            mPaintListeners[DRAW_LAYER].remove(drawable);
            mPaintListeners[TOP_LAYER].remove(drawable);
        }catch(Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * 从某个图层上移除一个可绘制元素
     * 
     * @param layerIndex
     *            可绘制元素要从中移除的索引
     * @param drawable
     *            要移除的可绘制元素
     */
    public void removeDrawable(int layerIndex, Drawable drawable) {
        if (drawable == null)
            return;
        drawable.invalidateSelf();
        drawable.setCallback(null);

        try {
            mPaintListeners[layerIndex].remove(drawable);
        } catch (Exception eee) {
        }
    }

    /**
     * 使某个区域失效
     * 
     * @param left
     *            区域的左边界
     * @param top
     *            区域的上边界
     * @param right
     *            区域的右边界
     * @param bottom
     *            区域的下边界
     */
    public void invalidate(float left, float top, float right, float bottom) {
        mTmpRectF.set(left, top, right, bottom);
        invalidate(mTmpRectF);
    }

    /**
     * 使某个区域失效
     * 
     * @param rect
     *            区域的描述。为空则使画布整体失效
     */
    public void invalidate(RectF rect) {
        if (rect == null) {
            mWidget.invalidate();
        } else {
            Rect rect1 = new Rect();
            // roundOut floors left and top and ceils right and bottom, so the dirty Rect covers
            // every partly touched pixel, e.g. (1.2, 3.7, 5.1, 8.0) becomes (1, 3, 6, 8).
            rect.roundOut(rect1);
            mWidget.invalidate(rect1);
        }
    }
}
