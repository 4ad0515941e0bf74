/*
 * Pairs element name 2272 with the node from newStrokesTextNode; no attributes or content are read
 * or written, so only the node type carries across.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class HandwritingTextBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2272;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		// A dest passed in is returned unchanged.
		if (dest == null)
			dest = GraphicsNodeFactory.newStrokesTextNode();

		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		return doc.createElement(getLocalName());
	}

}
