/*
 * Abstract strategy that the Selection uses once several nodes are selected. It supplies the next
 * selection level and the handles for a level. It previews a move or a handle drag through the do
 * methods on each pen move, and commits that action through the validate methods on release. The
 * owning Selection is passed at construction and kept in a protected field for subclasses.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.PointF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.HashSet;

/**
 * Handles a selection of several nodes for the Selection: its levels, handles, and the previews
 * and committed actions of a drag (points in document coordinates, the first one where the pen went
 * down).
 */
public abstract class SelectionManager {

	protected Selection selection;

	public SelectionManager(Selection selection) {
		this.selection = selection;
	}

	public abstract int getNextSelectionLevel(HashSet<GraphicsNode> elements);

	public abstract HashSet<SelectionItem> getSelectionItems(InkCanvas viewCanvas,
			HashSet<GraphicsNode> selectedNodes, int level);

	public abstract void doTranslateAction(HashSet<GraphicsNode> currentSelectedNodes,
			PointF firstPoint, PointF doc);

	/**
	 * @return true if an action was recorded
	 */
	public abstract boolean validateTranslateAction(HashSet<GraphicsNode> currentSelectedNodes,
			PointF firstPoint, PointF doc);

	public abstract void doAction(HashSet<GraphicsNode> currentSelectedNodes, PointF firstPoint,
			PointF doc, SelectionItem item);

	/**
	 * @return true if an action was recorded
	 */
	public abstract boolean validateAction(HashSet<GraphicsNode> currentSelectedNodes,
			PointF firstPoint, PointF doc, SelectionItem item);
}
