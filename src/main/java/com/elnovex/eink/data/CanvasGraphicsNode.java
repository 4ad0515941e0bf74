package com.elnovex.eink.data;

import android.graphics.RectF;

/**
 * 画布数据节点
 * 
 *
 */
public interface CanvasGraphicsNode extends CompositeGraphicsNode {
    /**
     * 画布数据节点中的矩形对象
     */
    RectF getViewBox();
    
    /**
     * 设置画布节点中的矩形
     * @param viewbox 画布节点中的矩形
     */
    void setViewBox(RectF viewbox);
    
    /**
     * 获取画布的宽度
     * @return 画布的宽度
     */
    float getCanvasWidth();
    
    /**
     * 获取画布的高度
     * @return 画布的高度
     */
    float getCanvasHeight();
    
    /**
     * 设置画布的尺寸
     */
    void setCanvasSize(float width, float height);
}
