/*
 * Answers hit-testing questions for the ink renderer: which node lies under a point, which nodes
 * fall inside a rectangle, whether a node is mostly or entirely inside an area, and whether a
 * node's outline meets a region. Screen points and rectangles are first mapped through the
 * renderer's doc transform. The renderer tree is then walked through CompositeGraphicsNodeRI
 * children, and each node's local bounds are placed using its ancestors' transforms. Outline
 * regions built for region tests are cached per node until clear() is called. getSelectedSequence
 * builds text selections from point searches for the char, paragraph and text block under each
 * end.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.util.GraphicNodeUtil;
import com.elnovex.eink.util.Helper;
import com.elnovex.utils.latest.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class SelectionImpl implements Selection {

	/**
	 * Supplies the renderer tree, node renderers, outlines and the doc and view transforms.
	 * dispose() sets it to null, so no query may run after that.
	 */
	private InkRenderImpl mInkRenderer;
	/**
	 * If an outline's bounds are narrower or shorter than this, calGraphicsNodeRegion keeps the
	 * node's plain rectangular bound.
	 */
	private static final float MIN_VALUE = 2F;

	/**
	 * Caches outline regions for isNodeIntersecting. The key is the node alone, so a region built
	 * with one matrix is reused for later calls until clear().
	 */
	private HashMap<GraphicsNode,Region> mGNToRegionMap = new HashMap<GraphicsNode,Region>();

	public SelectionImpl(InkRenderImpl render) {
		mInkRenderer = render;
	}

	public void dispose() {
		mInkRenderer = null;
	}

	/**
	 * A node is returned only when the filter accepts it, so a null filter always yields null.
	 */
	public GraphicsNode getNode(PointF point, Filter filter) {
		point = getDocPointF(point);
		GraphicsNode node = search(mInkRenderer.getRendererTree(), point,
				filter);
		return node;
	}

	/**
	 * Runs the same search, but only among subRoot's children. Returns null when subRoot's
	 * renderer is not a composite.
	 */
	public GraphicsNode getNode(GraphicsNode subRoot, PointF point, Filter filter) {
		point = getDocPointF(point);
		GraphicsNodeRenderer render = mInkRenderer.getGraphicsNodeRenderer(subRoot);
		if (render != null && render instanceof CompositeGraphicsNodeRI) {
			return search((CompositeGraphicsNodeRI) render, point, filter);
		}
		return null;
	}

	/**
	 * Converts a screen point into document coordinates. A new PointF is returned, and the
	 * caller's point is left unchanged.
	 */
	private PointF getDocPointF(PointF point) {
		Matrix docMatrix = new Matrix();
		mInkRenderer.getDocTransform(docMatrix);
		PointF newPointF = new PointF();
		Helper.mapPoint(point.x, point.y, docMatrix, newPointF);
		return newPointF;
	}

	/**
	 * Depth-first hit test that returns the first node on a path under the point that the filter
	 * accepts.
	 */
	private GraphicsNode search(CompositeGraphicsNodeRI parent, PointF docPoint, Filter filter) {
		GraphicsNode gn = null;
		ListIterator<GraphicsNodeRenderer> rendererList = parent.listIterator();

		// Moves the iterator to the end, so the loop below visits children from last to first.
		while (rendererList.hasNext()) {
			rendererList.next();
		}

		while (rendererList.hasPrevious()) {
			GraphicsNodeRI nodeRenderer = (GraphicsNodeRI) rendererList.previous();

			if (nodeRenderer == null) {
				continue;
			}

			GraphicsNode node = nodeRenderer.getData();

			if (!contain(nodeRenderer, docPoint)) {
				continue;
			}

			// A filter match ends the search here, even for a composite, so its children are not
			// examined.
			if (filter != null && filter.onSelect(node)) {
				return node;
			}

			if (GraphicNodeUtil.isRecursiveNode(node)) {
				gn = search((CompositeGraphicsNodeRI)nodeRenderer, docPoint, filter);
			}

			// Stops at the first child whose subtree produced a match. Otherwise the loop tries
			// earlier siblings.
			if (gn != null) {
				break;
			}
		}
		return gn;
	}
	
	/**
	 * Maps the doc point through the inverse of the renderer's global transform (ancestor
	 * transforms followed by the doc transform). The result can then be tested against the node's
	 * local bounds.
	 */
	private boolean contain(GraphicsNodeRenderer nodeRenderer, PointF point) {
		RectF rectF = nodeRenderer.measure(true, true);
		Matrix matrix = getNodeGlobalTransform(nodeRenderer, false);
		Matrix invertMatrix = new Matrix();
		matrix.invert(invertMatrix);
		PointF newPointF = new PointF();
		Helper.mapPoint(point.x, point.y, invertMatrix, newPointF);
		
		// A renderer with no measured bounds can never be hit.
		if(rectF == null){
			return false;
		}else{
			return rectF.contains(newPointF.x, newPointF.y);
		}
	}

	/**
	 * Returns the node's local bounds mapped through its global transform and then the view
	 * transform. A null measure yields a zero-size rect instead of null.
	 */
	private RectF measure(GraphicsNodeRenderer nodeRenderer) {

		RectF rectF = nodeRenderer.measure(true, true);
		Matrix matrix = getNodeGlobalTransform(nodeRenderer, false);
		Matrix viewTransform = new Matrix();
		mInkRenderer.getViewTransform(viewTransform);
		matrix.postConcat(viewTransform);
		RectF pBounds = new RectF();
		if (rectF != null) {
			pBounds.set(rectF);
		}
		if (matrix != null) {
			matrix.mapRect(pBounds);
		}
		return pBounds;

	}

	/**
	 * Collects matching nodes into result in list order. Leaves are tested with satisfy;
	 * composites are either added whole or searched recursively.
	 */
	private void search(CompositeGraphicsNodeRI parent, RectF docRectF,
			ArrayList<GraphicsNode> result, Filter filter, boolean isMostly) {
		ListIterator<GraphicsNodeRenderer> rendererList = parent.listIterator();

		while (rendererList.hasNext()) {
			GraphicsNodeRI nodeRenderer = (GraphicsNodeRI) rendererList.next();
			GraphicsNode data = nodeRenderer.getData();
			RectF r = measure(nodeRenderer);
			if (r != null) {
				if (!GraphicNodeUtil.isRecursiveNode(data)) {
					if (satisfy(r, docRectF, isMostly)) {
						if (filter == null || filter.onSelect(data)) {
							result.add(data);
						}
					}
				} else {
					// A composite is entered only when its mapped bounds touch the area. If the
					// filter accepts the composite, it is added whole and its children are
					// skipped.
					if (RectF.intersects(r, docRectF)) {
						if (filter == null || !filter.onSelect(data)) {
							search((CompositeGraphicsNodeRI) nodeRenderer,
									docRectF, result, filter, isMostly);
						}else{
							result.add(data);
						}
					}
				}
			}
		}
	}

	/**
	 * In mostly mode, a node passes only if the overlap covers more than half its area. For a
	 * 10x10 node, an overlap of 10x6 gives 120 > 100 and passes, while 10x5 gives 100 > 100 and
	 * fails. Otherwise plain intersection decides.
	 */
	private boolean satisfy(RectF nodeRectF, RectF selectRect, boolean isMostly) {
		boolean intersect = RectF.intersects(nodeRectF, selectRect);

		if (intersect && isMostly) {
			RectF tmpF = new RectF();
			if (tmpF.setIntersect(nodeRectF, selectRect)) {
				if ((tmpF.width() * tmpF.height()) * 2 > (nodeRectF.width() * nodeRectF
						.height())) {
					return true;
				} else {
					return false;
				}
			}
		}
		return intersect;
	}

	
	/**
	 * Maps a screen rectangle into document coordinates through the doc transform.
	 */
	private RectF getDocRectF(RectF area) {
		Matrix docTransform = new Matrix();
		mInkRenderer.getDocTransform(docTransform);
		RectF docRectF = new RectF();
		Helper.mapRect(area, docTransform, docRectF);
		return docRectF;
	}

	/**
	 * Returns true when more than half of the node's measured area lies in the doc-mapped area,
	 * using the same rule as satisfy. Returns false for a null node, a null area, or no overlap.
	 */
	public boolean isNodeMostlyInArea(GraphicsNode node, RectF area) {
		if (node == null) {
			return false;
		}
		GraphicsNodeRenderer nodeRI = mInkRenderer.getGraphicsNodeRenderer(node);
		RectF rect = measure(nodeRI);
		if (rect == null || area == null) {
			return false;
		}

		RectF intersectRect = new RectF();
		RectF rectF = new RectF(area);
		rectF = getDocRectF(rectF); 
		if (!intersectRect.setIntersect(rectF, rect)) {
			return false;
		}

		if ((intersectRect.width() * intersectRect.height()) * 2 > (rect
				.width() * rect.height())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns true when the node's measured bounds sit wholly inside the doc-mapped area. Shared
	 * edges still count as inside.
	 */
	public boolean isNodeEntirelyInArea(GraphicsNode node, RectF area) {
		if (node == null) {
			return false;
		}
		GraphicsNodeRenderer nodeRI = mInkRenderer.getGraphicsNodeRenderer(node);
		RectF rect = measure(nodeRI);

		if (rect == null || area == null) {
			return false;
		}

		RectF rectF = new RectF(area);
		rectF = getDocRectF(rectF);

		return rectF.contains(rect);
	}
	
	/**
	 * Builds a region from the node's outline path, clipped to nodeBound. Outlines smaller than
	 * MIN_VALUE in either direction keep the rectangle. When mMatrix is given, it is applied to
	 * the path returned by getOutline.
	 */
	private Region calGraphicsNodeRegion(GraphicsNode node,Rect nodeBound,Matrix mMatrix){
		Region nodeRegion = new Region();
		nodeRegion.set(nodeBound);

		Path path = mInkRenderer.getOutline(node);

		if (mMatrix != null) {
			path.transform(mMatrix);
		}

		RectF tmp = new RectF();
		path.computeBounds(tmp, true);

		if (tmp.width() < MIN_VALUE || tmp.height() < MIN_VALUE) {
			return nodeRegion;
		}

		nodeRegion.setPath(path, nodeRegion);

		return nodeRegion;
	}
	
	/**
	 * Empties the region cache, so the next isNodeIntersecting call rebuilds each region with its
	 * current matrix.
	 */
	public void clear(){
		mGNToRegionMap.clear();
	}

	/**
	 * Returns true when the node's outline region overlaps area. mMatrix, if given, maps the
	 * node's bounds and outline into the area's coordinates.
	 */
	@Override
	public boolean isNodeIntersecting(GraphicsNode node, Region area,Matrix mMatrix) {

		if (node == null) {
			return false;
		}

		RectF rect = mInkRenderer.measure(node, false);

		if (rect == null || area == null) {
			return false;
		}

		RectF mRecRect = new RectF(rect);
		if (mMatrix != null) {
			Helper.mapRect(rect, mMatrix, mRecRect);
		}
		Rect tmpRect = new Rect();
		mRecRect.roundOut(tmpRect);
		Log.print("intersect", "Selection isNodeIntersecting() node's bound = "
				+ tmpRect.toString());
		// Cheap bounding-box rejection before any region is built or looked up.
		if (area.quickReject(tmpRect)) {
			return false;
		}

		Region nodeRegion = null;
		if(!mGNToRegionMap.containsKey(node)){
			nodeRegion = calGraphicsNodeRegion(node,tmpRect,mMatrix);
			mGNToRegionMap.put(node, nodeRegion);
		}else{
			nodeRegion = mGNToRegionMap.get(node);
		}
		 
		Log.print("intersect", "Selection isNodeIntersecting() node's Region = "
				+ nodeRegion.toString());

		Region tempRegion = new Region();

		// Region.op returns true when the intersection is not empty. tempRegion only receives the
		// result.
		return tempRegion.op(nodeRegion, area, Region.Op.INTERSECT);
	}

	/**
	 * Returns every leaf touching the area, plus any composite the filter accepts.
	 */
	public NodeSequence getIntersectingNodes(RectF area, Filter filter) {
		RectF rectF = new RectF(area);
		rectF = getDocRectF(rectF);
		ArrayList<GraphicsNode> result = new ArrayList<GraphicsNode>();
		search(mInkRenderer.getRendererTree(), rectF, result, filter, false);
		return new ArrayNodeSequence(result);
	}

	/**
	 * Same as getIntersectingNodes, except leaves must have more than half their area inside the
	 * area.
	 */
	public NodeSequence getMostlyInAreaNodes(RectF area, Filter filter) {
		RectF rectF = new RectF(area);
		rectF = getDocRectF(rectF);
		ArrayList<GraphicsNode> result = new ArrayList<GraphicsNode>();
		search(mInkRenderer.getRendererTree(), rectF, result, filter, true);
		return new ArrayNodeSequence(result);
	}

	/**
	 * Accumulates transforms from the node, or from its parent when excluSelf is set, up to the
	 * root. Each parent's transform is post-concatenated, so the innermost transform applies
	 * first. Nodes without a renderer or transform add nothing.
	 */
	public Matrix getNodeGlobalTransform(GraphicsNode node, boolean excluSelf) {
		Matrix matrix = new Matrix();
		if (excluSelf) {
			node = node.getParent();
		}

		GraphicsNode current = node;

		while (current != null) {
			GraphicsNodeRI renderer = (GraphicsNodeRI) mInkRenderer.getGraphicsNodeRenderer(current);
			if (renderer != null) {
				Matrix tmp = renderer.getTransform();
				if (tmp != null) {
					if (matrix == null) {
						matrix = new Matrix(tmp);
					} else {
						matrix.postConcat(tmp);
					}

				}
			}

			current = current.getParent();
		}

		return matrix;
	}
	
	
	/**
	 * Returns the characters from the char under start up to, but not including, the char under
	 * end; when end lies before start the two ends are swapped. Both points must lie in the same
	 * text block, otherwise the result is null.
	 */
	public NodeSequence getSelectedSequence(PointF start,PointF end){
		// Each getNode call walks the tree from the top with its own filter, so the char, block
		// and paragraph under start are found independently.
		CharNode startChar = (CharNode)getNode(start, mCharNodeFilter);
		
		if(startChar == null)
			return null;
		
		TextBlockNode startTextBlock = (TextBlockNode)getNode(start,mTextBlockNodeFilter);
		
		if(startTextBlock == null)
			return null;
		
		NodeSequence charNodes = startTextBlock.getNodeSequence();
			
		ParagraphNode startParaNode = (ParagraphNode)getNode(start,mParagraphNodeFilter);
		if(startParaNode == null)
			return null;
		
		NodeSequence startCharNodes = startParaNode.getNodeSequence();
		
		// The paragraph index is used when both ends share a paragraph; the block index is used
		// otherwise.
		int startIndexInPara = startCharNodes.indexOf(startChar);
		int startIndexInText = charNodes.indexOf(startChar);
		
		TextBlockNode endTextBlock = (TextBlockNode)getNode(end,mTextBlockNodeFilter);
		
		if(endTextBlock == null || !startTextBlock.equals(endTextBlock))
			return null;
		
		ParagraphNode endParaNode = (ParagraphNode)getNode(end,mParagraphNodeFilter);
		
		// If the end is inside the block but over no paragraph, the selection runs from the start
		// char to the end of the block.
		if(endParaNode == null)
			return charNodes.subSequence(startIndexInText,charNodes.length());
		
		NodeSequence endCharNodes = endParaNode.getNodeSequence();
		
		CharNode endChar = (CharNode)getNode(end,mCharNodeFilter);
		
		if(startParaNode.equals(endParaNode)){
			if(endChar == null)
				return startCharNodes.subSequence(startIndexInPara, startCharNodes.length());
			// Example: a start index of 7 and an end index of 3 give subSequence(3, 7), which is
			// the chars at 3 to 6.
			int endIndexInPara = startCharNodes.indexOf(endChar);
			return startCharNodes.subSequence(Math.min(startIndexInPara, endIndexInPara), Math.max(startIndexInPara, endIndexInPara));
		}else{
			// End lies in another paragraph; with no char under it, that paragraph's last node
			// stands for the end.
			int endIndexInText = endChar != null ? charNodes.indexOf(endChar)
					: charNodes.indexOf(endCharNodes.nodeAt(endCharNodes.length() - 1));
			return charNodes.subSequence(Math.min(startIndexInText, endIndexInText), Math.max(startIndexInText, endIndexInText));
		}
	}
	
	/**
	 * Used by getSelectedSequence with getNode. Because the point search stops at the first
	 * accepted node, each filter picks the node of its type under the point.
	 */
	private Selection.Filter mCharNodeFilter = new Selection.Filter() {

		public boolean onSelect(GraphicsNode node) {
			return node instanceof CharNode;
		}
	};
	
	private Selection.Filter mParagraphNodeFilter = new Selection.Filter() {

		public boolean onSelect(GraphicsNode node) {
			return node instanceof ParagraphNode;
		}
	};
	
	private Selection.Filter mTextBlockNodeFilter = new Selection.Filter() {

		public boolean onSelect(GraphicsNode node) {
			return node instanceof TextBlockNode;
		}
	};

	/**
	 * Unlike the GraphicsNode overload, this walks renderer parents directly and appends the doc
	 * transform last. contain and measure rely on this for their mapping.
	 */
	@Override
	public Matrix getNodeGlobalTransform(GraphicsNodeRenderer nodeRenderer,
			boolean excludeSelf) {
		Matrix matrix = new Matrix();
		if (excludeSelf) {
			nodeRenderer = nodeRenderer.getParent();
		}

		GraphicsNodeRenderer current = nodeRenderer;

		while (current != null) {
			GraphicsNodeRI renderer = (GraphicsNodeRI) current;
			if (renderer != null) {
				Matrix tmp = renderer.getTransform();
				if (tmp != null) {
					if (matrix == null) {
						matrix = new Matrix(tmp);
					} else {
						matrix.postConcat(tmp);
					}

				}
			}

			current = current.getParent();
		}
		Matrix viewTransform = new Matrix();
		mInkRenderer.getDocTransform(viewTransform);
		matrix.postConcat(viewTransform);
		return matrix;
	}

}
