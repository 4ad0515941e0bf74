package com.elnovex.eink.data.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.NodeSequence;

/**
 * 数据变化之前的事件.
 */
public interface BeforeChangedEvent extends Event {
    /** 返回将要变化的节点的父节点 */
    CompositeGraphicsNode getParent();

    /** 返回将要变化的节点 */
    NodeSequence getChangingNodes();
}
