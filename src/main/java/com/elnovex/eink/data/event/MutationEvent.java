/*
 * Reports one change to a composite's child list. It gives the children before and after, the
 * parent and, depending on the changed type, a reference node or a map from new index to moved
 * child.
 */
package com.elnovex.eink.data.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

import java.util.HashMap;

/**
 * 子节点变化事件; its changed type is 1 append, 2 insert, 3 remove, 4 replace or 5 move.
 */
public interface MutationEvent extends Event {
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
