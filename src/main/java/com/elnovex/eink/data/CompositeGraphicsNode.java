package com.elnovex.eink.data;

import java.util.ListIterator;

/**
 * 复合的数据对象（用于管理多个数据子对象）
 *
 */
public interface CompositeGraphicsNode extends GraphicsNode {
    /**
     * 返回复合数据节点的迭代器
     * @return 复合数据节点的迭代器
     */
    ListIterator<GraphicsNode> listIterator();
}
