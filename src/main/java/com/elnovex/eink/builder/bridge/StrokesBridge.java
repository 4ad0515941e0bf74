/*
 * Moves pen stroke data between attribute 48 of an element named 32 and a StrokesNode, passing the
 * Strokes through a StrokesValue.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;

public class StrokesBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 32;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		Value value = source.getAttribute(48);
		if (value != null) {
			// The attribute's object must be a Strokes; with no attribute, no node is made and a
			// null dest stays null.
			Strokes strokes = (Strokes) value.getObject();
			if (dest == null)
				dest = GraphicsNodeFactory.newStrokesNode();
			((StrokesNode) dest).setStrokeData(strokes);
		}
		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode node) {
		// node must be a StrokesNode, or this cast throws.
		Strokes strokes = ((StrokesNode) node).getStrokeData();
		Element e = doc.createElement(getLocalName());
		e.setAttribute(48, new StrokesValue(strokes));
		return e;
	}

}
