/*
 * A mutation event recording the old and new child sequences, a change subtype, an optional
 * reference node and an optional map of nodes by integer key. The parent is not stored but read
 * back from the dispatch target.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.event.MutationEvent;

import java.util.HashMap;

public class MutationEventImpl extends AbstractEvent implements MutationEvent
{
    final NodeSequence mOldNodeSequence;
    final NodeSequence mNewNodeSequence;
    final short mChanged;
    final GraphicsNode mRefererNode;
    /**
     * Stays null for the two shorter constructors; the five-argument one stores its own copy, so
     * later changes to the caller's map are not seen.
     */
    final HashMap<Integer, GraphicsNode> mHashNodes;

    public MutationEventImpl(short changed, NodeSequence oldNodeSequence, NodeSequence newNodeSequence) {
        // Delegates with a null reference node.
        this(changed, oldNodeSequence, newNodeSequence, null);
    }

    public MutationEventImpl(short changed, NodeSequence oldNodeSequence, NodeSequence newNodeSequence, GraphicsNode referer) {
        super(MUTATION);
        mOldNodeSequence = oldNodeSequence;
        mNewNodeSequence= newNodeSequence;
        mChanged = changed;
        mRefererNode = referer;
        mHashNodes = null;
    }

    public MutationEventImpl(short changed, NodeSequence oldNodeSequence,
                             NodeSequence newNodeSequence, GraphicsNode referer,
                             HashMap<Integer, GraphicsNode> hashnodes) {
        super(MUTATION);
        mOldNodeSequence = oldNodeSequence;
        mNewNodeSequence= newNodeSequence;
        mChanged = changed;
        mRefererNode = referer;
        mHashNodes = new HashMap<Integer, GraphicsNode>(hashnodes);
    }

    @Override
    public short getChangedType() {
        return mChanged;
    }

    @Override
    public NodeSequence getOldChildrenChanged() {
        return mOldNodeSequence;
    }

    @Override
    public NodeSequence getNewChildrenChanged() {
        return mNewNodeSequence;
    }

    @Override
    public CompositeGraphicsNode getParent() {
        // Derived from the target, so this returns null until the event has been dispatched.
        return (CompositeGraphicsNode) getTarget();
    }

    @Override
    public GraphicsNode getReferenceNode() {
        return mRefererNode;
    }

    @Override
    public HashMap<Integer, GraphicsNode> getHashNodes() {
        return mHashNodes;
    }
}
