/*
 * Maps a text box between its document element and a TextBoxNode in the graphics tree, in both
 * directions. buildShape runs after the inherited shape build and fills a new TextContent from the
 * element's attributes and from attribute 576 of the first child, then hands it to the node.
 * buildElement does the reverse when the node is written out. onMutation copies one changed
 * attribute from the node's current TextContent back to its bound element. Scalar values are read
 * with a fallback and written only when they differ from it, so an unchanged value round-trips as
 * an absent attribute.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;

public class TextBoxElementBridge extends SVGShapeElementBridge {

    public TextBoxElementBridge() {
    }

    @Override
    public int getLocalName() {
        return 2080;
    }

    @Override
    public int getNodeType() {
        return GraphicsNode.TYPE_TEXT_BOX;
    }

    @Override
    protected GraphicsNode instantiateGraphicsNode() {
        return new TextBoxNode();
    }

    /**
     * Returns a new bridge on each call rather than this instance.
     */
    public Bridge getInstance() {
        return new TextBoxElementBridge();
    }

    @Override
    protected void buildShape(BridgeContext ctx, Element e, ShapeNode node) {
        // The inherited shape build runs first; the cast below relies on instantiateGraphicsNode
        // having produced a TextBoxNode.
        super.buildShape(ctx, e, node);
        TextBoxNode textNode = (TextBoxNode) node;
        // A fresh TextContent is filled and only attached at the end, so the node keeps its
        // previous content until every attribute has been read.
        TextBoxNode.TextContent textContent = new TextBoxNode.TextContent();
        Value v;

        // Area
        v = e.getAttribute(112);
        if (v != null) {
            textContent.setEditArea(SVGUtilities.convertRectF(v));
        }

        // FontName
        v = e.getAttribute(688);
        if (v != null) {
            textContent.mFontFamily = SVGUtilities.convertString(v);
        }

        // FontSize
        v = e.getAttribute(704);
        // 16.0 is the fallback here, and buildElement skips writing exactly 16.0. The two literals
        // must stay equal, or a saved size of 16.0 would be written as no attribute and load back
        // as some other value.
        textContent.mFontSize = SVGUtilities.convertFloat(v, 16.0F);

        // FontStyle
        v = e.getAttribute(720);
        textContent.mFontStyle = SVGUtilities.convertInt(v, 0);

        // SpacingMult
        v = e.getAttribute(432);
        textContent.mSpacingMult = SVGUtilities.convertFloat(v, 1.0F);

        // SpacingAdd
        v = e.getAttribute(448);
        textContent.mSpacingAdd = SVGUtilities.convertFloat(v, 0.0F);

        // Lines start
        v = e.getAttribute(736);
        // Both line arrays are taken raw from the Value and stay null when the attribute is
        // absent; buildElement then writes nothing for them.
        if (v != null) {
            textContent.mLinesStart = v.getIntArray();
        }

        // Lines left bottom
        v = e.getAttribute(752);
        if (v != null) {
            textContent.mLinesLeftBottom = v.getFloatArray();
        }

        // Content
        if (e.size() > 0) {
            Element child = e.get(0);
            v = child.getAttribute(576);
            if (v != null) {
                textContent.mContent = SVGUtilities.convertString(v);
            }
        }

        textNode.setTextContent(textContent);
    }

    @Override
    public void buildElement(BridgeContext ctx, GraphicsNode node,
            Element e) {
        // The inherited build writes the shape's own attributes into e before the text attributes
        // are added.
        super.buildElement(ctx, node, e);
        TextBoxNode textNode = (TextBoxNode) node;
        TextBoxNode.TextContent textContent = textNode.getTextContent();

        if (textContent.mArea != null) {
            e.setAttribute(112, SVGUtilities
                    .convertRectF(textContent.mArea));
        }

        if (textContent.mFontFamily != null) {
            e.setAttribute(688, SVGUtilities
                    .convertString(textContent.mFontFamily));
        }

        // This is an exact float comparison against the same literal buildShape uses as its
        // fallback. A size read back as 16.0 is never written, while 16.5 is.
        if (textContent.mFontSize != 16.0F) {
            e.setAttribute(704, SVGUtilities
                    .convertFloat(textContent.mFontSize));
        }

        if (textContent.mFontStyle != 0) {
            e.setAttribute(720, SVGUtilities
                    .convertInt(textContent.mFontStyle));
        }

        if (textContent.mSpacingMult != 1.0F) {
            e.setAttribute(432, SVGUtilities
                    .convertFloat(textContent.mSpacingMult));
        }

        if (textContent.mSpacingAdd != 0.0F) {
            e.setAttribute(448, SVGUtilities
                    .convertFloat(textContent.mSpacingAdd));
        }

        if (textContent.mLinesStart != null) {
            e.setAttribute(736, SVGUtilities
                    .convertIntArray(textContent.mLinesStart));
        }

        if (textContent.mLinesLeftBottom != null) {
            e.setAttribute(752, SVGUtilities
                    .convertFloatArray(textContent.mLinesLeftBottom));
        }

        // The text goes into a new child element rather than onto e, which matches where
        // buildShape looks for it. The characters are also passed to the document's addText.
        if (textContent.mContent != null) {
            Element child = mBridgeContext.getDocument().createElement(2368);
            child.setAttribute(576, SVGUtilities.convertString(textContent.mContent));
            e.add(child);
            mBridgeContext.getDocument().addText(textContent.mContent.toCharArray());
        }
    }

    @Override
    public boolean onMutation(MutationEvent event) {
        // The event is only handled here when the inherited bridge did not handle it, and then
        // only MODIFICATION events. The value written comes from the node's current TextContent,
        // not from the event.
        if (!super.onMutation(event)) {
            if (event.getEventType() == MutationEvent.MODIFICATION) {
                int attrName = event.getAttrName();
                TextBoxNode textNode = (TextBoxNode) event.getTargetNode();
                Element element = mBridgeContext.getElement(textNode);
                TextBoxNode.TextContent textContent = textNode.getTextContent();

                // An attribute name not listed below leaves the element unchanged.
                switch (attrName) {
                    case 112:
                        element.setAttribute(attrName, SVGUtilities
                                .convertRectF(textContent.mArea));
                        break;
                    case 688:
                        element.setAttribute(attrName, SVGUtilities
                                .convertString(textContent.mFontFamily));
                        break;
                    case 704:
                        element.setAttribute(attrName, SVGUtilities
                                .convertFloat(textContent.mFontSize));
                        break;
                    case 432:
                        element.setAttribute(attrName, SVGUtilities
                                .convertFloat(textContent.mSpacingMult));
                        break;
                    case 448:
                        element.setAttribute(attrName, SVGUtilities
                                .convertFloat(textContent.mSpacingAdd));
                        break;
                    case 720:
                        element.setAttribute(attrName, SVGUtilities
                                .convertInt(textContent.mFontStyle));
                        break;
                    case 736:
                        element.setAttribute(attrName, SVGUtilities
                                .convertIntArray(textContent.mLinesStart));
                        break;
                    case 752:
                        element.setAttribute(attrName, SVGUtilities
                                .convertFloatArray(textContent.mLinesLeftBottom));
                        break;
                    case 576:
                        // The text lives on the first child, so this assumes buildElement or the
                        // loaded file put one there; with no child, one is created first.
                        if (element.size() == 0) {
                            element.add(mBridgeContext.getDocument().createElement(2368));
                        }
                        element = element.get(0);
                        element.setAttribute(attrName, SVGUtilities
                                .convertString(textContent.mContent));
                        break;
                }
            }
        }
        // Returns false on every path, including after an attribute has been copied.
        return false;
    }
}
