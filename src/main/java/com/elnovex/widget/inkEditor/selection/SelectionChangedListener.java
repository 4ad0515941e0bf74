/*
 * Single callback that receives a fresh copy of the selected nodes each time the Selection
 * notifies it.
 */
package com.elnovex.widget.inkEditor.selection;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.HashSet;

/**
 * Told by the Selection each time the set of selected nodes changes; an empty set means the
 * selection was cleared.
 */
public interface SelectionChangedListener {

	public void selectionChanged(HashSet<GraphicsNode> selectedElements);
}
