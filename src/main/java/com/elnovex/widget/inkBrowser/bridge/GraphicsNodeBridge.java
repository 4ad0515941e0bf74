/*
 * Converts in both directions in two steps: create makes an empty node or element, and build fills
 * it and binds the pair. isComposite tells the builder whether to recurse into the element's
 * children.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * A bridge that builds a GraphicsNode from an Element (DOM to GVT) and an Element from a
 * GraphicsNode (GVT to DOM).
 */
public interface GraphicsNodeBridge extends Bridge {
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e);

	/**
	 * Finishes the node once its children are built and binds it to e.
	 */
	public void buildGraphicsNode(BridgeContext ctx, Element e, GraphicsNode node);

	public boolean getDisplay(Element e);

	/**
	 * Whether the builder builds the children of the element into the node.
	 */
	public boolean isComposite();

	public Element createElement(BridgeContext ctx, GraphicsNode node);

	/**
	 * Fills e from the node and binds them.
	 */
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e);
}
