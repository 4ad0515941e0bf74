/*
 * Pairs element name 2096 with the node from newTextBlockNode; no attributes or children are
 * copied, so only the node type carries across.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class TextBlockNodeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2096;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		// A dest passed in is returned unchanged.
		if (dest == null)
			dest = GraphicsNodeFactory.newTextBlockNode();

		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		Element element = doc.createElement(getLocalName());
		return element;
	}

}
