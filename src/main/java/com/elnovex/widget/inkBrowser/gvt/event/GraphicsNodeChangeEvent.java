/*
 * Carries one change of a GraphicsNode to a GraphicsNodeChangeListener. The source node and the id
 * are fixed at construction. The change source, type and attribute name are filled in afterwards
 * by setters, and until then read as null and 0.
 */
package com.elnovex.widget.inkBrowser.gvt.event;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * A change of a node: the id tells started (9800) from completed (9801), the type and attribute
 * name what changed, and the change source the node added or removed, if any.
 */
public class GraphicsNodeChangeEvent {
	private final GraphicsNode mSource;
	private final int mId;
	private GraphicsNode mChangeSrc;
	private int mType;
	private int mAttrName;

	public GraphicsNodeChangeEvent(GraphicsNode source, int id) {
		mSource = source;
		mId = id;
	}

	public GraphicsNode getGraphicsNode() {
		return mSource;
	}

	public int getID() {
		return mId;
	}

	public GraphicsNode getChangeSrc() {
		return mChangeSrc;
	}

	public void setChangeSrc(GraphicsNode changeSrc) {
		mChangeSrc = changeSrc;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getAttrName() {
		return mAttrName;
	}

	public void setAttrName(int attrName) {
		mAttrName = attrName;
	}
}
