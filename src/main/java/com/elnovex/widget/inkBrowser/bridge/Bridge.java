package com.elnovex.widget.inkBrowser.bridge;

/**
 * A bridge between the elements of one name and the nodes of one type, registered in a
 * BridgeContext under both.
 */
public interface Bridge {
	/**
	 * The element name this bridge handles.
	 */
	public int getLocalName();

	/**
	 * The GraphicsNode type this bridge handles.
	 */
	public int getNodeType();

	/**
	 * The bridge to use for one node in dynamic mode: this one or a new instance.
	 */
	public Bridge getInstance();
}
