package com.elnovex.eink.data;

import com.elnovex.eink.util.AttributeSet;
import com.elnovex.util.Disposable;

/**
 * <b>GraphicsNode</b> is the basic interface of the Node.<br>
 * <br>
 * Every <b>GraphicsNode</b> instance is attached with some attributes.<br>
 * 每一个GraphicsNode实例都附带了一些属性。<br>
 * Such as: <br>
 * <ul>
 * <li>{@link FacetStyle} 刻面风格</li>
 * <li>{@link LayoutHint } 分行提示</li>
 * <li>{@link LayoutRectF} 布局矩形区域</li>
 * </ul>
 * 
 * @see ImageNode
 * @see AudioNode
 * @see StrokesNode
 */
public interface GraphicsNode extends Cloneable, Disposable, AttributeOwner {

	/**
	 * <p>
	 * Return an ID value which differentiates the node from the others.
	 * Nodes that with different id denote two absolutely different data.
	 * 不同的Node拥有不同的id值，id相同的节点必然是同一份数据。
	 * </p>
	 * <p>
	 * <strong>Note: </strong><br>
	 * if some node is detached from the Tree and re-attached to the Tree, it
	 * will never have the same id with itself in the past.<br>
	 * 如果一个Node被从树上detach后重新re-attach，那么它无论如何不会和自己过去有相同的id值。<br>
	 * The node actually is a totally new node.<br>
	 * 它实际上是一份新的数据. 
	 * </p>
	 * @return the id<br>id值
	 */
	public int getId();

	/**
	 * <p>
	 * This method returns the parent node of the node.<br>
	 * Return null if the node is the root node.<br>
	 * </p>
	 * <p>
	 * 父节点.<br>
	 * 如果自己是root节点，则返回null.<br>
	 * </p>
	 * 
	 * @return the parent node <br>
	 *         the root node if it is the root <br>
	 *         或者null
	 */
	public CompositeGraphicsNode getParent();

	/**
	 * <p>
	 * Return the root node of the node is on.
	 * Return null when the node is offline or offline with empty parent.
	 * <br>
	 * 返回该节点所在的树上的根节点.<br>
	 * 如果这个节点是游离(offline)的，则返回null.<br>
	 * <strong>特殊地，如果这个节点是游离但同时也是一个游离的<b>root</b>节点，这个函数也返回null。</strong>
	 * </p>
	 * 
	 * @return
	 *         the root node if it is online <br>
	 *         null when the node is offline <br>
	 *         or offline with empty parent<br>
	 *         自己或者自己的祖先节点，或者null
	 */
	public RootGraphicsNode getRoot();

	/**
	 * <p>
	 * Is this node is the child node of some offline node?<br>
	 * 该节点是属于某一份离线数据吗？<br>
	 * If this node or its ancestors have no parent.<br>
	 * 即，自己和祖先都没有parent. <br>
	 * </p>
	 * 
	 * @return <br>
	 *         true this node is online in some the tree <br>
	 *         false the node is disconnect from any live tree
	 */
	public boolean isOnline();

	/**
	 * <p>
	 * If the node is atomic. Which means the node has no child.
	 * <br>
	 * 是否是原子节点, 也就是，确保没有子节点.
	 * </p>
	 * 
	 * @return <br>
	 *         true the node is atomic and guaranteed to have no children <br>
	 *         false the node may have a sub tree
	 */
	public boolean isAtomicNode();
	
	/**
	 * Compares only the attributes attached to the two nodes, not their ids or positions in the
	 * tree.
	 */
	public boolean equalsAttributes(GraphicsNode node);
	
	/**
	 * Returns the attributes attached to this node as one set.
	 */
	public AttributeSet getAttributeSet();

	/**
	 * <p>
	 * 返回当前node的copy.<br>
	 * The cloned node will be forcedly disconnected from the tree if it was once
	 * on line.<br>
	 * 返回的Node会被强制从Tree上Detach，不需要的时候记得调用dispose.<br>
	 * You'd better remember to dispose it when you find it is not necessary anymore.<br>
	 * </p>
	 * 
	 * @return the cloned tree
	 */
	public GraphicsNode clone();
	/**
	 * Takes a whole array of attribute objects at once rather than one at a time.
	 */
	public void setAttr(Object[] attributes);
}
