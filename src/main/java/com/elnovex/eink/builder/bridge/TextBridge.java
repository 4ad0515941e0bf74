/*
 * Builds a paragraph of char nodes from an element named 2368, whose attribute 576 holds text as
 * UTF-16LE bytes. Each code unit becomes one CharNodeImpl child, and the paragraph gets the
 * default font.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.style.TextFont;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TextBridge extends AbstractBridge {

	/**
	 * This font is set on the paragraph only when the paragraph receives at least one character.
	 */
	static final String DEF_TEXT_FONT = "FZKT_GB18030.TTF";

	@Override
	public int getLocalName() {
		return 2368;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		if (dest == null)
			dest = GraphicsNodeFactory.newParagraphNode();

		Value v = source.getAttribute(576);
		if (v != null) {
			byte[] b = v.getByteArray();
			String str = null;
			try {
				// Bytes are read as little-endian pairs: 0x41,0x00,0x42,0x00 decode to "AB", which
				// gives two char nodes.
				str = new String(b, 0, b.length, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return dest;
			}
			List<GraphicsNode> chars = new ArrayList<GraphicsNode>();
			for (int i = 0; i < str.length(); i++) {
				CharNodeImpl charNodeImpl = new CharNodeImpl();
				charNodeImpl.setText(str.substring(i, i + 1));
				chars.add(charNodeImpl);
			}

			if (chars.size() > 0) {
				// dest must be a CompositeGraphicsNode; a caller-supplied node of another type
				// throws here.
				GraphicsNodeFactory.addChildren((CompositeGraphicsNode)dest, chars);
				dest.setAttribute(new TextFont(DEF_TEXT_FONT));
			}
		}

		return dest;
	}

}
