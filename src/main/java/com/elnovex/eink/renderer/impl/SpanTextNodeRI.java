/*
 * Computes a span text block's bounds as the union of its leaf descendants' measured bounds,
 * recursing through composite children, and reports a background of 0. The result is cached until
 * the bounds dirty bit is set again.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.util.GraphicNodeUtil;

import java.util.ListIterator;

public class SpanTextNodeRI extends TextBlockNodeRI {

	private RectF mBounds;

	SpanTextNodeRI(GraphicsNode gn) {
		super(gn);
	}

	public RectF getBounds() {
		// bounds need recomputing
		if ((mDirtyFlags & 0x1000000) != 0) {
			// The bounds object is reused, and emptied before each rebuild.
			if (mBounds == null) {
				mBounds = new RectF();
			} else {
				mBounds.setEmpty();
			}
			getCompositeNodeBounds(this, mBounds);
			mDirtyFlags &= ~0x1000000;
			return mBounds;
		}
		return mBounds;
	}

	/**
	 * Composite children are descended into rather than measured. Only non-recursive nodes
	 * contribute their measure(true, false) bounds.
	 */
	private void getCompositeNodeBounds(CompositeGraphicsNodeRI compositeRI,
			RectF bounds) {
		ListIterator<GraphicsNodeRenderer> childs = compositeRI.listIterator();

		while (childs.hasNext()) {
			GraphicsNodeRI paraChild = (GraphicsNodeRI) childs.next();
			GraphicsNode node = paraChild.getData();
			if (GraphicNodeUtil.isRecursiveNode(node)) {
				getCompositeNodeBounds(
						(CompositeGraphicsNodeRI) paraChild, mBounds);
			} else {
				RectF pBounds = paraChild.measure(true, false);
				if (pBounds != null) {
					bounds.union(pBounds);
				}
			}

		}
	}

	protected Integer getBackground() {
		return 0;
	}
}
