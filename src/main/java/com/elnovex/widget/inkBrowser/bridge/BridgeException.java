/*
 * Unchecked exception with an optional element and node. The fields are protected so subclasses
 * can fill them, and setGraphicsNode lets a catcher attach the node built so far.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * Thrown when an element can't be bridged; it may carry the element and a partly built node.
 */
public class BridgeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	protected Element mElement;

	protected GraphicsNode mNode;

	public BridgeException() {
	}

	public Element getElement() {
		return mElement;
	}

	public GraphicsNode getGraphicsNode() {
		return mNode;
	}

	public void setGraphicsNode(GraphicsNode node) {
		mNode = node;
	}
}
