/*
 * Keeps a list of GraphicsNodeChangeListener objects and calls them to report node changes. Each
 * fire method calls every listener in the order it was added. There are fire methods for before,
 * during and after a structural or attribute change; the caller decides when each one is fired.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.GraphicsNodeChangeListener;
import com.elnovex.eink.data.GraphicsNodeChangeSource;
import com.elnovex.eink.data.NodeSequence;

import java.util.ArrayList;

class GraphicsNodeChangeSourceImpl implements GraphicsNodeChangeSource {
	/**
	 * A listener must not add or remove listeners while a fire method runs, because the for-each
	 * loop over an ArrayList would throw ConcurrentModificationException.
	 */
	private final ArrayList<GraphicsNodeChangeListener> mNodeChangeListeners 
			= new ArrayList<GraphicsNodeChangeListener>();

	public void addGraphicsNodeChangeListener(
			GraphicsNodeChangeListener listener) {
		// Adding a listener that is already registered does nothing, so each listener is called at
		// most once per fire.
		if (!mNodeChangeListeners.contains(listener))
			mNodeChangeListeners.add(listener);
	}

	public void removeGraphicsNodeChangeListener(
			GraphicsNodeChangeListener listener) {
		// Removes one occurrence; since duplicates are never added, this fully unregisters the
		// listener.
		mNodeChangeListeners.remove(listener);
	}

	void fireBeforeGraphicsNodeChanged(NodeSequence oldNodes, NodeSequence newNodes) {
		if (null == mNodeChangeListeners) 
			return ;
		
		for (GraphicsNodeChangeListener ls : mNodeChangeListeners)
			ls.beforeGraphicsNodeChanged(oldNodes, newNodes);
	}
	
	void fireBeforeGraphicsNodeChanged(NodeSequence nodes, Object[] attributes) {
		if (null == mNodeChangeListeners) 
			return ;
		
		for (GraphicsNodeChangeListener ls : mNodeChangeListeners)
			ls.beforeGraphicsNodeChanged(nodes, attributes);
	}

	void fireGraphicsNodeChanged(NodeSequence oldNodes, NodeSequence newNodes) {
		if (null == mNodeChangeListeners) 
			return ;
		
		for (GraphicsNodeChangeListener ls : mNodeChangeListeners)
			ls.onGraphicsNodeChanged(oldNodes, newNodes);
	}
	
	void fireGraphicsNodeChanged(NodeSequence nodes, Object[] attributes) {
		if (null == mNodeChangeListeners) 
			return ;
		
		for (GraphicsNodeChangeListener ls : mNodeChangeListeners)
			ls.onGraphicsNodeChanged(nodes, attributes);
	}
	
	void fireAfterGraphicsNodeChanged(NodeSequence nodes) {
		if (null == mNodeChangeListeners) 
			return ;
		
		for (GraphicsNodeChangeListener ls : mNodeChangeListeners)
			ls.afterGraphicsNodeChanged(nodes);
	}
}
