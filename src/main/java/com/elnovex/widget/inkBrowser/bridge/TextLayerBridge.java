/*
 * Binds the text layer element, a composite, to a TextLayerNode that holds layer-wide font,
 * spacing, padding and page size settings. createGraphicsNode reads those settings with fallbacks
 * and records the node on the BridgeContext through setTextLayerNode. buildElement writes every
 * setting back unconditionally. onMutation mirrors modified settings onto the element and keeps
 * children in step: an added node is built against this layer's element, and a removed node's
 * element is detached and unbound.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;

public class TextLayerBridge extends AbstractGraphicsNodeBridge {

    public TextLayerBridge() {
    }

    @Override
    public int getLocalName() {
        return 2176;
    }

    @Override
    public int getNodeType() {
        return GraphicsNode.TYPE_TEXT_LAYER;
    }

    @Override
    protected GraphicsNode instantiateGraphicsNode() {
        return new TextLayerNode();
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    @Override
    public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
        // The inherited call creates the node. The null check only guards the attribute reads;
        // setTextLayerNode below runs whether or not a node was created.
        TextLayerNode layerNode = (TextLayerNode) super.createGraphicsNode(ctx, e);
        if (layerNode != null) {
            Value v;

            // FontFamily
            v = e.getAttribute(688);
            if (v != null) {
                layerNode.setFontFamily(SVGUtilities.convertString(v));
            }

            // FontSize
            v = e.getAttribute(704);
            // The size fallback of 16.0 matches the text box bridge, while the 1.3 and 3.0 spacing
            // fallbacks match the free text bridge; page height and width fall back to 0.0.
            layerNode.setFontSize(SVGUtilities.convertFloat(v, 16.0F));

            // FontStyle
            v = e.getAttribute(720);
            layerNode.setFontStyle(SVGUtilities.convertInt(v, 0));

            // SpacingMult
            v = e.getAttribute(432);
            layerNode.setSpacingMult(SVGUtilities.convertFloat(v, 1.3F));

            // SpacingAdd
            v = e.getAttribute(448);
            layerNode.setSpacingAdd(SVGUtilities.convertFloat(v, 3.0F));

            // Ascent
            v = e.getAttribute(464);
            layerNode.setAscent(SVGUtilities.convertFloat(v, 0.0F));

            // Padding
            v = e.getAttribute(784);
            // Padding is the one setting read without a fallback argument; whatever convertRectF
            // returns for a missing attribute is stored.
            layerNode.setPadding(SVGUtilities.convertRectF(v));
            
            // PageHeight
            v = e.getAttribute(960);
            layerNode.setPageHeight(SVGUtilities.convertFloat(v, 0.0F));
            
            // PageWidth
            v = e.getAttribute(944);
            layerNode.setPageWidth(SVGUtilities.convertFloat(v, 0.0F));
        }
        ctx.setTextLayerNode(layerNode);
        return layerNode;
    }

    @Override
    public void buildElement(BridgeContext ctx, GraphicsNode node,
            Element e) {
        // The inherited build runs first, then all nine settings are written even when they equal
        // their fallbacks, so a saved layer always carries every one of these attributes.
        super.buildElement(ctx, node, e);

        TextLayerNode layerNode = (TextLayerNode) node;

        e.setAttribute(688, SVGUtilities
                .convertString(layerNode.getFontFamily()));

        e.setAttribute(704, SVGUtilities
                .convertFloat(layerNode.getFontSize()));

        e.setAttribute(720, SVGUtilities
                .convertInt(layerNode.getFontStyle()));

        e.setAttribute(432, SVGUtilities
                .convertFloat(layerNode.getSpacingMult()));

        e.setAttribute(448, SVGUtilities
                .convertFloat(layerNode.getSpacingAdd()));

        e.setAttribute(464, SVGUtilities
                .convertFloat(layerNode.getAscent()));

        e.setAttribute(784, SVGUtilities.convertRectF(layerNode
                .getPadding()));
        
        e.setAttribute(960, SVGUtilities
                .convertFloat(layerNode.getPageHeight()));
        
        e.setAttribute(944, SVGUtilities
                .convertFloat(layerNode.getPageWidth()));
    }

    @Override
    public boolean onMutation(MutationEvent event) {
        if (!super.onMutation(event)) {
            // The attribute name, target node and its bound element are fetched before the event
            // type is checked, so they are read for additions and removals too.
            int attrName = event.getAttrName();
            TextLayerNode layerNode = (TextLayerNode) event
                    .getTargetNode();
            Element element = mBridgeContext.getElement(layerNode);
            switch (event.getEventType()) {
                // MODIFICATION returns true even for an attribute name the inner switch does not
                // list.
                case MutationEvent.MODIFICATION:
                    switch (attrName) {
                        case 688:
                            element.setAttribute(attrName, SVGUtilities
                                    .convertString(layerNode.getFontFamily()));
                            break;
                        case 704:
                            element.setAttribute(attrName, SVGUtilities
                                    .convertFloat(layerNode.getFontSize()));
                            break;
                        case 720:
                            element.setAttribute(attrName, SVGUtilities
                                    .convertInt(layerNode.getFontStyle()));
                            break;
                        case 432:
                            element.setAttribute(attrName, SVGUtilities
                                    .convertFloat(layerNode.getSpacingMult()));
                            break;
                        case 448:
                            element.setAttribute(attrName, SVGUtilities
                                    .convertFloat(layerNode.getSpacingAdd()));
                            break;
                        case 464:
                            element.setAttribute(attrName, SVGUtilities
                                    .convertFloat(layerNode.getAscent()));
                            break;
                        case 784:
                            element.setAttribute(784, SVGUtilities
                                    .convertRectF(layerNode.getPadding()));
                            break;
                        case 944:
                            element.setAttribute(944, SVGUtilities
                                    .convertFloat(layerNode.getPageWidth()));
                            break;
                        case 960:
                            element.setAttribute(960, SVGUtilities
                                    .convertFloat(layerNode.getPageHeight()));
                            break;
                    }
                    return true;
                case MutationEvent.ADDITION: {
                    // The related node is the added child. It is handed to the context's GVT
                    // builder together with this layer's element.
                    GraphicsNode node = event.getRelatedNode();
                    mBridgeContext.getGVTBuilder().buildElement(mBridgeContext,
                            node, element);
                    return true;
                }

                case MutationEvent.REMOVAL: {
                    GraphicsNode node = event.getRelatedNode();
                    // The child's element is looked up through the context; when none is bound to
                    // the node, nothing is removed. Otherwise it is detached from the layer
                    // element first and then unbound from the context.
                    Element child = mBridgeContext.getElement(node);
                    if (child != null) {
                        element.remove(child);
                        mBridgeContext.unbind(child);
                    }
                    return true;
                }
            }
        }

        // Reached when the inherited bridge handled the event, or when the event type is none of
        // the three above.
        return false;
    }
}
