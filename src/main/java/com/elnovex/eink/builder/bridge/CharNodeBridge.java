/*
 * Converts between a DOM element named 2128 and a CharNode: reading copies the characters of
 * attribute 576 into the node's text, and writing puts the node's text back into that attribute.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.draft.CharNode;

public class CharNodeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2128;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		// Without attribute 576 no node is created, so a null dest comes back null.
		Value value = source.getAttribute(576);
		if (value != null) {
			CharArrayValue charValue = (CharArrayValue) value;
			String str = charValue.toString();
			if (dest == null)
				dest = GraphicsNodeFactory.newCharNode();
			((CharNode) dest).setText(str);
		}
		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		String string = ((CharNode) source).getText();
		Element e = doc.createElement(getLocalName());
		char[] str = string.toCharArray();
		// The same array goes to the document through addText and is also stored on the element.
		doc.addText(str);
		e.setAttribute(576, new CharArrayValue(str));
		return e;
	}

}
