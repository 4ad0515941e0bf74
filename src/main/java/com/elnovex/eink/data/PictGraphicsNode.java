package com.elnovex.eink.data;

/**
 * 图形数据节点
 * 
 *
 */
public interface PictGraphicsNode extends CompositeGraphicsNode {
}
