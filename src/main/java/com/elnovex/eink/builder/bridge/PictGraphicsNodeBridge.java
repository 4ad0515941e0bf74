/*
 * Pairs element name 2288 with the node from newPictGraphicsNode; nothing else is read or written,
 * so only the node type carries across.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class PictGraphicsNodeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2288;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		// A dest passed in is returned unchanged.
		if (dest == null)
			dest = GraphicsNodeFactory.newPictGraphicsNode();

		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		return doc.createElement(getLocalName());
	}

}
