/*
 * Holds the shared state for converting between DOM elements and GraphicsNodes. Two hash maps bind
 * each element to its node and back, two bridge tables are keyed by element name and by node type,
 * and the context also keeps the list of bound Stroke nodes, the current Ink, the document and the
 * GVTBuilder. GVTBuilder resets the context, sets the document and builder, then looks up a bridge
 * for each element or node. When bridges build, they call bind so that later mutation events can
 * find the element for a node. The status and mode flags decide whether a bridge binds its node at
 * all and whether it listens for node changes.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class BridgeContext {
	Ink mInk;
	protected Document document;
	protected GVTBuilder gvtBuilder;
	
	/**
	 * These maps are kept as inverse pairs: bind writes both and unbind removes both, so
	 * getElement and getGraphicsNode stay in step. Both maps are created together on the first
	 * bind, and until then every lookup returns null.
	 */
	protected HashMap<Element, GraphicsNode> elementNodeMap;
	protected HashMap<GraphicsNode, Element> nodeElementMap;
	/**
	 * elementBridgeMap is keyed by an element's integer name and nodeBridgeMap by a node's type;
	 * putBridge fills both with the same bridge.
	 */
	protected HashMap<Integer, Bridge> elementBridgeMap;
	protected HashMap<Integer, Bridge> nodeBridgeMap;
	/**
	 * STATIC, INTERACTIVE and DYNAMIC share one field, so only one status holds at a time;
	 * isInteractive is true for both non-static values.
	 */
	public static final int STATIC = 0;
	public static final int INTERACTIVE = 1;
	public static final int DYNAMIC = 2;
	private int dynamicStatus = STATIC;

	public static final int READONLY = 0;
	public static final int EDIT = 1;
	private int mode = READONLY;

	ArrayList<Stroke> allStrokeNodes = new ArrayList<Stroke>();
	public ArrayList<Stroke> getAllStrokeNodes(){
		return allStrokeNodes;
	}
	private TextLayerNode textLayerNode = null;
	public TextLayerNode getTextLayerNode() {
		return textLayerNode;
	}
	
	public void setTextLayerNode(TextLayerNode node) {
		textLayerNode = node;
	}
	
	/**
	 * Sets the Ink object of the current page.
	 * @param ink The Ink object of the current page.
	 */
	public void setInk(Ink ink) {
		mInk = ink;
	}
	
	/**
	 * Returns The Ink object of the current page
	 * @return The Ink object.
	 */
	public Ink getInk() {
		return mInk;
	}
	
	/**
	 * Called to reset the context, to prepare for a new parsing task.
	 */
	public void reset() {
		// The bridge tables are not cleared here; GVTBuilder calls setDocument right after, which
		// registers the extension's bridges again under the same keys.
		if (nodeElementMap != null || elementNodeMap != null) {
			nodeElementMap.clear();
			elementNodeMap.clear();
			allStrokeNodes.clear();
		}
		textLayerNode = null;
	}

	public Document getDocument() {
		return document;
	}

	protected void setDocument(Document document) {
		this.document = document;
		// Bridges are registered here only if setBridgeExtension was called earlier.
		registerSVGBridges();
	}
	
	public GVTBuilder getGVTBuilder() {
		return gvtBuilder;
	}

	protected void setGVTBuilder(GVTBuilder gvtBuilder) {
		this.gvtBuilder = gvtBuilder;
	}
	
	public boolean isDynamic() {
		if (dynamicStatus == DYNAMIC) {
			return true;
		}
		return false;
	}

	public boolean isInteractive() {
		if (dynamicStatus != STATIC) {
			return true;
		}

		return false;
	}

	public void setDynamicState(int status) {
		dynamicStatus = status;
	}

	public void setDynamic(boolean dynamic) {
		if (dynamic) {
			setDynamicState(DYNAMIC);
		} else {
			setDynamicState(STATIC);
		}
	}

	/**
	 * setInteractive(false) and setDynamic(false) both go to STATIC, so setDynamic(true) followed
	 * by setInteractive(false) leaves isInteractive() false.
	 */
	public void setInteractive(boolean interactive) {
		if (interactive) {
			setDynamicState(INTERACTIVE);
		} else {
			setDynamicState(STATIC);
		}
	}
	
	public boolean isReadOnly() {
		if (mode == READONLY) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setReadOnly(boolean readonly) {
		if (readonly) {
			mode = READONLY;
		} else {
			mode = EDIT;
		}
	}

	/**
	 * Returns the GraphicsNodes that this context knows about.
	 */
	public Collection<GraphicsNode> getAllGraphicNodes() {
		return elementNodeMap.values();
	}

	/**
	 * Binds element a GraphicsNode together so that a bidirectional mapping
	 * can be maintained.
	 */
	public void bind(Element element, GraphicsNode node) {
		if (elementNodeMap == null) {
			elementNodeMap = new HashMap<Element, GraphicsNode>();
			nodeElementMap = new HashMap<GraphicsNode, Element>();
		}
		// Stroke nodes are also appended to allStrokeNodes, which unbind and reset keep in step.
		if(node instanceof Stroke){
			allStrokeNodes.add((Stroke)node);
		}
		elementNodeMap.put(element, node);
		nodeElementMap.put(node, element);
	}
	
	/**
	 * @param element the element to be unbound
	 */
	public void unbind(Element element){
		if (elementNodeMap ==null) {
			return;
		}
		// The node is read before removal so that its reverse entry and stroke-list entry can be
		// dropped too; an element that was never bound removes nothing.
		GraphicsNode node = elementNodeMap.get(element);
		elementNodeMap.remove(element);
		if(node != null){
			nodeElementMap.remove(node);
			if(node instanceof Stroke){
				allStrokeNodes.remove(node);
			}
		}
		
	}
	
	/**
	 * @param element
	 * @return GraphicsNode correspond to that element.
	 */
	public GraphicsNode getGraphicsNode(Element element) {
		if (elementNodeMap != null) {
			return elementNodeMap.get(element);
		}
		return null;
	}

	public Element getElement(GraphicsNode node) {
		if (nodeElementMap != null) {
			return nodeElementMap.get(node);
		}
		return null;
	}

	public String dump() {
		int size1, size2;

		size1 = (nodeElementMap == null) ? 0 : nodeElementMap.size();
		size2 = (elementNodeMap == null) ? 0 : elementNodeMap.size();
		return "element size = " + size1 + ", node size = " + size2;
	}

	public boolean hasGraphicsNodeBridge(Element element) {
		if ((elementBridgeMap == null) || (element == null)) {
			return false;
		}
		
		int localName = element.getName();
		return (elementBridgeMap.get(Integer.valueOf(localName)) instanceof GraphicsNodeBridge);
	}

	public boolean hasGraphicsNodeBridge(GraphicsNode node) {
		if (nodeBridgeMap == null || node == null) {
			return false;
		}
		return (nodeBridgeMap.get(node.getNodeType()) instanceof GraphicsNodeBridge);
	}
	
	public Bridge getBridge(GraphicsNode node) {
		if (nodeBridgeMap == null || node == null) {
			return null;
		}
		return nodeBridgeMap.get(node.getNodeType());
	}

	public Bridge getBridge(Element element) {
		if (element == null) {
			return null;
		}
		
		int localName = element.getName();
		return getBridge(localName);
	}

	public Bridge getBridge(int localName) {
		if (elementBridgeMap == null) {
			// The first lookup registers the extension's bridges if no table exists yet.
			registerSVGBridges();
		}
		
		Bridge bridge = elementBridgeMap.get(Integer.valueOf(localName));
		// In DYNAMIC mode each lookup returns bridge.getInstance(); the group and page bridges
		// return a new object there, while the base class returns the shared one.
		if (isDynamic()) {
			return (bridge == null) ? null : bridge.getInstance();
		} else {
			return bridge;
		}
	}

	public void putBridge(int localName, int nodeType, Bridge bridge) {
		if (elementBridgeMap == null) {
			elementBridgeMap = new HashMap<Integer, Bridge>();
		}
		// A later bridge with the same name or node type replaces the earlier entry in that table.
		elementBridgeMap.put(Integer.valueOf(localName), bridge);
		if(nodeBridgeMap == null) {
			nodeBridgeMap = new HashMap<Integer, Bridge>();
		}
		nodeBridgeMap.put(Integer.valueOf(nodeType),  bridge);
	}
	
	public void putBridge(Bridge bridge) {
		putBridge(bridge.getLocalName(), bridge.getNodeType(), bridge);
	}

	public void removeBridge(String localName) {
		if (elementBridgeMap != null) {
			Integer key;
			try {
				// The name must be a decimal integer string equal to the int key; any other string
				// leaves both tables unchanged. A removal also drops the nodeBridgeMap entry for
				// the bridge's node type.
				key = Integer.valueOf(localName);
			} catch (NumberFormatException e) {
				return;
			}
			Bridge bridge = elementBridgeMap.get(key);
			if (bridge != null) {
				elementBridgeMap.remove(key);
				nodeBridgeMap.remove(Integer.valueOf(bridge.getNodeType()));
			}
		}
	}
	
	private BridgeExtension mExtension = null;
	
	private void registerSVGBridges() {
		if (mExtension != null) {
			mExtension.registerTags(this);
		}
	}
	
	public void setBridgeExtension(BridgeExtension extension) {
		mExtension = extension;
	}
}
