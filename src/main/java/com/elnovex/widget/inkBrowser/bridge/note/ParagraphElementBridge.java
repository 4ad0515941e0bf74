/*
 * Converts between a paragraph element and a ParagraphNode in both directions, passing everything
 * through a ParagraphData holder. createGraphicsNode reads the element's text child, strokes child
 * and offset attributes into ParagraphData, then fillParagraphNode builds a text editable and a
 * stroke editable carrying WordSpans, plus ParagraphSpans. buildElement goes the other way,
 * reading words from the node's stroke editable and writing child elements and attributes.
 * onMutation reruns buildElement on an emptied element when the node is modified, so the element
 * follows edits.
 */
package com.elnovex.widget.inkBrowser.bridge.note;

import android.text.Spannable;

import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge;
import com.elnovex.widget.inkBrowser.bridge.Bridge;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.bridge.SVGShapeElementBridge;
import com.elnovex.widget.inkBrowser.bridge.SVGUtilities;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphEditable;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphSpans;
import com.elnovex.widget.inkBrowser.gvt.enote.Peditable;
import com.elnovex.widget.inkBrowser.gvt.enote.WordSpan;

import java.util.ArrayList;

public class ParagraphElementBridge extends AbstractGraphicsNodeBridge {
    public ParagraphElementBridge() {

    }

    public int getLocalName() {
        return 0x840;
    }

    public int getNodeType() {
        return GraphicsNode.TYPE_ENOTE_PARAGRAPH;
    }

    protected GraphicsNode instantiateGraphicsNode() {
        return new ParagraphNode();
    }

