/*
 * Writes a ShapeNode's outline Path into attribute 640 of a new element named 2432; only the
 * writing direction is defined in this class.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Path;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.PathValue;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ShapeNode;

public class ShapeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2432;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode node) {
		// The cast requires node to be a ShapeNode; any other type throws ClassCastException.
		Path path = ((ShapeNode) node).getOutline();
		Element e = doc.createElement(getLocalName());
		e.setAttribute(640, new PathValue(path));
		return e;
	}

}
