/*
 * Presents the real nodes of a CompositeGraphicsNodeImpl as an editable node sequence. Every edit
 * is passed on to the target node and then drops the cached list and array. Every read refills the
 * cache on demand through collectRealNodes. The target's reset-dirty callback also drops the
 * cache, so changes made directly on the target show up on the next read.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeChangeListener;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.EmptyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditableImpl implements Editable {

	/**
	 * Owns the children; this class only keeps cached views of them.
	 */
	protected CompositeGraphicsNodeImpl mTargetNode;
	
	/**
	 * Filled by collectRealNodes and emptied on each invalidation, so it only holds nodes
	 * collected since the last edit.
	 */
	protected ArrayList<GraphicsNode> mChildrenList = new ArrayList<GraphicsNode>();
	
	protected List<GraphicsNode> mChildrens;
	
	/**
	 * toArray returns this same array rather than a copy, so a caller that writes into it changes
	 * the cache.
	 */
	protected GraphicsNode[] mChildrenArray; // Cache use
	
	/**
	 * Set by every edit until the next collect, so the list is rebuilt even when it is not empty.
	 */
	private boolean mDirtyArray;
	
	
	public EditableImpl(CompositeGraphicsNodeImpl root) {
		mTargetNode = root;
		// Lets the target report a reset, so the caches cannot go stale after changes made outside
		// this wrapper.
		mTargetNode.setOnResetDirtyListener(new CompositeGraphicsNodeImpl.OnResetDirtyListener() {
			public void onResetDirty() {
				invalidateChildrenList();
			}
		});
	}

	public int length() {
		collectChildrenList();
		return mChildrenList.size();
	}

	public boolean contains(GraphicsNode node) {
		collectChildrenList();
		return mChildrenList.contains(node);
	}

	public int indexOf(GraphicsNode node) {
		collectChildrenList();
		return mChildrenList.indexOf(node);
	}

	public GraphicsNode nodeAt(int index) {
		collectChildrenList();
		return mChildrenList.get(index);
	}

	public NodeSequence subSequence(int start, int end) {
		collectChildrenArray();
		return new ArrayNodeSequence(mChildrenArray, start, end);
	}

	/**
	 * Copies the range from start up to but not including end into dest at destoff; for example,
	 * start 2, end 5 and destoff 0 fill dest[0] to dest[2] with nodes 2, 3 and 4.
	 */
	public void getNodes(int start, int end, GraphicsNode[] dest, int destoff) {
		collectChildrenList();
		for (int i = start; i < end; i++) {
			dest[destoff + i - start] = mChildrenList.get(i);
		}
	}

	public GraphicsNode[] toArray() {
		collectChildrenArray();
		return mChildrenArray;
	}

	public void replace(GraphicsNode oldNode, GraphicsNode newNode) {
		replace(new ArrayNodeSequence(oldNode),
        		new ArrayNodeSequence(newNode));
	}

	/**
	 * The cache is invalidated after the target has changed, so the next read collects the result
	 * of the edit.
	 */
	public void replace(NodeSequence oldNodes, NodeSequence newNodes) {
		mTargetNode.replace(oldNodes, newNodes);
		invalidateChildrenList();
	}


    public void bringForeground(GraphicsNode node) {
    	bringForeground(new ArrayNodeSequence(node));
    }

    public void bringForeground(NodeSequence nodes) {
        mTargetNode.bringForeground(nodes);
        invalidateChildrenList();
    }


    public void restoreOriginLocate(HashMap<Integer,GraphicsNode> hashNodes) {
    	mTargetNode.restoreOriginLocate(hashNodes);
    	invalidateChildrenList();
    }
    
	public void append(GraphicsNode newNode) {
		append(new ArrayNodeSequence(newNode));
	}

	public void append(NodeSequence newNodes) {
		mTargetNode.append(newNodes);
		invalidateChildrenList();
	}

	public void insert(int where, GraphicsNode newNode) {
		insert(where, new ArrayNodeSequence(newNode));
	}

	public void insert(int where, NodeSequence newNodes) {
		mTargetNode.insert(where, newNodes);
		invalidateChildrenList();
	}

	public void delete(GraphicsNode oldNode) {
		delete(new ArrayNodeSequence(oldNode));
	}

	/**
	 * A null or empty sequence returns early, so the target is not called and the cache is kept.
	 */
	public void delete(NodeSequence oldNodes) {
		if (null == oldNodes || oldNodes.length() == 0) {
			return ;
		}
		mTargetNode.delete(oldNodes);
		invalidateChildrenList();
	}

	public void clear() {
		// Passes this sequence as the old nodes with no new nodes, so that every current real node
		// is replaced.
		replace(this, null);
	}

	public NodeSequence setAttribute(NodeSequence nodes, Object attribute) {
		return setAttributes(nodes, new Object[] {attribute});
	}

	/**
	 * Each node must be a GraphicsNodeImpl or the cast throws. The cache is invalidated once,
	 * after the whole loop.
	 */
	public NodeSequence setAttributes(NodeSequence nodes, Object[] attributes) {
		int length = nodes.length();
		for (int i = 0; i < length; i++) {
			GraphicsNodeImpl node = (GraphicsNodeImpl)nodes.nodeAt(i);
			node.setAttributes(attributes);
		}
		
		// here maybe need to optimize in CompositeGraphicsNodeImpl class
		invalidateChildrenList();
		return nodes;
	}
	
	/**
	 * Unlike setAttributes, this hands the whole sequence to the target in one call.
	 */
	public NodeSequence setBatchAttributes(NodeSequence nodes,
			Object[] attributes) {
		mTargetNode.setAttributes(nodes, attributes);
		invalidateChildrenList();
		return nodes;
	}

	public void removeAttribute(NodeSequence nodes, Object attribute) {
		int length = nodes.length();
		for (int i = 0; i < length; i++) {
			GraphicsNodeImpl node = (GraphicsNodeImpl)nodes.nodeAt(i);
			node.removeAttribute(attribute);
		}
		
		// here maybe need to optimize in CompositeGraphicsNodeImpl class
		invalidateChildrenList();
	}

	/**
	 * Editable child doesn't support
	 */
	public void addGraphicsNodeChangeListener(
			GraphicsNodeChangeListener listener) {
	}

	/**
	 * Editable child doesn't support
	 */
	public void removeGraphicsNodeChangeListener(
			GraphicsNodeChangeListener listener) {
	}

	protected void invalidateChildrenList() {
		mChildrenList.clear();
		mChildrenArray = null;
		mDirtyArray = true;
	}

	private void collectChildrenList() {
		// An empty list is also treated as stale, so an empty target is collected again on every
		// read.
		if (mChildrenList.size() == 0 || mDirtyArray) {
			mTargetNode.collectRealNodes(mChildrenList);
			mDirtyArray = false;
		}
	}

	private void collectChildrens() {
		// Fetched once and never reset by invalidateChildrenList, unlike the other two caches.
		if (mChildrens == null) {
			mChildrens = mTargetNode.getChildren();
		}
	}
	
	private void collectChildrenArray() {
		// The list is refreshed first, so the array always mirrors the current real nodes.
		if (mChildrenArray == null || mDirtyArray) {
			collectChildrenList();
			mChildrenArray = mChildrenList.toArray(EmptyArray.GRAPHICS_NODES);
			mDirtyArray = false;
		}
	}

	/**
	 * Looks the node up in the target's getChildren list, while indexOf uses the collected real
	 * nodes.
	 */
	public int posAt(GraphicsNode node) {
		collectChildrens();
		return mChildrens.indexOf(node);
	}
}
