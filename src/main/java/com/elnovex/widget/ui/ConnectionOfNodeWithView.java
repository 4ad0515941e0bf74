/*
 * Declares the callbacks an implementer provides to tie each GraphicsNode to a view: creating,
 * adding, drawing, highlighting and removing views, and clearing play or record state.
 */
package com.elnovex.widget.ui;

import com.elnovex.eink.data.GraphicsNode;

public interface ConnectionOfNodeWithView {
	public void initNodeView(GraphicsNode node);
	public void addNodeView(GraphicsNode node);
	public void onDrawViewByNode(GraphicsNode node);
	public void removeOneView(GraphicsNode node);
	public void removeAllView();
	public void onDrawSelected(GraphicsNode node);
	public void onSetNotPlaying(GraphicsNode node);
	public void onSetNotRecording(GraphicsNode node);
	/**
	 * Unlike the other methods, takes no node argument.
	 */
	public void stopPatternAction();
}
