/*
 * Maps a free text element to a TextNode in the graphics tree and back, and keeps the element in
 * step when the node changes. buildShape reads the layout attributes with fallbacks. It then scans
 * every child for a text child (name 2368) and a candidate child (name 2160) and passes what it
 * found to TextContent.setContent. buildElement writes the attributes that differ from those
 * fallbacks, then appends a text child and, when candidate text exists, a candidate child.
 * onMutation copies one modified attribute from the node to the element, finding or creating the
 * matching child for the text and candidate cases.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.TextNode;

import java.util.ArrayList;

public class TextElementBridge extends SVGShapeElementBridge {

    public TextElementBridge() {
    }

    @Override
    public int getLocalName() {
        return 2144;
    }

    @Override
    public int getNodeType() {
        return GraphicsNode.TYPE_TEXT;
    }

    @Override
    protected GraphicsNode instantiateGraphicsNode() {
        return new TextNode();
    }

    public Bridge getInstance() {
        return new TextElementBridge();
    }

    @Override
    protected void buildShape(BridgeContext ctx, Element e, ShapeNode node) {
        // The inherited shape build runs first; the cast relies on instantiateGraphicsNode having
        // produced a TextNode.
        super.buildShape(ctx, e, node);
        TextNode textNode = (TextNode) node;
        TextNode.TextContent textContent = new TextNode.TextContent();
        Value v;

        // Area
        v = e.getAttribute(112);
        if (v != null) {
            textContent.setEditArea(SVGUtilities.convertRectF(v));
        }

        // FontFamily
        v = e.getAttribute(688);
        if (v != null) {
            textContent.mFontFamily = SVGUtilities.convertString(v);
        }

        // FontSize
        v = e.getAttribute(704);
        // These fallbacks (25.0 size, 0 ascent, 0 style, 1.3 multiplier, 3.0 add) differ from the
        // text box bridge's, and each must equal the literal buildElement compares against. For
        // example, a multiplier read as 1.3F equals the 1.3F in buildElement exactly, so it is not
        // written back.
        textContent.mFontSize = SVGUtilities.convertFloat(v, 25.0F);

        // Ascent
        v = e.getAttribute(464);
        textContent.mAscent = SVGUtilities.convertFloat(v, 0.0F);

        // FontStyle
        v = e.getAttribute(720);
        textContent.mFontStyle = SVGUtilities.convertInt(v, 0);

        // SpacingMult
        v = e.getAttribute(432);
        textContent.mSpacingMult = SVGUtilities.convertFloat(v, 1.3F);

        // SpacingAdd
        v = e.getAttribute(448);
        textContent.mSpacingAdd = SVGUtilities.convertFloat(v, 3.0F);

        // Lines start
        v = e.getAttribute(736);
        if (v != null) {
            textContent.mLinesStart = v.getIntArray();
        }

        // Lines left bottom
        v = e.getAttribute(752);
        if (v != null) {
            textContent.mLinesLeftBottom = v.getFloatArray();
        }

        // Children are only scanned when there are any; with none, setContent is never called and
        // TextContent keeps its initial content.
        if (e.size() > 0) {
            String content = null;
            String candidate = null;
            ArrayList<Byte> candidateLengths = null;

            int count = e.size();
            // Every child is visited in order, and a later child of the same name overwrites what
            // an earlier one set, so the last text child and the last candidate child win.
            // Children with other names are skipped.
            for (int tt = 0; tt < count; tt ++) {
                Element child = e.get(tt);
                switch (child.getName()) {
                    case 2368:
                        v = child.getAttribute(576);
                        if (v != null) {
                            content = SVGUtilities.convertString(v);
                        }
                        break;
                    case 2160:
                        v = child.getAttribute(592);
                        if (v != null) {
                            candidate = SVGUtilities.convertString(v);
                        }
                        // Each byte of attribute 1120 is boxed into the list in order, so bytes
                        // {3, 5} give the list [3, 5]. If the candidate child lacks this
                        // attribute, candidateLengths stays null even though candidate may be set.
                        v = child.getAttribute(1120);
                        if (v != null) {
                            byte[] ints = v.getByteArray();
                            candidateLengths = new ArrayList<Byte>(ints.length);
                            for (int i = 0; i < ints.length;) {
                                candidateLengths.add(ints[i++]);
                            }
                        }
                        break;
                }
            }
            // Any of the three arguments may be null here, for example content when only a
            // candidate child exists.
            textContent.setContent(content, candidate, candidateLengths);
        }

        textNode.setTextContent(textContent);
    }

    @Override
    public void buildElement(BridgeContext ctx, GraphicsNode node,
            Element e) {
        // The inherited build writes the shape's own attributes into e before the text attributes
        // are added.
        super.buildElement(ctx, node, e);
        TextNode textNode = (TextNode) node;
        TextNode.TextContent textContent = textNode.getTextContent();

        if (textContent.mArea != null) {
            e.setAttribute(112, SVGUtilities
                    .convertRectF(textContent.mArea));
        }

        if (textContent.mFontFamily != null) {
            e.setAttribute(688, SVGUtilities
                    .convertString(textContent.mFontFamily));
        }

        if (textContent.mFontSize != 25.0F) {
            e.setAttribute(704, SVGUtilities
                    .convertFloat(textContent.mFontSize));
        }

        if (textContent.mAscent != 0.0F) {
            e.setAttribute(464, SVGUtilities
                    .convertFloat(textContent.mAscent));
        }

        if (textContent.mFontStyle != 0) {
            e.setAttribute(720, SVGUtilities
                    .convertInt(textContent.mFontStyle));
        }

        if (textContent.mSpacingMult != 1.3F) {
            e.setAttribute(432, SVGUtilities
                    .convertFloat(textContent.mSpacingMult));
        }

        if (textContent.mSpacingAdd != 3.0F) {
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

        // Content is read through getContent rather than a field; a null result means no text
        // child is written.
        String content = textContent.getContent();
        if (content != null) {
            Element child = mBridgeContext.getDocument().createElement(2368);
            child.setAttribute(576, SVGUtilities.convertString(content));
            e.add(child);
            mBridgeContext.getDocument().addText(content.toCharArray());
        }

        // The candidate child carries both the candidate string and its lengths as a byte array,
        // the same two attributes buildShape reads back.
        String candidate = textContent.getCandidateText();
        if (candidate != null) {
            Element child = mBridgeContext.getDocument().createElement(2160);
            child.setAttribute(592, SVGUtilities.convertString(candidate));
            child.setAttribute(1120, SVGUtilities.convertByteArray(textContent.getCandidateTextLenghts()));
            e.add(child);
        }
    }

    @Override
    public boolean onMutation(MutationEvent event) {
        // The event is only handled here when the inherited bridge did not handle it, and then
        // only MODIFICATION events. Values are taken from the node's current TextContent.
        if (!super.onMutation(event)) {
            if (event.getEventType() == MutationEvent.MODIFICATION) {
                int attrName = event.getAttrName();
                TextNode textNode = (TextNode) event.getTargetNode();
                Element element = mBridgeContext.getElement(textNode);
                TextNode.TextContent textContent = textNode.getTextContent();

                switch (attrName) {
                    case 112:
                        element.setAttribute(attrName, SVGUtilities.convertRectF(textContent.mArea));
                        break;
                    case 688:
                        element.setAttribute(attrName, SVGUtilities.convertString(textContent.mFontFamily));
                        break;
                    case 704:
                        element.setAttribute(attrName, SVGUtilities.convertFloat(textContent.mFontSize));
                        break;
                    case 464:
                        element.setAttribute(attrName, SVGUtilities.convertFloat(textContent.mAscent));
                        break;
                    case 432:
                        element.setAttribute(attrName, SVGUtilities.convertFloat(textContent.mSpacingMult));
                        break;
                    case 448:
                        element.setAttribute(attrName, SVGUtilities.convertFloat(textContent.mSpacingAdd));
                        break;
                    case 720:
                        element.setAttribute(attrName, SVGUtilities.convertInt(textContent.mFontStyle));
                        break;
                    case 736:
                        element.setAttribute(attrName, SVGUtilities.convertIntArray(textContent.mLinesStart));
                        break;
                    case 752:
                        element.setAttribute(attrName, SVGUtilities.convertFloatArray(textContent.mLinesLeftBottom));
                        break;
                    // The text child is found by name, so other children such as the candidate one
                    // can come before it; if none exists, one is added.
                    case 576: {
                        int count = element.size();
                        int i = 0;
                        for (; i < count; i ++) {
                            Element child = element.get(i);
                            if (child.getName() == 2368) {
                                child.setAttribute(attrName, SVGUtilities.convertString(textContent.getContent()));
                                break;
                            }
                        }
                        // i equals count only when the loop ran to the end without a match,
                        // because break leaves i at the index of the text child it updated.
                        if (i == count) {
                            Element child = mBridgeContext.getDocument().createElement(2368);
                            child.setAttribute(attrName, SVGUtilities.convertString(textContent.getContent()));
                            element.add(child);
                        }
                    }
                        break;
                    // Only the first candidate child is touched. If the node no longer has
                    // candidate text the child is removed; otherwise its string and lengths are
                    // rewritten. Breaking right after remove keeps the loop from indexing with the
                    // stale total, and with no candidate child present nothing happens.
                    case 2160: {
                        int total = element.size();
                        for (int c = 0; c < total; c ++) {
                            Element child = element.get(c);
                            if (child.getName() == 2160) {
                                String candidate = textContent.getCandidateText();
                                if (candidate == null) {
                                    element.remove(child);
                                    break;
                                }
                                else {
                                    child.setAttribute(592, SVGUtilities.convertString(textContent.getCandidateText()));
                                    child.setAttribute(1120, SVGUtilities.convertByteArray(textContent.getCandidateTextLenghts()));
                                    break;
                                }
                            }
                        }
                    }
                        break;
                }
            }
        }
        // Returns false on every path, including after the element was changed.
        return false;
    }
}
