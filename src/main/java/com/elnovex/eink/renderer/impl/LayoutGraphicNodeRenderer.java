/*
 * Keeps a needs-measure flag for composite renderers and raises it on every change that can alter
 * layout. New data and any append, insert, remove or replace of child nodes raise the flag here
 * and, through requsetLayout, in each enclosing LayoutGraphicNodeRenderer. An attribute change
 * raises it in the direct children that are LayoutGraphicNodeRenderer. Subclasses read the flag
 * with isMeasure and lower it with resetMeasure once they have measured.
 */
package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;

public class LayoutGraphicNodeRenderer extends CompositeGraphicsNodeRI {

    /**
     * Starts true, so a subclass that checks isMeasure measures on its first pass.
     */
    private boolean mNeedMeasure = true;

    protected LayoutGraphicNodeRenderer(GraphicsNode node) {
        super(node);
    }

    @Override
    public void setData(GraphicsNode data) {
        super.setData(data);
        requsetLayout();
    }

    protected boolean isMeasure() {
        return mNeedMeasure;
    }

    protected void resetMeasure() {
        mNeedMeasure = false;
    }

    /**
     * Climbs through every parent that is a LayoutGraphicNodeRenderer, so a change deep in the
     * tree also marks each enclosing layout for a new measure.
     */
    protected void requsetLayout() {
        if (mParent instanceof LayoutGraphicNodeRenderer) {
            ((LayoutGraphicNodeRenderer) mParent).requsetLayout();
        }
        mNeedMeasure = true;
    }

    protected void dispatchChildRequestLayout() {
        for (GraphicsNodeRenderer nodeRenderer : getChildren()) {
            if (nodeRenderer instanceof LayoutGraphicNodeRenderer) {
                ((LayoutGraphicNodeRenderer) nodeRenderer).requsetLayout();
            }
        }
    }

    @Override
    protected void onGraphicsNodeAttributeChange(GraphicsNode changeNode) {
        super.onGraphicsNodeAttributeChange(changeNode);
        dispatchChildRequestLayout();
    }

    @Override
    protected void onGraphicsNodeAppend(NodeSequence newNodes) {
        super.onGraphicsNodeAppend(newNodes);
        requsetLayout();
    }

    @Override
    protected void onGraphicsNodeInsert(GraphicsNode beforeNode, NodeSequence newNodes) {
        super.onGraphicsNodeInsert(beforeNode, newNodes);
        requsetLayout();
    }

    @Override
    protected void onGraphicsNodeRemove(NodeSequence oldNodes) {
        super.onGraphicsNodeRemove(oldNodes);
        requsetLayout();
    }

    @Override
    protected void onGraphicsNodeReplace(NodeSequence oldNodes, NodeSequence newNodes) {
        super.onGraphicsNodeReplace(oldNodes, newNodes);
        requsetLayout();
    }

}
