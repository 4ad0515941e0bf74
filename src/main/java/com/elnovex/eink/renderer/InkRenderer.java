package com.elnovex.eink.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.Transform;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.util.Disposable;

import java.io.File;

/**
 * Draws a RootGraphicsNode tree into a cached page, sized by the doc size, cache size and
 * viewport.
 */
public interface InkRenderer extends Disposable, Transform {
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置InkData的数据对象接口
    * @param data 图形对象跟接口
    * 
    */
    void setInkData(RootGraphicsNode data);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置默认样式属性接口
    * @param attrs 默认样式属性
    * 
    */
    
    void setDefaultAttributes(Object[] attrs);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置页面缓存大小接口
    * @param cacheWidth 页面缓存宽
    * @param cacheHeight 页面缓存高
    * 
    */
    void setCacheSize(int cacheWidth, int cacheHeight);

    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置页面大小接口
    * @param docWidth 页面宽
    * @param docHeight 页面高度
    * 
    */
    void setDocSize(int docWidth, int docHeight);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置视图区域接口
    * @param viewport 视图区域
    * 
    */
    void setViewPort(Rect viewport);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置监听接口
    * @param lis 监听器
    * 
    */
    void setOnInvalidateListener(OnInvalidateListener lis);

    /**
    *<p><font color="blue">中文描述如下：</font><p>
    *  运行接口的所有InkRender的prepareDraw方法
    *
    */
    void prepareDraw();

    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 绘制InkData接口
    * @param canvas 画布
    * 
    */
    void draw(Canvas canvas);

    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置缓存适配器接口
    * @param cache 缓存适配器
    * 
    */
    void setCache(Cache cache);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 测量GraphicesNode数据节点的范围接口
    * @param root 数据节点
    * @param boundsOnly 只返回节点范围
    * 
    */
    RectF measure(GraphicsNode root, boolean boundsOnly);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 获取GraphicesNode节点的轮廓信息接口
    * @param graphicsNode  数据节点
    * @return path 路径
    */
    Path getOutline(GraphicsNode graphicsNode);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 获取选择框节点接口
    * @return 选择框

    */
    Selection getSelection();
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    *  创建一个根据GraphicesNode数据节点的绘制接口
    * @param node 数据点
    * @return 绘制对象
    *  
    */
    GraphicsNodeRenderer newGraphicsNodeRenderer(GraphicsNode node);

    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 获取根据GraphicesNode数据节点的绘制对象接口
    * @param node 数据点
    * @return 绘制对象
    * 
    */
    GraphicsNodeRenderer getGraphicsNodeRenderer(GraphicsNode node);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置指定属性接口
    * @param node 数据节点
    * @param sequence id 号
    * @param value  值
    * 
    */
    void setGraphicsNodeValue(GraphicsNode node, NodeSequence sequence, Integer value);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 设置节点可见接口
    * @param sequence id 号
    * @param value   值
    * 
    */
    void setGraphicsNodeVisible(NodeSequence sequence, Integer value);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 导出位图接口
    * @param bounds   区域
    * @return  导出的位图
    * 
    */
    Bitmap exportBitmap(Rect bounds);


    /**
     * Exports the bounds region like exportBitmap(Rect), with dx and dy as extra offsets.
     */
    Bitmap exportBitmap(Rect bounds, int dx, int dy);
    
    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 导出位图到文件接口
    * @param displayFrame  区域
    * @param mOutFile   文件
    * @return  是否成功导出
    * 
    */
    boolean exportBitmapToFile(Rect displayFrame, int mSelectChange, int mDisplayChange, 
    		File mOutFile);

    /**
    *<p><font color="blue">中文描述如下：</font><p>
    * 获取排版信息接口
    * @param node 数据节点
    * @return  排版信息接口
    * 
    */
    public LayoutInfo getLayoutInfo(TextBlockNode node);

    /**
     * Receives a newly dirtied region of the document to be redrawn.
     */
    void onInvalidate(RectF newDirtyRegion);
    
    /**
     * Sets the window bound that the renderer works within.
     */
    void setWindowBound(Rect mWindowBound);

    /**
     * Turns the page cache on or off.
     */
    void setCacheEnable(boolean enable);
    
    /**
     * Sets the screen density used when rendering.
     */
    void setScreenDensity(float f);
    
    /**
     * Sets the scale used by the draw transform during export.
     */
    void setExportDrawTransform(float exportScale);

    /**
     * Scales the view transform; with applyOnPenWidth false the view is left unchanged.
     */
    void scale(float sx, float sy, boolean applyOnPenWidth);
}
