/*
 * Callbacks that receive the started and the completed events of node changes, one method for each
 * phase.
 */
package com.elnovex.widget.inkBrowser.gvt.event;

/**
 * Listens to the started and completed changes of the nodes of a tree, registered on its
 * RootGraphicsNode.
 */
public interface GraphicsNodeChangeListener {
	public void changeStarted(GraphicsNodeChangeEvent evt);

	public void changeCompleted(GraphicsNodeChangeEvent evt);
}
