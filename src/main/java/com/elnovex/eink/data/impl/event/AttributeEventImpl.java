/*
 * An event describing attribute changes, either on a single node (with its origin node) or on a
 * whole node sequence. Each constructor fills only its own fields and leaves the others null.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.event.AttributeEvent;

public class AttributeEventImpl extends AbstractEvent implements AttributeEvent {
    private GraphicsNode mChangeNode;
    private Object[] mChangeAttributes;
    private GraphicsNode mOriginNode;
    private NodeSequence mChangeNodes;
    /**
     * The change subtype, kept apart from the event type passed to the superclass.
     */
    final short mChanged;

    public AttributeEventImpl(short changed, GraphicsNode changeNode, GraphicsNode originNode, Object[] changeAttris) {
        // The single-node form uses ATTRIBUTE_CHANGED as its type and leaves mChangeNodes null.
        super(ATTRIBUTE_CHANGED);
        mChangeNode = changeNode;
        mChangeAttributes = changeAttris;
        mOriginNode = originNode;
        mChanged = changed;
    }
    /**
     * 能已NodeSequence作为参数.
     */
    public AttributeEventImpl(short changed, NodeSequence changeNodes, Object[] changeAttris) {
        // The sequence form leaves mChangeNode and mOriginNode null, so callers must read
        // getChangingNodes instead.
        super((short) 5);
        mChangeNodes = changeNodes;
        mChangeAttributes = changeAttris;
        mChanged = changed;
    }

    @Override
    public short getChangedType() {
        return mChanged;
    }

    @Override
    public GraphicsNode getChangeNode() {
        return mChangeNode;
    }

    @Override
    public Object[] getChangeAttributes() {
        // The array is returned as stored, without copying, so changes to it are seen by every
        // holder.
        return mChangeAttributes;
    }

    @Override
    public GraphicsNode getOriginNode() {
        return mOriginNode;
    }

    @Override
    public NodeSequence getChangingNodes() {
        return mChangeNodes;
    }
}
