package com.elnovex.eink.data;

import java.util.HashMap;

/**
 * 可编辑的数据对象
 * 
 */
public interface Editable extends NodeSequence {
	/**
	 * 替换数据子对象
	 * 
	 * @param oldNode
	 *            老的数据子对象
	 * @param newNode
	 *            新的数据子对象
	 */
	void replace(GraphicsNode oldNode, GraphicsNode newNode);

	/**
	 * 向当前复合的数据对象中追加一个数据子对象
	 * 
	 * @param newNode
	 *            新插入到复合的数据对象中的数据子对象
	 */
	void append(GraphicsNode newNode);

	/**
	 * 从当前复合数据对象中删除一个数据子对象
	 * 
	 * @param node
	 *            需要删除的数据子对象
	 */
	void delete(GraphicsNode node);

	/**
	 * 在指定位置插入一个数据子对象
	 * 
	 * @param pos
	 *            需要插入数据子对象的位置
	 * @param newNode
	 *            需要插入的数据子对象
	 */
	void insert(int pos, GraphicsNode newNode);

	/**
	 * 向当前复合的数据对象中追加一个数据序列
	 * 
	 * @param newNodeSequence
	 *            新插入到复合的数据对象中的数据序列
	 */
	void append(NodeSequence newNodeSequence);

	/**
	 * 从当前复合数据对象中删除一个数据序列
	 * 
	 * @param nodeSequence
	 *            需要删除的数据序列
	 */
	void delete(NodeSequence nodeSequence);

	/**
	 * 在指定位置插入一个数据序列
	 * 
	 * @param pos
	 *            需要插入数据子对象的位置
	 * @param newNodeSequence
	 *            需要插入的数据序列
	 */
	void insert(int pos, NodeSequence newNodeSequence);

	/**
	 * 删除当前数据对象中的所有数据子对象
	 */
	void clear();
	/**
	 * 替换数据予对象
	 * @param old 老的数据序列
	 * @param _new 新的数据序列
	 */
	void replace(NodeSequence old,NodeSequence _new);
	/**
	 * 将一个数据子对象放到数据序列的最前面
	 * @param node 需要修改的数据子对象
	 */
	void bringForeground(GraphicsNode node);
	/**
	 * 将一个数据序列放到数据序列的最前面
	 * @param nodeSequence 需要修改的数据序列
	 */
	void bringForeground(NodeSequence nodeSequence);
	/**
	 * 重新设置数据子对象在数据序列中的位置
	 * @param arrayList 数据子对象及其对象的位置
	 */
	void restoreOriginLocate(HashMap<Integer,GraphicsNode> arrayList);
	/** 设置节点属性*/
    NodeSequence setAttribute(NodeSequence rect, Object object);
	/** 设置节点属性*/
    NodeSequence setAttributes(NodeSequence rect, Object[] args);
	/** 设置节点属性*/
    NodeSequence setBatchAttributes(NodeSequence rect, Object[] args);
    /** 删除节点属性*/
    void removeAttribute(NodeSequence rect, Object object);
	/**
	 * 添加数据子对象变更受侦听器
	 * 
	 * @param listener
	 *            数据子对象变更受侦听器
	 */
   void addGraphicsNodeChangeListener(GraphicsNodeChangeListener listener);

	/**
	 * 删除已经注册的数据子对象变更受侦听器
	 * 
	 * @param listener
	 *            数据子对象变更受侦听器
	 */
   void removeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener);
   /**
    * 返回指定数据子对象位置信息
    * @param node 数据子对象
    * @return 数据子对象在数据序列中的位置
    */
    int posAt(GraphicsNode node);
}
