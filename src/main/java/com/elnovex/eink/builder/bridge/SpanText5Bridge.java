/*
 * Builds span nodes under a composite node from an element named 2176. Each child named 2240
 * becomes a span holding one paragraph. Characters of the 2144-named grandchildren fill that
 * paragraph, one handwriting text node per character. The parent's attributes 64 and 80 and the
 * margins fix each span's layout rectangle, and attribute 256, when present, sets every span's
 * color.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextSize;

import java.util.ArrayList;
import java.util.List;

public class SpanText5Bridge extends AbstractBridge {

	private static final float DEF_TEXT_H = 30.0f;
	/**
	 * Starts at zero and changes only through setMargins, which then applies to every later build.
	 */
	private Rect mMargins = new Rect(0, 0, 0, 0);

	@Override
	public int getLocalName() {
		return 2176;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {

		float w = source.getAttribute(64).getFloat();
		float h = source.getAttribute(80).getFloat();

		// no textBlock node available
		if (source.size() == 0) {
			return dest;
		}

		Value color = source.getAttribute(256);
		
		ArrayList<GraphicsNode> sons = new ArrayList<GraphicsNode>();
		int count = source.size();
		
		for (int i = 0; i < count; i++) {
			
			Element node = source.get(i);
			// Children with any other name are skipped and produce no span.
			if (node.getName() == 2240) {
				Element childElement = node;
				GraphicsNode d = buildSpanTextNodeOnce(null, childElement);
				Value value = childElement.getAttribute(112);
				if(value != null) {
					float[] rc = value.getFloatArray();
					// Only the top edge comes from the child's rectangle; for example, margins
					// (10,20,10,20), w 600, h 800 and rc[1] 50 give RectF(10,70,590,780).
					RectF rect = new RectF(mMargins.left, rc[1] + mMargins.top, w - mMargins.right, h - mMargins.bottom); 
					d.setAttribute(new LayoutRectF(rect));
				}
				d.setAttribute(new TextSize(DEF_TEXT_H));
				if (color != null)
					d.setAttribute(new ForegroundColor(color.getInt()));
				
				sons.add(d);
			}
		}

		// dest is cast here, so it must be a CompositeGraphicsNode whenever the element has
		// children.
		GraphicsNodeFactory.addChildren((CompositeGraphicsNode)dest, sons);
		
		return dest;
	}

	public void setMargins(int left, int top, int right, int bottom) {
		mMargins = new Rect(left, top, right, bottom);
	}

	/**
	 * The result is dropped, so the caller sees the new children only through parent.
	 */
	public void buildSpanTextNode(GraphicsNode parent, Element src) {

		buildGraphicsNode(parent, src);
	}

	private GraphicsNode buildSpanTextNodeOnce(SpanTextNode dest, Element src) {

		if (dest == null)
			dest = GraphicsNodeFactory.newSpanTextNode();

		// no textBlock node available
		if (src.size() == 0)
			return dest;

		ParagraphNode para = GraphicsNodeFactory.newParagraphNode();
		ArrayList<GraphicsNode> sons = new ArrayList<GraphicsNode>();
		sons.add(para);
		GraphicsNodeFactory.addChildren(dest, sons);

		Element dst = src.get(0);
		Value value = src.getAttribute(112);
		if(value != null) {
			float[] rc = value.getFloatArray();
			// The first float of the rectangle whose second float sets the span's top becomes the
			// paragraph's TextIndent.
			para.setAttribute(new TextIndent(rc[0]));
		}

		int count = src.size();
		for (int c = 0; c < count; c++) {

			Element node = src.get(c);
			if (node.getName() == 2144) {
				dst = node;
				char[] b = dst.getAttribute(576).getCharArray();

				String str = null;
				try {
					// A null character array fails on b.length and ends the whole build, so later
					// children are skipped.
					str = new String(b, 0, b.length);
				} catch (NullPointerException e) {
					e.printStackTrace();
					return dest;
				}
				List<GraphicsNode> chars = new ArrayList<GraphicsNode>();
				// One node is made per UTF-16 unit: "ab" gives two handwriting text nodes, each
				// wrapping one char node.
				for (int i = 0; i < str.length(); i++) {
					CharNodeImpl charNodeImpl = new CharNodeImpl();
					charNodeImpl.setText(str.substring(i, i + 1));

					HandwritingTextNode txt = GraphicsNodeFactory.newStrokesTextNode();

					sons.clear();
					sons.add(charNodeImpl);
					GraphicsNodeFactory.addChildren(txt, sons);

					chars.add(txt);
				}

				if (chars.size() > 0) {
					GraphicsNodeFactory.addChildren(para, chars);
					para.setAttribute(new TextFont("FZKT_GB18030.TTF"));
				}
			}
		}

		return dest;
	}

}
