/*
 * Mirrors a composite data node as a tree of child renderers: buildChildRenderer and
 * createRenderers ask RendererFactory for one renderer per data node, set this object as each
 * one's parent and recurse into nested composites. A node-to-renderer map is shared by the whole
 * tree through setHashMap, so the onGraphicsNode callbacks can reach a renderer at any depth, and
 * they keep that map and the child list in step. Bounds and outline are unions over the children,
 * cached behind the dirty bits from GraphicsNodeRI. prepareDraw pushes this node's paint down as
 * each child's default before primitivePaint draws the children in list order.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.util.CopyOnWriteArrayList;
import com.elnovex.eink.util.GraphicNodeUtil;
import com.elnovex.util.NotImplementedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Renderer of a composite graphics node which holds the renderers of its
 * child nodes.
 */

public class CompositeGraphicsNodeRI extends GraphicsNodeRI implements CompositeGraphicsNodeRenderer {

    /**
     * Child renderers in drawing order; every path that adds to this list sets the entry's mParent
     * to this object, so invalidation and geometry changes travel back up.
     */
    private CopyOnWriteArrayList<GraphicsNodeRenderer> mChildren = new CopyOnWriteArrayList<GraphicsNodeRenderer>();
    /**
     * Cached union of the children's measured bounds, refilled in place by getBounds while
     * DIRTY_BOUNDS is set.
     */
    private RectF mBounds;
    private Path mOutline;
    
    private Integer mValue;

    // Indicator of whether rendering preparation is needed or not.
    // Default is false;
    protected boolean mPrepared;

    /**
     * Map from data node to its renderer, shared by reference with every nested composite built
     * from this one; it must be set through setHashMap before buildChildRenderer, createRenderers
     * or the change callbacks run, since they read and write it without a null check.
     */
    private HashMap<GraphicsNode, GraphicsNodeRenderer> mRenderListener;

    CompositeGraphicsNodeRI() {
        super();
    }

    CompositeGraphicsNodeRI(GraphicsNode data) {
        super(data);
    }

    /**
     * Parents are set before the batch is appended to the end of the list; the cast requires every
     * element to be a GraphicsNodeRI.
     */
    protected void addRendererNodes(Collection<? extends GraphicsNodeRenderer> children) {
        final Iterator<? extends GraphicsNodeRenderer> iter = children.iterator();
        while (iter.hasNext()) {
            ((GraphicsNodeRI) iter.next()).mParent = this;
        }
        mChildren.addAll(children);
    }

    @Override
    public CompositeGraphicsNode getData() {
        // Holds only when the data given to setData is a CompositeGraphicsNode or null; any other
        // node type makes this cast throw.
        return (CompositeGraphicsNode) super.getData();
    }

    @Override
    protected void invalidateGeometryCache() {
        super.invalidateGeometryCache();
        mPrepared = false;
    }

    public void setHashMap(HashMap<GraphicsNode, GraphicsNodeRenderer> hashMapRender) {
        mRenderListener = hashMapRender;
    }
    
    @Override
    public ListIterator<GraphicsNodeRenderer> listIterator() {
        return mChildren.listIterator();
    }

    /**
     * Returns the live list, not a copy; onGraphicsNodeInsert uses it to find a child's index.
     */
    List<GraphicsNodeRenderer> getChildren() {
        return mChildren;
    }

    @Override
    public Path getOutline() {
        // The outline is each child's outline path appended in list order and kept until
        // DIRTY_OUTLINE is set again; a child whose outline is null, such as a leaf with no
        // bounds, adds nothing.
        if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
            // Create a new outline as the return value.
            if (mOutline == null) {
                mOutline = new Path();
            } else {
                // The same Path object is reused, so a caller holding the earlier reference sees
                // the rebuilt outline.
                mOutline.reset();
            }

            GraphicsNodeRI renderer;
            for (ListIterator<GraphicsNodeRenderer> i = mChildren.listIterator(); i.hasNext();) {
                renderer = (GraphicsNodeRI) i.next();
                Path outline = renderer.getOutline();
                if (outline != null) mOutline.addPath(outline);
            }

            mDirtyFlags &= ~DIRTY_OUTLINE;
        }

