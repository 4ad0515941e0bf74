/*
 * Composite node that exposes its real nodes as a sequence. In editable mode that sequence is an
 * EditableImpl. Otherwise it is a fixed array snapshot.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.EmptyArray;

import java.util.ArrayList;

public class FlattenableNode extends CompositeGraphicsNodeImpl implements
		Flattenable {

	private NodeSequence mNodeSequence;
	
	private final boolean mEditable;
	
	public FlattenableNode() {
		this(false);
	}
	
	public FlattenableNode(boolean editable) {
		mEditable = editable;
	}
	
	/**
	 * Builds a new sequence on every call. A snapshot does not follow later changes, and each new
	 * EditableImpl registers its own reset callback on this node.
	 */
	public NodeSequence getNodeSequence() {
		if (mEditable) {
			mNodeSequence = new EditableImpl(this);
		}
		else {
			ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
			collectRealNodes(nodes);
			mNodeSequence = new ArrayNodeSequence(nodes.toArray(EmptyArray.GRAPHICS_NODES));
		}
		return mNodeSequence;
	}

	/**
	 * Gathers the nodes that collectTypeNodes matches against type into a new sequence.
	 */
	public NodeSequence select(Class<?> type) {
		ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
		collectTypeNodes(nodes, type);
		return new ArrayNodeSequence(nodes);
	}

}