    /**
     * The node is only filled when the base class returns one; a null result is passed back
     * unchanged.
     */
    public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
        ParagraphNode pNode = (ParagraphNode)super.createGraphicsNode(ctx, e);
        if (pNode != null) {
            buildParagraphNode(ctx, e, pNode);
        }
        return pNode;
    }

    protected void buildParagraphNode(BridgeContext ctx, Element e, ParagraphNode node) {
        ParagraphData data = getParagraphData(e);
        fillParagraphNode(node, data);
    }

    public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
        super.buildElement(ctx, node, e);
        ParagraphData data = getParagraphData((ParagraphNode)node);
        fillElement(e, data);
    }

    /**
     * Reads the paragraph back from the stroke editable: its text, and the strokes and offsets of
     * each non-empty WordSpan in span order. For spans [WordSpan 0..5, another span 5..9, WordSpan
     * 6..6] only the first qualifies, giving wordSpanStart [0] and wordSpanEnd [5]. Without a
     * stroke editable only empty text is returned.
     */
    private ParagraphData getParagraphData(ParagraphNode node) {
        ParagraphData data = new ParagraphData();
        Peditable peditable = node.getStrokePeditable();
        if (peditable == null) {
            data.text = "";
            return data;
        }

        Object[] mSpans      = peditable.getAllSpans();
        int[]    mSpanStarts = peditable.getAllSpansStarts();
        int[]    mSpanEnds   = peditable.getAllSpansEnds();
        int mSpanCount = mSpans.length;
        data.text = peditable.toString();

        //Collect  svg paragraph word span
        ArrayList<WordSpan> words = new ArrayList<WordSpan>();
        // Sized to the total span count as an upper bound; only the first words.size() slots get
        // filled, since each match writes at the current list size.
        int[] wordsStart = new int[mSpanCount];
        int[] wordsEnd = new int[mSpanCount];

        for (int i = 0; i < mSpanCount; i++) {
            Object span = mSpans[i];
            int start = mSpanStarts[i];
            int end = mSpanEnds[i];
            if (start<end && span instanceof WordSpan) {
                int offset = words.size();
                wordsStart[offset] = start;
                wordsEnd[offset] = end;
                words.add((WordSpan)span);
            }
        }

        int wordSize = words.size();
        // With no qualifying words the stroke fields stay null, which makes fillElement write no
        // strokes child and no offset attributes.
        data.strokeData = null;
        data.wordSpanStart = null;
        data.wordSpanEnd = null;
        if ( wordSize > 0) {
            data.strokeData = new Strokes[wordSize];
            data.wordSpanStart = new int[wordSize];
            data.wordSpanEnd = new int[wordSize];

            for(int i=0; i<wordSize; i++) {
                WordSpan wordSpan = words.get(i);
                data.strokeData[i] = wordSpan.getStrokeData();
                data.wordSpanStart[i] = wordsStart[i];
                data.wordSpanEnd[i] = wordsEnd[i];
            }
        }
        data.spans = node.getParagraphSpans().toBytes();
        return data;

    }

    /**
     * Writes the text child, then the strokes child and both offset arrays only when words exist,
     * then the span bytes only when non-empty. The offsets go on the paragraph element itself,
     * which is where the element reader looks for them.
     */
    private void fillElement(Element e, ParagraphData data) {
        Element child = mBridgeContext.getDocument().createElement(0x940);
        child.setAttribute(0x240, SVGUtilities.convertString(data.text));

        mBridgeContext.getDocument().addText(data.text.toCharArray());
        e.add(child);

        if (data.strokeData != null && data.strokeData.length > 0) {
            child = mBridgeContext.getDocument().createElement(0x920);
            child.setAttribute(0x10001, new StrokesArrayValue(data.strokeData));
            e.add(child);

            e.setAttribute(0x370, SVGUtilities.convertIntArray(data.wordSpanStart));
            e.setAttribute(0x380, SVGUtilities.convertIntArray(data.wordSpanEnd));
        }

        if (data.spans != null && data.spans.length > 0) {
            e.setAttribute(0x390, SVGUtilities.convertByteArray(data.spans));
        }
    }

    /**
     * Scans every child, so if several text children exist the last one's text wins. Strokes are
     * taken only when the strokes child has its stroke attribute and both offset attributes are on
     * the paragraph, so the three arrays are set together or not at all.
     */
    private ParagraphData getParagraphData(Element e) {
        ParagraphData data = new ParagraphData();
        Value value = null;

        int count = e.size();
        for (int i=0; i<count; i++) {
            Element child = e.get(i);
            int name = child.getName();
            if (name == 0x920) {
                value = child.getAttribute(0x10001);
                if (value != null) {
                    Value startValue = e.getAttribute(0x370);
                    Value endValue = e.getAttribute(0x380);
                    if (startValue != null && endValue != null) {
                        data.strokeData = value.getStrokesArray();
                        data.wordSpanStart = startValue.getIntArray();
                        data.wordSpanEnd = endValue.getIntArray();
                    }
                }
            } else if(name == 0x940 || name == 0x860) {
                value = child.getAttribute(0x240);
                data.text = SVGUtilities.convertString(value);
            }
        }

        value = e.getAttribute(0x390);
        if (value != null) {
            data.spans = value.getByteArray();
        }
        return data;
    }

    /**
     * Only the stroke editable (mode 1) gets WordSpans; the text editable (mode 0) holds the plain
     * text alone.
     */
    private void fillParagraphNode(ParagraphNode node, ParagraphData data) {
        ParagraphEditable textEditable = (ParagraphEditable)Peditable.Factory.newInstance(data.text!=null ? data.text : null);
        textEditable.setMode(0);
        ParagraphEditable strokeEditable = (ParagraphEditable)Peditable.Factory.newInstance(data.text!=null?data.text:null);
        strokeEditable.setMode(1);

        //set strokeData to strokeEditable
        if (data.strokeData != null && data.wordSpanStart != null && data.wordSpanEnd != null) {
            // Clamping to the shortest of the three arrays keeps mismatched data in range: lengths
            // 3, 2 and 4 attach 2 spans.
            int size = Math.min(data.strokeData.length, data.wordSpanStart.length);
            size = Math.min(size, data.wordSpanEnd.length);
            for(int i=0; i<size; i++) {
                WordSpan ws = new WordSpan(data.strokeData[i]);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a word outside its
                // WordSpan.
                strokeEditable.setSpan(false, ws, data.wordSpanStart[i], data.wordSpanEnd[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        node.setEditable(textEditable, strokeEditable);

        //set paragraph spans
        ParagraphSpans spans = new ParagraphSpans(data.spans);
        node.setParagraphSpans(spans);
    }

    public Bridge getInstance() {
        return new ParagraphElementBridge();
    }

    /**
     * Rebuilds the element only for a MODIFICATION event the base class did not handle, and
     * returns true only in that case.
     */
    public boolean onMutation(MutationEvent event) {
        if (!super.onMutation(event) && event.getEventType() == MutationEvent.MODIFICATION) {
            ParagraphNode node = (ParagraphNode)event.getTargetNode();
            Element e = mBridgeContext.getElement(node);
            // Emptied first because fillElement appends children with e.add, so the old text and
            // strokes children would otherwise stay beside the new ones; clearing attributes also
            // drops offset or span attributes the new build no longer writes.
            e.clear();
            e.getAttributes().clear();

            buildElement(mBridgeContext, node, e);
            return true;
        }
        return false;
    }

}