        return mOutline;
    }
    /**
     * Builds renderers for new data nodes, skipping any the factory returns null for, registering
     * each in the shared map and building nested composites; the caller decides where the returned
     * list goes in mChildren.
     */
    private List<GraphicsNodeRenderer> createRenderers(NodeSequence data) {
        List<GraphicsNodeRenderer> result = new ArrayList<GraphicsNodeRenderer>(data.length());
        for(int i = 0; i < data.length(); i++) {
            GraphicsNodeRenderer r = RendererFactory.newNodeRenderer(data.nodeAt(i));
            if (r == null) {
                continue;
            }
            result.add(r);
            mRenderListener.put(data.nodeAt(i), r);
            ((GraphicsNodeRI)r).mParent = this;
            // A nested composite gets the same map before it builds its own children, so its
            // descendants land in the one map too.
            if (r instanceof CompositeGraphicsNodeRI) {
                ((CompositeGraphicsNodeRI) r).setHashMap(mRenderListener);
                ((CompositeGraphicsNodeRI) r).buildChildRenderer();
            }
        }
        return result;
    }
    /**
     * A fresh iterator per node means the sequence may list the children in any order; nodes with
     * no matching direct child are dropped.
     */
    private List<GraphicsNodeRenderer> getRenderers(NodeSequence data) {
        List<GraphicsNodeRenderer> result = new ArrayList<GraphicsNodeRenderer>(data.length());
        for(int i = 0; i < data.length(); i++) {
            ListIterator<GraphicsNodeRenderer> children = listIterator();
            GraphicsNodeRI r = getChild(data.nodeAt(i), children);
            if(r != null)
                result.add(r);
        }
        return result;
    }
    protected void onGraphicsNodeAppend(NodeSequence data) {
        // Appended renderers go after all current children, so they are drawn last.
        List<GraphicsNodeRenderer> result = createRenderers(data);
        mChildren.addAll(result);
        invalidateGeometryCache();
    }
    protected void onGraphicsNodeInsert(GraphicsNode node, NodeSequence data) {
        // The new renderers go right after the anchor's renderer; if indexOf reports -1, index + 1
        // is 0 and the batch goes first.
        GraphicsNodeRenderer gNodeRenderer = getChild(node,listIterator());
        int index = getChildren().indexOf(gNodeRenderer);
        List<GraphicsNodeRenderer> result = createRenderers(data);
        mChildren.addAll(index + 1, result);
        invalidateGeometryCache();
    }

    protected void onGraphicsNodeRemove(NodeSequence data) {
        // Renderers are collected before their map entries are dropped, and each is disposed only
        // after leaving the list, which clears its data, listener and parent.
        List<GraphicsNodeRenderer> result = getRenderers(data);
        for(int i = 0; i < data.length(); i++) {
            mRenderListener.remove(data.nodeAt(i));
        }
        mChildren.removeAll(result);
        for(GraphicsNodeRenderer r : result) {
            r.dispose();
        }
        invalidateGeometryCache();
    }

    protected void onGraphicsNodeReplace(NodeSequence oldData, NodeSequence newData) {
        // Pairs oldData and newData by position: a child whose data equals oldData.nodeAt(j) is
        // replaced at the same index by a renderer for newData.nodeAt(j); if the factory returns
        // null for that node, the old renderer stays.
        int length = oldData.length();
        int size = mChildren.size();
        for(int i = 0; i < size; i++) {
            GraphicsNodeRenderer r = mChildren.get(i);
            GraphicsNode g = ((GraphicsNodeRI)r).getData();
            for(int j = 0; j < length; j++) {
                if(g.equals(oldData.nodeAt(j))) {
                    GraphicsNodeRenderer newRenderer = RendererFactory.newNodeRenderer(newData.nodeAt(j));
                    if (newRenderer == null) {
                        break;
                    }
                    ((GraphicsNodeRI)newRenderer).mParent = this;
                    mRenderListener.put(newData.nodeAt(j), newRenderer);
                    mRenderListener.remove(oldData.nodeAt(j));
                    // Removing and then adding at i keeps the list size, so size and the index i
                    // stay valid for the rest of the loop.
                    mChildren.remove(i);
                    mChildren.add(i, newRenderer);
                    ((GraphicsNodeRI)r).dispose();
                    break;
                }
            }
        }
        invalidateGeometryCache();
    } 
    protected void onGraphicsNodeMove(NodeSequence data, HashMap<Integer, GraphicsNode> indexMap) {
        // Fresh renderers are built for the moved nodes and registered in the shared map; each is
        // then inserted at the index that is its key in indexMap.
        List<GraphicsNodeRenderer> result = createRenderers(data);
        GraphicsNode g = null;

        Object[] key_arr = indexMap.keySet().toArray();
        // Keys are handled in ascending order so each insert happens before later ones shift the
        // list; e.g. {3: A, 1: B} inserts B at 1 and then A at 3, leaving both at their given
        // positions.
        Arrays.sort(key_arr);
        for(Object key:key_arr) {
            for(int i = 0; i < data.length(); i++) {
                g = data.nodeAt(i);
                if(g.equals(indexMap.get((Integer)key))) {
                    // A new iterator is made for each match because getChild advances the iterator
                    // it is given.
                    GraphicsNodeRI moved = getChild(g, result.listIterator());
                    if (moved != null) {
                        mChildren.add((Integer)key, moved);
                    }
                }
            }
        }
        invalidateGeometryCache();
    }  
    protected void onGraphicsNodeSetValue(GraphicsNode nodeParent, NodeSequence nSequence,
            Integer index) {
        // Finds nodeParent's renderer anywhere under this one, then searches only that subtree for
        // each node in nSequence; nGroupRender must be a composite renderer for the cast below.
        GraphicsNodeRenderer nGroupRender = getChildFromAll(nodeParent,this);
        if (nGroupRender == null) {
            return;
        }
        GraphicsNodeRenderer nIndexRender = null;
        for(int i = 0; i < nSequence.length(); i++) {
            nIndexRender = getChildFromAll(nSequence.nodeAt(i),(CompositeGraphicsNodeRenderer) nGroupRender);
            if(nIndexRender != null) {
                // Every match receives the same index value and then repaints its current bounds.
                nIndexRender.setValue(index);
                nIndexRender.invalidate();
            }
        }
    }
    protected void onGraphicsNodeSetVisible(NodeSequence nSequence, Integer visible) {
        if(nSequence == null || nSequence.length() == 0) {
            return;
        }
        GraphicsNodeRenderer resultNode = null;
        for (int i = 0; i < nSequence.length(); i++) {
            // Looked up in the shared map instead of by walking the tree, so a registered node at
            // any depth is found; nodes with no renderer are skipped.
            resultNode = mRenderListener.get(nSequence.nodeAt(i));
             if (resultNode != null) { 
                if(resultNode != null) {
                    // A value of 1 shows the renderer and any other value hides it, apart from its
                    // Visibility attribute.
                    resultNode.setVisibleNotByAttribute(visible);
                    resultNode.invalidate();
                }
             }
        }
    }
    @Override
    public void invalidateChild(GraphicsNodeRenderer child, RectF dirtyRect) {
        // The child has already mapped dirtyRect through its own transform, so the rect is in this
        // node's coordinates and is handled as this node's own invalidation, which climbs further.
        invalidate(dirtyRect);
    }

    @Override
    public void getChildPosition(GraphicsNode g, Matrix out) {
        throw new NotImplementedException();
    }

    @Override
    public RectF getBounds() {
        // Bounds are the union of each child's measure with the child's transform applied, a box
        // in this node's coordinates; starting from an empty rect, the first non-empty child box
        // becomes the result, and with no children it stays an empty rect, never null.
        if ((mDirtyFlags & DIRTY_BOUNDS) != 0) {
            if (mBounds == null) {
                mBounds = new RectF();
            } else {
                mBounds.setEmpty();
            }

            GraphicsNodeRI renderer;
            RectF pBounds;
            for (ListIterator<GraphicsNodeRenderer> i = mChildren.listIterator(); i.hasNext();) {
                renderer = (GraphicsNodeRI) i.next();
                pBounds = renderer.measure(true, false);
                
                if (pBounds != null) 
                    mBounds.union(pBounds);
            }

            mDirtyFlags &= ~DIRTY_BOUNDS;
        }

        return mBounds;
    }

    @Override
    public void prepareDraw() {
        // Runs once per invalidation: this node's combined paint becomes each child's default,
        // then the child prepares its own children, so styles pass down the tree.
        if (!mPrepared) {
            InkPaint paint = getInkPaint();
            for (GraphicsNodeRenderer r : mChildren) {
                final GraphicsNodeRI r1 = (GraphicsNodeRI) r;
                r1.setDefaultInkPaint(paint);
                r1.prepareDraw();
            }

            mPrepared = true;
        }
    }

    @Override
    protected boolean setDefaultInkPaint(InkPaint paint) {
        if (super.setDefaultInkPaint(paint)) {
            // A new default paint changes what the children inherit, so they must be prepared
            // again.
            mPrepared = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void primitivePaint(Canvas canvas, InkPaint paint) {
        // Each child draws through its own draw, which applies that child's visibility, transform
        // and combined paint.
        if (mChildren.size() == 0) return;
        ListIterator<GraphicsNodeRenderer> render = mChildren.listIterator();
        while(render.hasNext()) {
            GraphicsNodeRenderer renderNode = render.next();
            renderNode.draw(canvas);
        }
    }

    /**
     * Matches by equals on the renderer's data and returns the first match or null; the given
     * iterator is advanced up to the match, so callers pass a fresh one to search from the start.
     */
    protected GraphicsNodeRI getChild(GraphicsNode data, ListIterator<GraphicsNodeRenderer> mChildren) {
        while (mChildren.hasNext()) {
            GraphicsNodeRI r = (GraphicsNodeRI) mChildren.next();
            if (r.getData().equals(data)) {
                return r;
            }
        }
        return null;
    }
    /**
     * Depth-first search that tests the start renderer itself, then each child, descending into a
     * child only when GraphicNodeUtil.isRecursiveNode accepts its data; null entries are skipped,
     * and both the start and those children are cast to composite types.
     */
    protected GraphicsNodeRenderer getChildFromAll(GraphicsNode g, CompositeGraphicsNodeRenderer nodeRenderer){
        if(g == null)
            return null;
        GraphicsNode node = null;
        if(g.equals(((CompositeGraphicsNodeRI)nodeRenderer).getData()))
            return nodeRenderer;

        ListIterator<GraphicsNodeRenderer>  mIndex = nodeRenderer.listIterator();
        while (mIndex.hasNext()) {
            GraphicsNodeRenderer r = mIndex.next();
            if (r == null) {
                continue;
            }
            node = ((GraphicsNodeRI) r).getData();
            if (g.equals(node)) {
                return r;
            }

            if (GraphicNodeUtil.isRecursiveNode(node)) {
                GraphicsNodeRenderer tmp = getChildFromAll(g, (CompositeGraphicsNodeRenderer) r);
                if (tmp != null) {
                    return tmp;
                }
            }
        }
        return null;
    }
    /**
     * Rebuilds the children from the data node's current children; the list is cleared and
     * geometry marked dirty even when there is no data, and nested composites get the map and
     * build their own children before addRendererNodes sets their parent.
     */
    void buildChildRenderer() {
        mChildren.clear();
        invalidateGeometryCache();
        if (getData() == null) {
            return;
        }
        List<GraphicsNodeRenderer> children = new ArrayList<GraphicsNodeRenderer>();
        CompositeGraphicsNode parentGraphicsNode = getData();
        GraphicsNodeRenderer node_r;
        for (Iterator<GraphicsNode> iter = parentGraphicsNode.listIterator(); iter.hasNext();) {
            GraphicsNode node = iter.next();
            node_r = RendererFactory.newNodeRenderer(node);
            if (node_r != null) {
                children.add(node_r);
                mRenderListener.put(node, node_r);
                if (GraphicNodeUtil.isRecursiveNode(node)) {
                    ((CompositeGraphicsNodeRI) node_r).setHashMap(mRenderListener);
                    ((CompositeGraphicsNodeRI) node_r).buildChildRenderer();
                }
            }
        }

        if (children.size() > 0) {
            addRendererNodes(children);
        }
    }
	@Override
	public void setValue(Integer value) {
		mValue = value;
	}
}
