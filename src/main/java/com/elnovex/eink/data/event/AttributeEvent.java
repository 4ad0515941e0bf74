package com.elnovex.eink.data.event;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

/**
 * 属性变化事件; its changed type is one of the constants below.
 */
public interface AttributeEvent extends Event {
    short SET = 1;
    short REMOVE = 2;

    short getChangedType();

    /** The node whose attributes changed, or null for a sequence. */
    GraphicsNode getChangeNode();

    Object[] getChangeAttributes();

    GraphicsNode getOriginNode();

    /** The nodes whose attributes changed, or null for a single node. */
    NodeSequence getChangingNodes();
}
