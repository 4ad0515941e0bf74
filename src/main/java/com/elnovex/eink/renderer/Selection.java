package com.elnovex.eink.renderer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.util.Disposable;

/**
 * <code>Selection</code> implements a family of methods which allows the
 * client to get node bounds, visibility information, do some
 * type of spatial operations related to nodes.
 * <p>The Selection methods could be used as input hitting test, region
 * selection, spotlight on text and some other operations.
 */
public interface Selection extends Disposable {
	/**
	 * Lets callers restrict which nodes a query may return.
	 */
	public interface Filter {
		/**
		 * Tells whether a GraphicsNode should be selected or not. Then the
		 * selection operation will treat the node specially.
		 */
		boolean onSelect(GraphicsNode node);
	}
	
	/**
	 * Finds the node at a point among all nodes, subject to the filter.
	 */
	GraphicsNode getNode(PointF pos, Filter filter);
	
	/**
	 * Like the method above, but searches only below the given parent.
	 */
	GraphicsNode getNode(GraphicsNode parent, PointF pos, Filter filter);
	/**
	 * Tells whether a node is mostly inside an area. The definition is told by
	 * Selection itself and may differs from other Selections.
	 */
	boolean isNodeMostlyInArea(GraphicsNode node, RectF area);
	/**
	 * Tells whether a node is entirely inside an area, it means all parts of the
	 * node is contained by the area.
	 */
	boolean isNodeEntirelyInArea(GraphicsNode node, RectF area);
	/**
	 * Tells whether a node is enter the clip or not.
	 */
	boolean isNodeIntersecting(GraphicsNode node, Region clip, Matrix pos);
	/**
	 * Find out all of the nodes which intersect with the specified area and
	 * satisfies filter condition
	 */
	NodeSequence getIntersectingNodes(RectF area, Filter filter);
	/**
	 * Find out all of the nodes which mostly in the specified area and 
	 * satisfies filter condition
	 */
	NodeSequence getMostlyInAreaNodes(RectF area, Filter filter);
	
	/**
	 * Returns the nodes between two points, such as the ends of a drag.
	 */
	NodeSequence getSelectedSequence(PointF begin, PointF end);
	
	/**
	 * Returns the transform from node coordinates to global coordinates; matrixed decides whether
	 * the node's own matrix is included.
	 */
	Matrix getNodeGlobalTransform(GraphicsNode node, boolean matrixed);
	
	Matrix getNodeGlobalTransform(GraphicsNodeRenderer node,boolean matrixed);
	
}
