package com.elnovex.eink.renderer;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;

import java.util.ListIterator;

/**
 * The <code>CompositeGraphicsNodeRenderer</code> is a GraphicsNode
 * whose contents are other IRs.
 */
public interface CompositeGraphicsNodeRenderer extends GraphicsNodeRenderer {
	/**
	 * Iterates the live child renderer list; draw order follows this order.
	 */
	ListIterator<GraphicsNodeRenderer> listIterator();

	/**
	 * The composite implementation ignores the child and only invalidates the given area on
	 * itself.
	 */
	void invalidateChild(GraphicsNodeRenderer child, RectF area);

	void getChildPosition(GraphicsNode node, Matrix pos);
}
