package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;

public class GVTBuilder {
	/**
	 * Builds a blank gvt tree which contains only a canvas.
	 */
	public RootGraphicsNode buildBlank(BridgeContext ctx, Document document, float width, float height) {
		// Clears bindings from any earlier build before this context is reused.
		ctx.reset();
		
		ctx.setDocument(document);
		ctx.setGVTBuilder(this);

		// Create the GVT root
		RootGraphicsNode rootNode = new RootGraphicsNode();

		CanvasGraphicsNode svgNode = new CanvasGraphicsNode(width, height);
		rootNode.add(svgNode);
		// The canvas bridge is looked up by node type, because no element exists yet.
		Bridge bridge = ctx.getBridge(svgNode);
		
		if ((bridge == null) || !(bridge instanceof GraphicsNodeBridge)) {
			// At least one GraphicsNodeBridge must be registered
			// for the svg element.
			return null;
		}
		
		GraphicsNodeBridge gnBridge = (GraphicsNodeBridge)bridge;
	
		Element topNode = gnBridge.createElement(ctx, svgNode);
		if (topNode == null) {
			return null;
		}
		
		// The element is added to the document before buildElement, which binds it to the canvas
		// node.
		document.add(topNode);
		gnBridge.buildElement(ctx, svgNode, topNode);
		
		return rootNode;
	}

	/**
	 * Build the GVT tree and return the RootGraphicsNode.
	 */
	public RootGraphicsNode build(BridgeContext ctx, Document document) {
		ctx.reset();
		
		ctx.setDocument(document);
		ctx.setGVTBuilder(this);

		// An empty document (a new one, or one that failed to parse) gets a blank canvas.
		if (document.size() == 0) {
			return buildBlank(ctx, document, 0, 0);
		}

		// Create the GVT root
		RootGraphicsNode rootNode = new RootGraphicsNode();
		
		// The document's first child is taken as the svg root and must have a composite node type,
		// because of the cast below.
		Element svgElement = document.get(0);
		GraphicsNode topNode = null;
		Bridge bridge = ctx.getBridge(svgElement);
		
		if ((bridge == null) || !(bridge instanceof GraphicsNodeBridge)) {
			// At least one GraphicsNodeBridge must be registered
			// for the svg element.
			return null;
		}
		
		GraphicsNodeBridge gnBridge = (GraphicsNodeBridge)bridge;
	
		topNode = gnBridge.createGraphicsNode(ctx, svgElement);
		if (topNode == null) {
			return null;
		}
		
		rootNode.add(topNode);
		// Children are built before the root's own buildGraphicsNode, so its dynamic support
		// starts only after the subtree exists.
		buildComposite(ctx, svgElement, (CompositeGraphicsNode)topNode);
		gnBridge.buildGraphicsNode(ctx, svgElement, topNode);
		
		return rootNode;
	}

	/**
	 * Build only one graphic node subtree from the given element.
	 */
	public GraphicsNode build(BridgeContext ctx, Element e) {
		Bridge bridge = ctx.getBridge(e);
		if ((bridge == null) || !(bridge instanceof GraphicsNodeBridge)) {
			return null;
		}

		GraphicsNodeBridge gnBridge = (GraphicsNodeBridge)bridge;

		if (!gnBridge.getDisplay(e)) {
			return null;
		}

		GraphicsNode gn = gnBridge.createGraphicsNode(ctx, e);
		if (gn != null) {
			if (gnBridge.isComposite()) {
				buildComposite(ctx, e, (CompositeGraphicsNode)gn);
			}

			gnBridge.buildGraphicsNode(ctx, e, gn);
		}

		return gn;
	}

	/**
	 * As above, use the specified GraphicsNode to rebuild the DOM tree,
	 * only modify e.
	 */
	public void buildSingleElement(BridgeContext ctx, GraphicsNode node, Element e) {
		Bridge bridge = ctx.getBridge(node);
		if ((bridge == null) || !(bridge instanceof GraphicsNodeBridge)) {
			return;
		}

		GraphicsNodeBridge gnBridge = (GraphicsNodeBridge)bridge;
		try
		{
			if (gnBridge.isComposite()) { // composite is never created
			}
			
			gnBridge.buildElement(ctx, node, e);
		} catch (BridgeException ex) {
			ex.getElement();
			throw ex; // Let the RootGraphicsNode Builder handle this failure.
		}
	}

	/**
	 * For each subnode of composite GraphicsNode, create with DOM element,
	 * traversing recursively
	 */
	protected void buildComposite(BridgeContext ctx, Element e, CompositeGraphicsNode parentNode) {
		int count = e.size();
		for (int i = 0; i < count; i++) {
			buildGraphicsNode(ctx, e.get(i), parentNode);
		}
	}

	/**
	 * For a single GraphicsNode and element
	 */
	protected void buildGraphicsNode(BridgeContext ctx, Element e, CompositeGraphicsNode parentNode) {
		// Checked before each element so a halted build stops promptly with
		// InterruptedBridgeException.
		if (HaltingThread.hasBeenHalted()) {
			throw new InterruptedBridgeException();
		}
		
		Bridge bridge = ctx.getBridge(e);
		if ((bridge == null) || !(bridge instanceof GraphicsNodeBridge)) {
			return;
		}
		
		GraphicsNodeBridge gnBridge = (GraphicsNodeBridge)bridge;
		try {
			GraphicsNode gn = gnBridge.createGraphicsNode(ctx, e);
			if (gn != null) {
				parentNode.getChildren().add(gn);
				if (gnBridge.isComposite()) {
					this.buildComposite(ctx, e, (CompositeGraphicsNode)gn);
				}
				gnBridge.buildGraphicsNode(ctx, e, gn);
			}
		} catch (BridgeException ex) {
			// A partial node carried by the exception is still attached and configured before the
			// exception is thrown again.
			GraphicsNode errorNode = ex.getGraphicsNode();
			if (errorNode != null) {
				parentNode.getChildren().add(errorNode);
				gnBridge.buildGraphicsNode(ctx, e, errorNode);
				ex.setGraphicsNode(null);
			}
			
			throw ex; // Let the RootGraphicsNode Builder handle this failure.
		}

	}

    /**
     * Creates the element matching the given node and inserts it into
     * the parent element at the node's position.
     */
    protected void buildElement(BridgeContext ctx, GraphicsNode node, Element parentElement) {
    	if (HaltingThread.hasBeenHalted()) {
    		throw new InterruptedBridgeException();
    	}

    	Bridge bridge = ctx.getBridge(node);
    	if ((bridge == null) || !(bridge instanceof GraphicsNodeBridge)) {
    		return;
    	}

    	GraphicsNodeBridge gnBridge = (GraphicsNodeBridge)bridge;
    	CompositeGraphicsNode parent;
		int index;
    	try {
    		 Element gn = gnBridge.createElement(ctx, node);
    		if ( gn != null) {
    			// Bottom-flagged nodes always go first; the others take their index in the parent
    			// node, or are appended when that index is past the end of the element list.
    			if (node.getBottomFlag()) {
    				parentElement.add(0, gn);
    			} else {
    				parent = node.getParent();
					index = parent.indexOf(node);
					try {
						parentElement.add(index, gn);
					} catch (IndexOutOfBoundsException e) {
						parentElement.add(gn);
					}
    			}
    			if (gnBridge.isComposite()) { // composite is never created
    			}

    			gnBridge.buildElement(ctx, node, gn);
    		}
    	} catch (BridgeException ex) {
    		ex.getElement();
    		throw ex; // Let the RootGraphicsNode Builder handle this failure.
    	}
    }
}
