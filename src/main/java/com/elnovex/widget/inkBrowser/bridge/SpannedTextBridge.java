/*
 * Converts between a text element and a SpannedTextNode. On reading, fillStrokeData(Element,
 * StoreData) gathers into one StoreData the line starts, line positions and area, plus serialized
 * spans, text and candidate data from child elements 2256, 2368 and 2160. newSpanText then turns
 * that StoreData into a SpannedText carrying candidate spans and deserialized spans. On writing,
 * setElement takes the node's saving Layout, and fillStrokeData(Layout, StoreData) derives the
 * same fields from it. Those fields are stored on the element and its three children, which are
 * created when missing. One StoreData and one SpanParser per bridge instance are reused for every
 * conversion, so conversions on one instance must not overlap.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.bridge.span.SpanParser;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.Span;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;

public class SpannedTextBridge extends AbstractGraphicsNodeBridge {

    /**
     * The strokeData properties
     */
    public static class StoreData implements Cloneable{
        static final int DEFAULT_FONT_STYLE = Typeface.NORMAL;
        /** 
         * The default font family
         */
        static final String DEFAULT_FONT_FAMLITY = null;
        
        /** Area */
        public RectF area = new RectF();
        /** Line start */
        public int[] lineStart;
        /** The left bottom of each line */
        public float[] lineLeftBottoms;
        /** Candiate text */
        public String candiateText;
        /** The text */
        public String text = "";
        /** Candiate text length */
        public byte[] candiateTextLengths;
        /** Span */
        public byte[] spans = null;
        
        /**
         * Returns a separate copy whose arrays and rectangle are not shared with this instance.
         */
        public StoreData clone() {
            StoreData data = new StoreData();
            data.copy(this);
            return data;
        }
        
        public void reset() {
            // Clears every field so that values from an earlier element cannot carry over to the
            // next one read into the same instance.
            area.setEmpty();
            lineStart = null;
            lineLeftBottoms = null;
            candiateText = null;
            text = "";
            candiateTextLengths = null;
            spans = null;
        }

        /**
         * Copies all fields of the given data into this one.
         */
        public void copy(StoreData data) {
            // Copying onto itself is skipped. Arrays are copied into new arrays (spans through
            // clone), so later changes to either instance do not reach the other.
            if (this != data) {
                area.set(data.area);
                if (data.lineStart != null) {
                    lineStart = new int[data.lineStart.length];
                    try {
                        System.arraycopy(data.lineStart, 0, lineStart, 0, lineStart.length);
                    } catch (NoSuchMethodError e) {
                        System.arraycopy(data.lineStart, 0, lineStart, 0, lineStart.length);
                    }
                }
                if (data.lineLeftBottoms != null) {
                    lineLeftBottoms = new float[data.lineLeftBottoms.length];
                    try {
                        System.arraycopy(data.lineLeftBottoms, 0, lineLeftBottoms, 0, lineLeftBottoms.length);
                    } catch (NoSuchMethodError e) {
                        System.arraycopy(data.lineLeftBottoms, 0, lineLeftBottoms, 0, lineLeftBottoms.length);
                    }
                }
                candiateText = data.candiateText != null ? new String(data.candiateText) : null;
                text = data.text != null ? new String(data.text) : null;
                if (data.candiateTextLengths != null) {
                    candiateTextLengths = new byte[data.candiateTextLengths.length];
                    try {
                        System.arraycopy(data.candiateTextLengths, 0, candiateTextLengths, 0, candiateTextLengths.length);
                    } catch (NoSuchMethodError e) {
                        System.arraycopy(data.candiateTextLengths, 0, candiateTextLengths, 0, candiateTextLengths.length);
                    }
                }
                spans = data.spans == null ? null : data.spans.clone();
            }
        }
    }

    /**
     * One parser per bridge; its serializer and deserializer are reused by newSpanText and
     * fillStrokeData(Layout, StoreData).
     */
    private final SpanParser parser = new SpanParser();
    /**
     * Scratch data shared by createGraphicsNode and setElement. Each use starts with reset, so its
     * contents mean something only until the next conversion on this bridge.
     */
    private final StoreData mTmepData = new StoreData();
    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.Bridge#getLocalName()
     */
    public int getLocalName() {
        return 2240;
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.Bridge#getNodeType()
     */
    public int getNodeType() {
        return GraphicsNode.TYPE_SPANNED_TEXT;
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge#instantiateGraphicsNode()
     */
    @Override
    protected GraphicsNode instantiateGraphicsNode() {
        return new SpannedTextNode();
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge#createGraphicsNode(com.elnovex.widget.inkBrowser.bridge.BridgeContext, com.elnovex.dom.Element)
     */
    @Override
    public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
        SpannedTextNode textNode = (SpannedTextNode) super.createGraphicsNode(ctx, e);
        
        if (textNode != null) {
            StoreData data = mTmepData;
            fillStrokeData(e, data);
            SpannedText spanText = newSpanText(data);
            textNode.setSpanText(spanText);
        }
        return textNode;
    }

    /**
     * Builds the spanned text, its candidates and spans from the stored data.
     */
    private SpannedText newSpanText(StoreData data) {
        SpannedText spannedText = SpannedText.Factory.newInstance(data.text);
        byte[] cLens = data.candiateTextLengths;
        String candidates = data.candiateText;
        // Each character with a non-zero length gets one CandidateSpan covering just that
        // character, with its chars taken in turn from candidates. For example, lengths {2, 0, 3}
        // with "abcde" give "ab" to character 0 and "cde" to character 2, while character 1 gets
        // none.
        if (cLens != null) {
            int start = 0;
            for (int i = 0; i < cLens.length; i++) {
                if (cLens[i] != 0) {
                    char[] cdts = candidates.substring(start, start + cLens[i]).toCharArray();
                    Span.CandidateSpan span = new Span.CandidateSpan(cdts);
                    spannedText.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start += cLens[i];
                }
            }
        }
        
        // The first entry of lineLeftBottoms is the first line's horizontal start, and the area's
        // top gives the vertical start; both are truncated to int.
        if (data.lineLeftBottoms != null) {
            int left = (int) data.lineLeftBottoms[0];
            int top = (int) data.area.top;
            spannedText.setStartLeftTop(left, top);
        }
        // Deserialized spans are applied after the candidate spans, each over the start and end
        // recorded for it.
        if (data.spans != null && data.spans.length > 0) {
            SpanParser.Deserializer der = parser.getDeserializer();
            der.load(data.spans);
            while (der.hasNext()) {
                Object ob = der.next();
                spannedText.setSpan(ob, der.getStart(), der.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannedText;
        }
        return spannedText;
    }
    /**
     * Reads the stored data from the element and its children.
     */
    private void fillStrokeData(Element e, StoreData data) {
        data.reset();
        Value v = e.getAttribute(736);
        if (v != null) {
            data.lineStart = v.getIntArray();
        }
        v = e.getAttribute(752);
        if (v != null) {
            data.lineLeftBottoms = v.getFloatArray();
        }
        v = e.getAttribute(112);
        if (v != null) {
            // area.set copies the shared RectF returned by convertRectF into data.area, so later
            // convertRectF calls do not change it.
            data.area.set(SVGUtilities.convertRectF(v));
        }
        // Children are matched by name. If several share a name the last one wins, and children
        // with other names are ignored.
        int count = e.size();
        for (int i = 0; i < count; i++) {
            Element child = e.get(i);
            if (child.getName() == 2256) {
                v = child.getAttribute(768);
                if (v != null) {
                    data.spans = v.getByteArray();
                }
            } else if (child.getName() == 2368) {
                v = child.getAttribute(576);
                if (v != null) {
                    data.text = SVGUtilities.convertString(v);
                }
            } else if (child.getName() == 2160) {
                v = child.getAttribute(592);
                if (v != null) {
                    data.candiateText = SVGUtilities.convertString(v);
                }
                
                v = child.getAttribute(1120);
                if (v != null) {
                    data.candiateTextLengths = v.getByteArray();
                }
            }
        }
    }
    /**
     * Fill to the data
     * @param layout the span layout
     * @param dst the destination data
     */
    private void fillStrokeData(Layout layout, StoreData dst) {
        dst.reset();
        // The layout text must be a SpannedText, because candidates and spans are read from it
        // directly.
        SpannedText spannedText = (SpannedText) layout.getText();
        dst.text = spannedText.toString();
        int len = spannedText.length();
        StringBuilder sb = new StringBuilder();
        // One length per character, and zero where a character has no candidates; all candidate
        // chars are concatenated into one string in character order, which is the layout
        // newSpanText expects. Each length is stored as a byte.
        byte[] lengths = new byte[len];
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                char[] candidates = spannedText.getCandidate(i);
                if (candidates != null) {
                    sb.append(candidates);
                    lengths[i] = (byte) candidates.length;
                } else {
                    lengths[i] = 0;
                }
            }
        }

        dst.candiateText = sb.toString();
        dst.candiateTextLengths = lengths;
        int lineCount = layout.getLineCount();
        int[] lineStarts = new int[lineCount];
        // Two floats per line, interleaved as horizontal start then bottom; two lines, for
        // example, give {x0, bottom0, x1, bottom1}.
        float[] lineLeftBottoms = new float[lineCount * 2];
        for (int i = 0; i < lineCount; i++) {
            lineStarts[i] = layout.getLineStart(i);
            lineLeftBottoms[2 * i] = layout.getPrimaryHorizontal(lineStarts[i]);
            lineLeftBottoms[2 * i + 1] = layout.getLineBottom(i);
        }
        dst.lineStart = lineStarts;
        dst.lineLeftBottoms = lineLeftBottoms;
        SpannedTextNode.setTextBound(layout, dst.area);

        SpanParser.Serializer ser = parser.getSerializer();
        dst.spans = null;
        Object[] obs = spannedText.getAllSpans();
        int[] starts = spannedText.getAllSpansStarts();
        int[] ends = spannedText.getAllSpansEnds();
        if (obs != null) {
            for (int i = 0; i < obs.length; i++) {
                // Only spans with a positive length that the parser supports are added. serialize
                // still runs when none were added.
                if (starts[i] < ends[i]) {
                    if (parser.isSupportedSpan(obs[i])) {
                        ser.addSpan(obs[i], starts[i], ends[i]);
                    }
                }
            }
        }
        dst.spans = ser.serialize();
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge#buildElement(com.elnovex.widget.inkBrowser.bridge.BridgeContext, com.elnovex.widget.inkBrowser.gvt.GraphicsNode, com.elnovex.dom.Element)
     */
    @Override
    public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
        super.buildElement(ctx, node, e);
        SpannedTextNode textNode = (SpannedTextNode) node;
        setElement(textNode, e);
    }
    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge#onMutation(com.elnovex.widget.inkBrowser.gvt.MutationEvent)
     */
    @Override
    public boolean onMutation(MutationEvent event) {
        // Attribute 65536 triggers a full rewrite of the element from the node for any event type,
        // provided the superclass did not handle the event. True is returned even when the node
        // has no element.
        if (!super.onMutation(event)) {
            final int attrName = event.getAttrName();
            if (attrName == 65536) {
                SpannedTextNode node = (SpannedTextNode) event.getTargetNode();
                Element e = mBridgeContext.getElement(node);
                if (e != null) {
                    setElement(node, e);
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Writes the text node's layout data into the element and its children,
     * creating missing child elements.
     */
    private void setElement(SpannedTextNode textNode, Element e) {
        StoreData data = mTmepData;
        Layout layout = textNode.getSavingLayout();
        fillStrokeData(layout, data);
        // These three attributes are replaced on every call, so the element reflects the layout at
        // the time of the latest call.
        e.setAttribute(736, SVGUtilities.convertIntArray(data.lineStart));
        e.setAttribute(752, SVGUtilities.convertFloatArray(data.lineLeftBottoms));
        e.setAttribute(112, SVGUtilities.convertRectF(data.area));

        Element spannedElement = null;
        Element textSourceElement = null;
        Element candidateElement = null;
        // Existing children are found by name and reused, so repeated calls update them rather
        // than adding duplicates. Each missing one is created and appended.
        if (e.size() > 0) {
            int count = e.size();
            for (int i = 0; i < count; i++) {
                Element node = e.get(i);
                switch (node.getName()) {
                    case 2160:
                        candidateElement = node;
                        break;

                    case 2256:
                        spannedElement = node;
                        break;

                    case 2368:
                        textSourceElement = node;
                        break;

                    default:
                        break;
                }
            }
        }
        
        if (spannedElement == null) {
            spannedElement = mBridgeContext.getDocument().createElement(2256);
            e.add(spannedElement);
        }

        if (textSourceElement == null) {
            textSourceElement = mBridgeContext.getDocument().createElement(2368);
            e.add(textSourceElement);
        }

        if (candidateElement == null) {
            candidateElement = mBridgeContext.getDocument().createElement(2160);
            e.add(candidateElement);
        }
        
        if (data.spans != null) {
            spannedElement.setAttribute(768, SVGUtilities.convertByteArray(data.spans));
        }
        if (data.text != null) {
            textSourceElement.setAttribute(576, SVGUtilities.convertString(data.text));
            mBridgeContext.getDocument().addText(data.text.toCharArray());
        }
        // Candidate lengths are written only together with candidate text. When the data comes
        // from a Layout, both are always set, possibly to an empty string and an empty array.
        if (data.candiateText != null) {
            candidateElement.setAttribute(592, SVGUtilities.convertString(data.candiateText));
            candidateElement.setAttribute(1120, SVGUtilities.convertByteArray(data.candiateTextLengths));
        }
    }
}
