/*
 * Maps one element kind to a CanvasGraphicsNode and keeps attribute 112 in step with the node's
 * document rectangle in both directions, on top of the behaviour inherited from SVGGElementBridge.
 * createGraphicsNode reads the attribute into the node. buildElement writes the rectangle back
 * when it is not null. onMutation copies it back after the node reports a change to that
 * attribute.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;

public class SVGSVGElementBridge extends SVGGElementBridge {

    /**
     * {@inheritDoc}
     */
    public int getLocalName() {
        return 2048;
    }

    /**
     * {@inheritDoc}
     */
    public int getNodeType() {
        return GraphicsNode.TYPE_CANVAS;
    }

    /**
     * {@inheritDoc}
     */
    public Bridge getInstance() {
        return new SVGSVGElementBridge();
    }

    /**
     * Creates a <code>CanvasGraphicsNode</code>
     */
    protected GraphicsNode instantiateGraphicsNode() {
        return new CanvasGraphicsNode();
    }

    /**
     * Creates the canvas node and applies the view box of the element.
     */
    public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
        CanvasGraphicsNode cgn;
        cgn = (CanvasGraphicsNode)super.createGraphicsNode(ctx, e);

        // A missing attribute, or one that is not a float array, makes convertRectF return null,
        // and that null is passed on to the node as is.
        Value value = e.getAttribute(112);

        cgn.setDocumentRect(SVGUtilities.convertRectF(value));
        return cgn;
    }

    @Override
    public boolean onMutation(MutationEvent event) {
        // Attribute 112 is copied only when the superclass did not already handle the event and
        // the event is a modification. Every other attribute falls through to the final false.
        if (!super.onMutation(event)) {
            if (event.getEventType() == MutationEvent.MODIFICATION) {
                CanvasGraphicsNode node = (CanvasGraphicsNode) event.getTargetNode();
                Element e = mBridgeContext.getElement(node);
                int attrName = event.getAttrName();
                switch (attrName) {
                    case 112:
                        e.setAttribute(112, SVGUtilities.convertRectF(node.getDocumentRect()));
                        return true;

                    default:
                        break;
                }
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge#buildElement(com.elnovex.widget.inkBrowser.bridge.BridgeContext, com.elnovex.widget.inkBrowser.gvt.GraphicsNode, com.elnovex.dom.Element)
     */
    public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
        super.buildElement(ctx, node, e);

        CanvasGraphicsNode canvasNode = (CanvasGraphicsNode) node;
        RectF svgRect = canvasNode.getDocumentRect();
        if (svgRect != null) {
            e.setAttribute(112, SVGUtilities.convertRectF(svgRect));
        }
    }

}
