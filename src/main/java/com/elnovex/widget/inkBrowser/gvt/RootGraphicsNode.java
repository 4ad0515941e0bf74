/*
 * Serves as the top of a graphics node tree: its first child is the drawable content node, and
 * painting and bounds are both delegated to that child. Invalidation requests that climb up from
 * child nodes stop here and go to an optional invalidate handler. The root also returns itself
 * from getRoot and holds a list of change listeners for the whole tree, created on first use.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

import java.util.ArrayList;
import java.util.List;

public class RootGraphicsNode extends CompositeGraphicsNode {
	public static final String TAG = "GraphicsNode";

	
	/**
	 * Casts child 0 to CanvasGraphicsNode, so a first child of any other type causes a
	 * ClassCastException.
	 */
	public  CanvasGraphicsNode getSVGNode() {
		return (CanvasGraphicsNode) get(0);
	}

	public RootGraphicsNode getRoot() {
		return this;
	}

	@Override
	public void invalidate(RectF dirty) {
		// With no handler set, the dirty area is dropped without any effect.
		if (mInvalidateHandler != null) {
			mInvalidateHandler.invalidate(dirty);
		}		
	}

	@Override
	public CompositeGraphicsNode invalidateChildInParent(RectF dirty) {
		// The dirty area goes straight to the handler, and null is returned so no parent composite
		// receives it.
		invalidate(dirty);
		return null;
	}

	@Override
	public void paint(Canvas canvas) {
		getSVGNode().paint(canvas);
	}

	@Override
	public Matrix getGlobalTransform(boolean recursion) {
		// During a recursive walk the root adds no matrix (it returns null); only a direct call
		// returns its own mTransform.
		if (recursion)
			return null;
		return mTransform;
	}

	@Override
	public RectF getBounds() {
		CanvasGraphicsNode p = getSVGNode();
		// With no content node there are no bounds to report.
		if (p == null) {
			return null;
		}
		return p.getGlobalBounds();
	}

	@Override
	public RectF getGlobalBounds() {
		return getBounds();
	}

	private List<GraphicsNodeChangeListener> mTreeGraphicsNodeChangeListeners = null;
	private GraphicsNodeInvalidateHandler mInvalidateHandler;

	public List<GraphicsNodeChangeListener> getTreeGraphicsNodeChangeListeners() {
		// The list is created on first access, so add and remove never see null; ArrayList keeps
		// duplicates, and remove drops only the first match.
		if (mTreeGraphicsNodeChangeListeners == null) {
			mTreeGraphicsNodeChangeListeners = new ArrayList<GraphicsNodeChangeListener>();
		}
		return mTreeGraphicsNodeChangeListeners;
	}

	public void addTreeGraphicsNodeChangeListener(GraphicsNodeChangeListener ml) {
		getTreeGraphicsNodeChangeListeners().add(ml);
	}

	public void removeTreeGraphicsNodeChangeListener(
			GraphicsNodeChangeListener ml) {
		getTreeGraphicsNodeChangeListeners().remove(ml);
	}
	
	public void setInvalidateHandler(GraphicsNodeInvalidateHandler handler) {
		mInvalidateHandler = handler;
	}

}
