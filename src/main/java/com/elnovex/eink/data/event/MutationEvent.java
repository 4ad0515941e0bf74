package com.elnovex.eink.data.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

import java.util.HashMap;

/**
 * 子节点变化事件; its changed type is one of the constants below.
 */
public interface MutationEvent extends Event {
    short APPEND = 1;
    short INSERT = 2;
    short REMOVE = 3;
    short REPLACE = 4;
    short MOVE = 5;

    short getChangedType();

    NodeSequence getOldChildrenChanged();

    NodeSequence getNewChildrenChanged();

    /** 返回子节点发生变化的父节点 */
    CompositeGraphicsNode getParent();

    /** The child after which the new children were inserted, or null. */
    GraphicsNode getReferenceNode();

    /** The moved children by their new position. */
    HashMap<Integer, GraphicsNode> getHashNodes();
}
