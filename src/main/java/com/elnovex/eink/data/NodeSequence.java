package com.elnovex.eink.data;

/**
 * 关于GraphicsNode的序列定义,这里的序列与Java中的List比较类似,但是功能更加强大, 这个接口所针对的并不是GraphicsNode的顺序接口,而是一种前后既有顺序,同时在时间上面又有顺的序列 这个序列可以用于真实的修改,删除Graphics对象
 *
 */
public interface NodeSequence {
	/**
	 * A constant which is defined to extries in NodeSequence, used with getNodes
	 */
	public static final int PREVIOUS_NODE = -1;

	/**
	 * Like PREVIOUS_NODE, a negative marker, so it cannot clash with a real position passed to
	 * getNodes.
	 */
	public static final int NEXT_NODE = -2;

	/** 返回指定位置上的数据。*/
	GraphicsNode nodeAt(int pos);

	/** 取得节点集合的大小*/
	int length();

	/** 取得节点序列的子集合*/
	NodeSequence subSequence(int start, int end);

	/** 将节点序列转换字符串并返回*/
	String toString();

	/**
	 * Copies count nodes starting at start into nodes, writing from offset.
	 */
	void getNodes(int start, int count, GraphicsNode[] nodes, int offset);

	/** 判断指定的数据是否存在于此数据序列之中*/
	boolean contains(GraphicsNode node);

	/** 指定数据相对于本序列中数据中的相对位置*/
	int indexOf(GraphicsNode getIncBlockNode);

	/** 返回当前数据序列的GraphicsNode数组*/
	GraphicsNode[] toArray();
}
