/*
 * Extends the shape bridge for stroke elements backed by StrokeImpl nodes. Besides the shape
 * attributes, it reads and writes stroke data in attribute 48 and an id in attribute 304. On
 * reading, an element that carries neither a stroke-data object nor a path attribute is removed
 * from its parent and unbound from the context.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

public class StrokeElementBridge extends SVGShapeElementBridge {

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.SVGShapeElementBridge#getLocalName()
     */
    @Override
    public int getLocalName() {
        return 32;
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.SVGShapeElementBridge#getNodeType()
     */
    @Override
    public int getNodeType() {
        return GraphicsNode.TYPE_STROKE;
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.SVGShapeElementBridge#instantiateGraphicsNode()
     */
    @Override
    protected GraphicsNode instantiateGraphicsNode() {
        // The node is tied to the context's ink, so mBridgeContext must be set before any node is
        // created.
        return new StrokeImpl(mBridgeContext.getInk());
    }

    public Bridge getInstance() {
        return new StrokeElementBridge();
    }

    @Override
    protected void buildShape(BridgeContext ctx, Element e, ShapeNode node) {
        // The shape attributes are read first, including the path attribute that decides below
        // whether the element is kept.
        super.buildShape(ctx, e, node); 
        StrokeNode strokeNode = (StrokeNode) node;
        Value v = e.getAttribute(48);
        boolean nullElement = true;
        if ( v != null) {
            // A stroke-data attribute without an object counts as absent.
            if (v.getObject() != null) {
                strokeNode.setStrokeData((Strokes) v.getObject());
                nullElement = false;
            }
        }

        v = e.getAttribute(304);
        if ( v != null) {
            strokeNode.setId(v.getInt());
        }

        if (e.getAttribute(640) != null) {
            nullElement = false;
        }
        // an element with neither stroke data nor path data is dropped
        if (nullElement) {
            // The element must have a parent here. After removal, createGraphicsNode still returns
            // the node built for it, but the element is no longer in its parent or bound to the
            // context.
            e.getParent().remove(e);
            ctx.unbind(e);
        }
    }
    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge#buildElement(com.elnovex.widget.inkBrowser.bridge.BridgeContext, com.elnovex.widget.inkBrowser.gvt.GraphicsNode, com.elnovex.dom.Element)
     */
    @Override
    public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
        super.buildElement(ctx, node, e);
        StrokeNode strokeNode = (StrokeNode) node;
        Strokes data = strokeNode.getStrokeData();
        if (data != null) {
            e.setAttribute(48, new StrokesValue(data));
        }
        // The id is written on every build, while stroke data is written only when present.
        e.setAttribute(304, SVGUtilities.convertInt(strokeNode.getId()));
    }
    @Override
    public boolean onMutation(MutationEvent event) {
        if (!super.onMutation(event)) {
            if (event.getEventType() == MutationEvent.MODIFICATION) {
                int attrName = event.getAttrName();
                StrokeNode strokeNode = (StrokeNode) event.getTargetNode();
                // A change to attribute 48 replaces the element's stroke data and reports the
                // event as handled. A change to 304 copies the id to the element, and the method
                // then returns false as it does for other attributes.
                if (attrName == 48) {
                    Element e = mBridgeContext.getElement(strokeNode);
                    e.setAttribute(attrName, new StrokesValue(strokeNode.getStrokeData()));
                    
                    return true;
                } else if (attrName == 304) {
                    Element e = mBridgeContext.getElement(strokeNode);
                    e.setAttribute(attrName, SVGUtilities.convertInt(strokeNode.getId()));
                }
                return false;
            }
        }
        return false;
    }
}
