/*
 * Root node whose sequence is an array snapshot of its real nodes.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.util.EmptyArray;

import java.util.ArrayList;

public class ReadOnlyRootGNI extends RootGNI implements RootGraphicsNode {
	
	private ArrayNodeSequence mNodeSequence;
	
	@Override
	public NodeSequence getNodeSequence() {
		// Built on the first call only; later calls return the same snapshot, even if the tree has
		// changed.
		if (mNodeSequence == null) {
			ArrayList<GraphicsNode> nodeList = new ArrayList<GraphicsNode>();
			collectRealNodes(nodeList);
			mNodeSequence = new ArrayNodeSequence(nodeList.toArray(EmptyArray.GRAPHICS_NODES));
		}
		return mNodeSequence;
	}
}
