/*
 * Converts between shape elements and ShapeNode objects. On reading, createGraphicsNode builds the
 * node and buildShape reads stroke width, stroke colour, paint style and path from attributes 656,
 * 256, 672 and 640. On writing, buildElement and onMutation write the same four values back.
 * buildElement leaves out exactly the values buildShape falls back to (width 1, black,
 * ShapeNode.DEFAULT_PAINT_STYLE), so a node holding those defaults round-trips through an element
 * that has no such attributes. StrokeElementBridge overrides buildShape to read more attributes
 * after these.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.elnovex.dom.Element;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;

/**
 * Bridge class for all shape elements of the SVG namespace.
 */
public class SVGShapeElementBridge extends AbstractGraphicsNodeBridge {

    /**
     * {@inheritDoc}
     */
    public int getLocalName() {
        return 2384;
    }

    /**
     * {@inheritDoc}
     */
    public int getNodeType() {
        return GraphicsNode.TYPE_SHAPE;
    }
    /**
     * Constructs a ShapeNode for the specified shape element.
     */
    protected GraphicsNode instantiateGraphicsNode() {
        return new ShapeNode();
    }

    /**
     * Creates the shape node and fills it from the element's attributes.
     */
    public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
        ShapeNode shapeNode;
        shapeNode = (ShapeNode) super.createGraphicsNode(ctx, e);

        // A null node from the superclass is returned without reading any attributes.
        if (shapeNode != null) {
            buildShape(ctx, e, shapeNode);
        }
        return shapeNode;
    }

    /**
     * Only attributes present on the element change the node, so an absent one leaves the node's
     * own initial value in place. A present value of the wrong type falls back to the default
     * passed to each converter.
     */
    protected void buildShape(BridgeContext ctx, Element e, ShapeNode node) {
        Value v = e.getAttribute(656);
        if (v != null) {
            float w = SVGUtilities.convertFloat(v, 1f);
            node.setStrokeWidth(w);
        }
        
        v = e.getAttribute(256);
        if (v != null) {
            node.setStrokeColor(SVGUtilities.convertInt(v, Color.BLACK));
        }

        v = e.getAttribute(672);
        if (v != null) {
            node.setStyle(SVGUtilities.convertPaintStyle(v, ShapeNode.DEFAULT_PAINT_STYLE));
        }

        v = e.getAttribute(640);
        if (v != null) {
            // The attribute's object is cast straight to Path, so it must hold an
            // android.graphics.Path.
            node.setShape((Path)v.getObject());
        }
    }
    
    /**
     * Returns an new instance of this bridge.
     */
    public Bridge getInstance() {
        return new SVGShapeElementBridge();
    }
    
    public boolean onMutation(MutationEvent event) {
        // Handles a modification only when the superclass did not. Each of the four known
        // attributes is copied from node to element and returns true; any other attribute returns
        // false.
        if (!super.onMutation(event)) {
            if (event.getEventType() == MutationEvent.MODIFICATION) {
                ShapeNode node = (ShapeNode) event.getTargetNode();
                Element e = mBridgeContext.getElement(node);
                int attrName = event.getAttrName();
                switch (attrName) {
                    case 256:{
                        e.setAttribute(256, SVGUtilities.convertInt(node.getStrokeColor()));
                    }   break;
                    
                    case 640:{
                        e.setAttribute(640, new PathValue(node.getShape()));
                    }   break;

                    case 656:{
                        e.setAttribute(656, SVGUtilities.convertFloat(node.getStrokeWidth()));
                    }   break;

                    case 672:{
                        Paint.Style style = node.getStyle();
                        // The style is stored as its enum ordinal, which convertPaintStyle maps
                        // back to a Paint.Style; for example Paint.Style.STROKE is stored as 1.
                        e.setAttribute(672, SVGUtilities.convertInt(style.ordinal()));
                    }   break;

                    default:
                        return false;
                }

                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge#buildElement(com.elnovex.widget.inkBrowser.bridge.BridgeContext, com.elnovex.widget.inkBrowser.gvt.GraphicsNode, com.elnovex.dom.Element)
     */
    public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
        super.buildElement(ctx, node, e);
        ShapeNode shapeNode = (ShapeNode) node;
        float strokeWidth = shapeNode.getStrokeWidth();
        // A value equal to the default buildShape uses is not written, and buildShape recovers it
        // from the missing attribute; a width of exactly 1, for example, leaves attribute 656
        // unset.
        if (strokeWidth != 1) {
            e.setAttribute(656, SVGUtilities.convertFloat(strokeWidth));
        }
        int strokeColor = shapeNode.getStrokeColor();
        if (strokeColor != Color.BLACK) {
            e.setAttribute(256, SVGUtilities.convertInt(strokeColor));
        }
        Paint.Style style = shapeNode.getStyle();
        int styleValue = style.ordinal();
        if (style != ShapeNode.DEFAULT_PAINT_STYLE) {
            e.setAttribute(672, SVGUtilities.convertInt(styleValue));
        }
        
        Path path = shapeNode.getShape();
        // A null or empty path writes no attribute 640. For a stroke element that also has no
        // stroke data, this makes StrokeElementBridge.buildShape remove the element when it is
        // read back.
        if (path != null && !path.isEmpty()) {
            e.setAttribute(640, new PathValue(shapeNode.getShape()));
        }
    }
}
