/*
 * Converts a canvas node to and from an element whose attribute 112 holds a four-float layout
 * rect.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.style.LayoutRectF;

public class CanvasGraphicsNodeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2048;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		// A new node is always built and the dest argument is ignored; without attribute 112,
		// setCanvasSize is never called.
		CanvasGraphicsNode node = new CanvasGraphicsNodeImpl();
		Value v = source.getAttribute(112);
		if (v != null) {
			// layout rect: left, top, width, height
			float[] rect = v.getFloatArray();
			// Only the last two entries are used, so [10, 20, 800, 600] gives an 800 by 600
			// canvas.
			node.setCanvasSize(rect[2], rect[3]);
		}
		return node;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		Element element = doc.createElement(getLocalName());
		CanvasGraphicsNode node = (CanvasGraphicsNode) source;

		Object rc = node.getAttribute(LayoutRectF.class);
		// If the node has a LayoutRectF whose rect is empty, that rect's fields are set to 0, 0,
		// the canvas width and the canvas height.
		if (rc != null) {
		    LayoutRectF r = (LayoutRectF) rc;
		    RectF t = r.getValue();
		    if (t.isEmpty()) {
		        t.left = 0;
		        t.top = 0;
		        t.right = node.getCanvasWidth();
		        t.bottom = node.getCanvasHeight();
		    }
		} else {
		    // With no LayoutRectF the rect is built from the canvas size, so an 800 by 600 canvas
		    // is written as [0, 0, 800, 600].
		    float[] rect = new float[4];
            rect[0] = 0;
            rect[1] = 0;
            rect[2] = node.getCanvasWidth();
            rect[3] = node.getCanvasHeight();
            element.setAttribute(112,
                    new FloatArrayValue(rect));
		}
		return element;
	}
}
