package com.elnovex.eink;

import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.util.Disposable;

/**
 * See RootGraphicsNode, InkRenderer, InkBuilder
 */
public interface InkEditor extends Disposable {
    /**
     * 设置墨迹数据
     * @param graphics
     */
    void setInkData(RootGraphicsNode graphics);
    /**
     * 获取墨迹数据
     * @return 墨迹
     */
    RootGraphicsNode getInkData();
    /**
     * 获取渲染器
     * @return 渲染器
     */
    InkRenderer getInkRenderer();
    /**
     * 获取墨迹构建器
     * @return 墨迹构建器
     */
    InkBuilder newInkBuilder();
    /**
     * 新建 RootGraphicsNode
     * @return RootGraphicsNode
     */
    RootGraphicsNode newRootGraphicsNode();
}
