/*
 * Composite graphics node that keeps its children in a copy-on-write list and applies structural
 * edits to it. Each edit first dispatches a BeforeChangedEvent, then changes mChildren, then calls
 * the optional reset-dirty listener, and last dispatches a MutationEvent. append uses type code 1,
 * insert 2, delete 3, replace 4 and restoreOriginLocate 5. Root and online changes pass down the
 * tree, first to this node and then to each child. The two-sequence replace sorts nodes into
 * added, kept and removed, then runs append, replace and delete in that order.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.ChangeOnlineException;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.event.BeforeChangedEvent;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.MutationEvent;
import com.elnovex.eink.data.impl.event.AttributeEventImpl;
import com.elnovex.eink.data.impl.event.BeforeChangedEventImpl;
import com.elnovex.eink.data.impl.event.MutationEventImpl;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.CopyOnWriteArrayList;
import com.elnovex.eink.util.GraphicNodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CompositeGraphicsNodeImpl extends GraphicsNodeImpl implements CompositeGraphicsNode {

    /**
     * clone gives the copy its own list built from this one.
     */
    @SuppressWarnings("serial")
    protected CopyOnWriteArrayList<GraphicsNode> mChildren = new CopyOnWriteArrayList<GraphicsNode>();

    /**
     * Optional. When set, it is called after every change to mChildren made by the
     * event-dispatching edits, before the MutationEvent goes out.
     */
    private OnResetDirtyListener mResetDirtyListener;

    /**
     * Bulk add with no events and no listener call. Each element must be a GraphicsNodeImpl, or
     * the cast throws before any node is added.
     */
    public boolean addAll(Collection<? extends GraphicsNode> nodes) {
        for (Iterator<? extends GraphicsNode> itrator = nodes.iterator(); itrator.hasNext();) {
            final GraphicsNodeImpl child = (GraphicsNodeImpl)itrator.next();
            child.setParent(this);
        }
        return mChildren.addAll(nodes);
    }

    @Override
	public ListIterator<GraphicsNode> listIterator() {
        return mChildren.listIterator();
    }

    /**
     * Returns the live child list, so changes made through it skip all events.
     */
    List<GraphicsNode> getChildren() {
        return mChildren;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CompositeGraphicsNodeImpl clone() {
        final CompositeGraphicsNodeImpl result = (CompositeGraphicsNodeImpl)super.clone();
        // Replaces the list reference that super.clone copied, so the clone holds the result of
        // mChildren.clone() and not this node's list.
        result.mChildren = mChildren.clone();
        return result;
    }

    @Override
    protected void onRootChanged(RootGraphicsNode root) {
        // This node is updated first, then each child in list order, and each child recurses into
        // its own children.
        super.onRootChanged(root);
        for (ListIterator<GraphicsNode> iterator = listIterator(); iterator.hasNext();) {
            final GraphicsNodeImpl child = (GraphicsNodeImpl)iterator.next();
            child.onRootChanged(root);
        }
    }

    @Override
    protected void setOnline(boolean online) {
        super.setOnline(online);
        for (ListIterator<GraphicsNode> iterator = listIterator(); iterator.hasNext();) {
            final GraphicsNodeImpl child = (GraphicsNodeImpl)iterator.next();
            child.setOnline(online);
        }
    }

    /**
     * Depth-first flatten. A child that isRecursiveNode is searched in place of being added, so
     * only non-recursive nodes reach realNodes, in tree order.
     */
    protected void collectRealNodes(final List<GraphicsNode> realNodes) {
        final ListIterator<GraphicsNode> iterator = mChildren.listIterator();
        while (iterator.hasNext()) {
            final GraphicsNodeImpl child = (GraphicsNodeImpl)iterator.next();
            if (GraphicNodeUtil.isRecursiveNode(child)) {
                ((CompositeGraphicsNodeImpl)child).collectRealNodes(realNodes);
            }
            else {
                realNodes.add(child);
            }
        }
    }

    protected void collectTypeNodes(final List<GraphicsNode> nodes, Class<?> clazz) {
        collectTypeNodes(nodes, clazz, Integer.MAX_VALUE);
    }

    protected void collectTypeNodes(final List<GraphicsNode> nodes, Class<?> clazz, int max) {
        // Stops once size exceeds max, so the list can end with max + 1 entries. With max 2, the
        // search stops when the third match is added.
        if (nodes.size() > max) {
            return;
        }
        final ListIterator<GraphicsNode> iterator = mChildren.listIterator();
        while (iterator.hasNext()) {
            final GraphicsNodeImpl child = (GraphicsNodeImpl)iterator.next();
            if (clazz.isInstance(child)) {
                nodes.add(child);
            }
            if (nodes.size() > max) {
                break;
            }
            // Unlike collectRealNodes, a recursive child can be both added as a match and
            // searched.
            if (GraphicNodeUtil.isRecursiveNode(child)) {
                ((CompositeGraphicsNodeImpl)child).collectTypeNodes(nodes, clazz, max);
            }
        }
    }

    /**
     * Replace old nodes as new nodes. Usually new nodes are original nodes
     * that has been modified.
     * 
     * @param oldNodes
     * @param newNodes
     */
    void replace(final NodeSequence oldNodes, NodeSequence newNodes) {
        // Example: old [A,B] and new [B,C] give addition [C], replacement [B] and deletion [A].
        // Membership is decided by each sequence's indexOf.
        List<GraphicsNode> addition = new ArrayList<GraphicsNode>();
        List<GraphicsNode> deletion = new ArrayList<GraphicsNode>();
        List<GraphicsNode> replacement = new ArrayList<GraphicsNode>();
        
        // A null sequence counts as empty, so replace(null, x) only appends and replace(x, null)
        // only deletes.
        NodeSequence oldNodesArray = oldNodes == null ? new ArrayNodeSequence(new GraphicsNode[0]) : oldNodes;
        NodeSequence newNodesArray = newNodes == null ? new ArrayNodeSequence(new GraphicsNode[0]) : newNodes;
        
        for (int i = 0, length = newNodesArray.length(); i < length; i++) {
            GraphicsNode newNode = newNodesArray.nodeAt(i);
            if (oldNodesArray.indexOf(newNode) == -1) {
                addition.add(newNode);
            } else {
                replacement.add(newNode);
            }
        }
        
        for (int i = 0, length = oldNodesArray.length(); i < length; i++) {
            GraphicsNode newNode = oldNodesArray.nodeAt(i);
            if (newNodesArray.indexOf(newNode) == -1) {
                deletion.add(newNode);
            } 
        }
        
        // Each step fires its own event pair. Added nodes go to the end of the child list, not to
        // their position in newNodes.
        if (addition.size() > 0) {
            append(new ArrayNodeSequence(addition));
        }
        
        if (replacement.size() > 0) {
            replace(new ArrayNodeSequence(replacement));
        }
        
        if (deletion.size() > 0) {
            delete(new ArrayNodeSequence(deletion));
        }
    }
    
    /**
     * Appends all of the nodes in the specified collection in the order
     * that they are returned by the specified collection's iterator.
     *
     * @param nodes
     */
    void append(final NodeSequence nodes) {
        // Only null is a no-op. An empty sequence still dispatches both events.
        if (nodes == null) {
            // Nothing need to do.
            return;
        }

        final BeforeChangedEvent beforeEvt =
            new BeforeChangedEventImpl(this, nodes);
        dispatchEvent(beforeEvt);

        // Parents are set before the nodes enter the list, so listeners see them already attached.
        for (int i = 0; i < nodes.length(); i++) {
            final GraphicsNodeImpl child = (GraphicsNodeImpl)nodes.nodeAt(i);
            child.setParent(this);
        }
        mChildren.addAll(ArraysUtil.toList(nodes));
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }

        final MutationEvent event = new MutationEventImpl(
                (short) 1, null, nodes);
        dispatchEvent(event);
    }    

    /**
     * Insert nodes at pos
     *
     * @param pos
     * @param nodes
     */
    void insert(final int pos, final NodeSequence nodes) {
        if (nodes == null) {
            // Nothing need to do.
            return;
        }
        // An out-of-range position is ignored silently, with no events.
        if (pos < 0 || pos > mChildren.size()) {
            return;
        }
        // Inserting at the end goes through append, so listeners get type 1 and not 2.
        if (pos == mChildren.size()) {
            append(nodes);
            return;
        }

        final BeforeChangedEvent beforeEvt =
            new BeforeChangedEventImpl(this, nodes);
        dispatchEvent(beforeEvt);

        GraphicsNode refer = null;
        // refer is the child just before pos, and null at pos 0. Example: children [A,B,C] with
        // pos 2 gives refer B, and the new nodes go between B and C.
        if (pos > 0 && pos < mChildren.size()) {
            refer = mChildren.get(pos - 1);
        }

        for (int i = 0; i < nodes.length(); i++) {
            final GraphicsNodeImpl child = (GraphicsNodeImpl)nodes.nodeAt(i);
            child.setParent(this);
        }
        mChildren.addAll(pos, ArraysUtil.toList(nodes));
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }

        final MutationEvent event = new MutationEventImpl(
                (short) 2, null, nodes, refer);
        dispatchEvent(event);
    }

    /**
     * Deletes the source node.
     *
     * @param nodes
     */
    void delete(final NodeSequence nodes) {
        if (nodes == null) {
            // Nothing need to do.
            return;
        }

        final BeforeChangedEvent beforeEvt =
            new BeforeChangedEventImpl(this, nodes);
        dispatchEvent(beforeEvt);

        final List<GraphicsNode> deletion = new ArrayList<GraphicsNode>();
        // Removes the first child equal to each node. Nodes not found are skipped and left out of
        // the event.
        for (int i = 0, length = nodes.length(); i < length; i++) {
            final GraphicsNode node = nodes.nodeAt(i);
            final int index = mChildren.indexOf(node);
            if (index != -1) {
                deletion.add(node);
                mChildren.remove(index);
            }
        }
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }

        // The event lists only the nodes actually removed. Their parent is not reset here.
        final MutationEvent event = new MutationEventImpl(
                (short) 3, new ArrayNodeSequence(deletion), null);
        dispatchEvent(event);
    }

    /**
     * Brings the source node to foreground.
     *
     * @param nodes
     */
    void bringForeground(final NodeSequence nodes) {
        if (nodes == null) {
            // Nothing need to do.
            return;
        }

        final BeforeChangedEvent beforeEvt =
            new BeforeChangedEventImpl(this, nodes);
        dispatchEvent(beforeEvt);

        // Storing each match at its current index makes original follow the present child order,
        // not the request order. Duplicate requests collapse into one slot.
        final GraphicsNode[] buffer = new GraphicsNode[mChildren.size()];
        for (int i = 0, length = nodes.length(); i < length; i++) {
            final GraphicsNode node = nodes.nodeAt(i);
            final int index = mChildren.indexOf(node);
            if (index != -1) {
                buffer[index] = mChildren.get(index);
            }
        }

        final List<GraphicsNode> original = new ArrayList<GraphicsNode>();
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] != null) {
                original.add(buffer[i]);
            }
        }
        // Example: children [A,B,C,D] with nodes [C,A] give original [A,C]. Removing them leaves
        // [B,D], and re-adding them gives [B,D,A,C].
        mChildren.removeAll(original);
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }

        // Listeners see a delete (3) followed by an append (1), not a single move.
        final MutationEvent event = new MutationEventImpl(
                (short) 3, new ArrayNodeSequence(original), null);
        dispatchEvent(event);

        mChildren.addAll(original);
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }

        final MutationEvent appendEvent = new MutationEventImpl(
                (short) 1, null, new ArrayNodeSequence(original));
        dispatchEvent(appendEvent);
    }

    /**
     * Restores the source node to origin position.
     *
     * @param hashNodes
     */
    void restoreOriginLocate(HashMap<Integer, GraphicsNode> hashNodes) {
        // The map keys are the target child indices and the values are the nodes to put there.
        if (hashNodes == null) {
            // Nothing to do
            return;
        }
        final BeforeChangedEvent beforeEvt = new BeforeChangedEventImpl(
                this, new ArrayNodeSequence(hashNodes.values()));
        dispatchEvent(beforeEvt);
        mChildren.removeAll(hashNodes.values());
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }
        final MutationEvent event = new MutationEventImpl((short) 3,
                new ArrayNodeSequence(hashNodes.values()), null);
        dispatchEvent(event);
        Object[] key_arr = hashNodes.keySet().toArray();
        // Keys are inserted in ascending order so each index is read against the list as already
        // rebuilt. Example: [X,A,B] with {0:A, 2:B} becomes [X], then [A,X], then [A,X,B].
        Arrays.sort(key_arr);
        for (Object key : key_arr) {
            mChildren.add((Integer) key, hashNodes.get(key));
        }
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }
        // The type 5 event carries the index map so listeners can see where each node went.
        final MutationEvent appendEvent = new MutationEventImpl((short) 5,
                null, new ArrayNodeSequence(hashNodes.values()), null, hashNodes);
        dispatchEvent(appendEvent);
    }

    /**
     * Replaces the source node.
     *
     * @param nodes
     */
    private void replace(final NodeSequence nodes) {
        if (nodes == null) {
            // Nothing need to do.
            return;
        }

        final BeforeChangedEvent beforeEvt =
            new BeforeChangedEventImpl(this, nodes);
        dispatchEvent(beforeEvt);

        final List<GraphicsNode> original = new ArrayList<GraphicsNode>();
        final List<GraphicsNode> replacement = new ArrayList<GraphicsNode>();
        // Each node takes the slot of the child it equals. Nodes with no matching child are
        // skipped and left out of the event.
        for (int i = 0, length = nodes.length(); i < length; i++) {
            final GraphicsNode node = nodes.nodeAt(i);
            final int index = mChildren.indexOf(node);
            if (index != -1) {
                original.add(mChildren.get(index));
                replacement.add(node);
                mChildren.set(index, node);
            }
        }
        if (mResetDirtyListener != null) {
            mResetDirtyListener.onResetDirty();
        }

        // original and replacement run in parallel: entry k of one was swapped for entry k of the
        // other.
        final MutationEvent event = new MutationEventImpl(
                (short) 4, new ArrayNodeSequence(original),
                new ArrayNodeSequence(replacement));
        dispatchEvent(event);
    }

    public void setAttributes(final NodeSequence nodes,
            final Object[] attrs) {
        if (nodes == null) {
            // Nothing need to do.
            return;
        }

        // Attributes can only be set while the node is offline. Online it throws after the null
        // check and before any event.
        if (isOnline()) {
            throw new ChangeOnlineException();
        }

        final BeforeChangedEvent beforeEvt =
            new BeforeChangedEventImpl(this, nodes,
                    Event.BEFORE_ATTRIBUTE_CHANGED);
        dispatchEvent(beforeEvt);

        // attrs[i] belongs to node i, so attrs needs at least nodes.length entries. A null entry
        // leaves that node's attributes as they are.
        for (int i = 0, length = nodes.length(); i < length; i++) {
            final GraphicsNode node = nodes.nodeAt(i);
            Object[] singleAttr = new Object[1];
            singleAttr[0] = attrs[i];
            singleAttr = filterNull(singleAttr);
            if (singleAttr != null && singleAttr.length > 0) {
                node.setAttr(singleAttr);
            }
        }

        // The event carries the full attrs array, null entries included.
        final AttributeEventImpl evt = new AttributeEventImpl(
                (short) 1, nodes, attrs);
        dispatchEvent(evt);
    }

    /**
     * Returns a new array with the nulls removed, and an empty array for null or all-null input.
     */
    private Object[] filterNull(Object[] attrs) {
        List<Object> list = new ArrayList<Object>();
        if (attrs != null) {
            for (int i = 0; i < attrs.length; i++) {
                if (attrs[i] != null) {
                    list.add(attrs[i]);
                }
            }
        }
        return list.toArray(new Object[] {});
    }

	/**
	 * Linear search over [start, end) using equals, where null matches a null slot. Returns the
	 * array index, or -1 if there is none.
	 */
	static int indexOf(Object value, Object[] fs, int start, int end) {
		if (value == null) {
			for (int i = start; i < end; i++) {
				if (fs[i] == null)
					return i;
			}
		} else {
			for (int i = start; i < end; i++) {
				if (value.equals(fs[i]))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Same search through nodeAt, so indices are sequence positions. With an ArrayNodeSequence, -1
	 * and -2 would be read as neighbours, so start should be 0 or more.
	 */
	static int indexOf(Object value, NodeSequence fs, int start, int end) {
		if (value == null) {
			for (int i = start; i < end; i++) {
				if (fs.nodeAt(i) == null)
					return i;
			}
		} else {
			for (int i = start; i < end; i++) {
				if (value.equals(fs.nodeAt(i)))
					return i;
			}
		}
		return -1;
	}

    @Override
    public boolean isAtomicNode() {
        return false;
    }

    /**
     * Replaces any earlier listener. null turns notification off.
     */
    void setOnResetDirtyListener(OnResetDirtyListener onResetDirtyListener) {
        mResetDirtyListener = onResetDirtyListener;
    }

    /**
     * Called after the child list changes, before the MutationEvent for that change.
     */
    interface OnResetDirtyListener {
        void onResetDirty();
    }
}
