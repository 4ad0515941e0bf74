package com.elnovex.widget.inkBrowser.gvt;

/**
 * Describes one change to the tree, delivered to a MutationEventListener. Events are built fresh
 * by fireAttrChangedEvent.
 */
public class MutationEvent {

	/**
	 * indicates that a node has been added to another node.
	 */
	public static final int ADDITION = 0;

	/**
	 * indicates that a node has been removed from its parent node.
	 */
	public static final int REMOVAL = 1;

	/**
	 * Indicates that the value of an attribute has been modified.
	 */
	public static final int MODIFICATION = 2;

	/**
	 * Indicates that the node has been clear
	 */
	public static final int CLEAR = 3;

	/**
	 * the node that is directly affected by the changed
	 */
	private GraphicsNode mTargetNode;

	/**
	 * Indicates what type of group adjustments triggered the event.
	 */
	private int mType;

	/**
	 * The name of the attribute that was modified
	 */
	private int mAttrName;

	/**
	 * In the case of an 'addition' or 'removal', indicates the GraphicsNode
	 * that was added or removed.
	 */
	private GraphicsNode mRelatedNode;

	/**
	 * relatedNode matters only for ADDITION and REMOVAL, and is null for MODIFICATION.
	 */
	public void initMutationEvent(GraphicsNode targetNode, int type, int attr,
			GraphicsNode relatedNode) {
		mTargetNode = targetNode;
		mType = type;
		mAttrName = attr;
		mRelatedNode = relatedNode;
	}

	public GraphicsNode getTargetNode() {
		return mTargetNode;
	}

	public int getEventType() {
		return mType;
	}

	public int getAttrName() {
		return mAttrName;
	}

	public GraphicsNode getRelatedNode() {
		return mRelatedNode;
	}
}
