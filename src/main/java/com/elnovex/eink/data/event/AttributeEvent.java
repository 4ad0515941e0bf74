/*
 * Describes an attribute change for either one node or a sequence of nodes. A handler must
 * null-check both getChangeNode and getChangingNodes, since each is null in the other case.
 */
package com.elnovex.eink.data.event;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

/**
 * 属性变化事件; its changed type is 1 when attributes were set, 2 when they were removed.
 */
public interface AttributeEvent extends Event {
    short getChangedType();

    /** The node whose attributes changed, or null for a sequence. */
    GraphicsNode getChangeNode();

    Object[] getChangeAttributes();

    GraphicsNode getOriginNode();

    /** The nodes whose attributes changed, or null for a single node. */
    NodeSequence getChangingNodes();
}
