/*
 * Pairs element name 2112 with a paragraph node; no attributes are copied in either direction, so
 * only the node type carries across.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class ParagraphNodeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2112;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		// A dest passed in is kept, so callers can fill an existing node.
		if (dest == null)
			dest = GraphicsNodeFactory.newParagraphNode();

		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		return doc.createElement(getLocalName());
	}

}
