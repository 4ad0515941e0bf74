/*
 * Pairs element name 2304 with the node from newSpanTextNode; no attributes or children are read
 * or written, so only the node type carries across.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class SpanTextBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2304;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		// A dest passed in is returned unchanged.
		if (dest == null)
			dest = GraphicsNodeFactory.newSpanTextNode();

		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		Element e = doc.createElement(getLocalName());
		return e;
	}

}
