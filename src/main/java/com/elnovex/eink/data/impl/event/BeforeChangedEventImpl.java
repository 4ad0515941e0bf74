/*
 * An event sent before children of a composite node change, carrying that parent and the affected
 * node sequence. The event type can be supplied by the caller.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.event.BeforeChangedEvent;
import com.elnovex.eink.data.impl.ArrayNodeSequence;

public class BeforeChangedEventImpl extends AbstractEvent implements BeforeChangedEvent
{
    private CompositeGraphicsNode mParent;
    private NodeSequence mChangingNodes;

    public BeforeChangedEventImpl(GraphicsNode child){
        // Wraps the single child in a one-element sequence and takes the parent from the child
        // itself.
        this(child.getParent(), new ArrayNodeSequence(child));
    }

    public BeforeChangedEventImpl(CompositeGraphicsNode parent, NodeSequence children){
        // Uses a fixed event type 3 when the caller supplies none.
        this(parent, children, (short) 3);
    }

    public BeforeChangedEventImpl(CompositeGraphicsNode parent, NodeSequence children, short event_type){
        super(event_type);
        mParent = parent;
        mChangingNodes = children;
    }

    /**
     * 返回该节点的父节点.
     */
    @Override
    public CompositeGraphicsNode getParent() {
        return mParent;
    }

    /**
     * 返回改变的节点
     */
    @Override
    public NodeSequence getChangingNodes() {
        return mChangingNodes;
    }
}
