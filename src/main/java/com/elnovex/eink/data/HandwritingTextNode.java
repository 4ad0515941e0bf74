package com.elnovex.eink.data;

import com.elnovex.eink.data.draft.CharNode;

/**
 * 手写文字段落数据节点
 * 
 *
 */
public interface HandwritingTextNode extends CompositeGraphicsNode {
    /**
     * 返回笔迹段落子节点
     * @return 笔迹段落子节点
     */
    StrokesNode getStrokesNode();
    
    /***
     * 返回文字段落子节点
     * @return 文字段落子节点
     */
    CharNode getCharNode();
    
    /***
     * 返回文字段落子节点的候选字子节点
     * @return 文字段落子节的候选字子节点
     */
    CandidateNode getCandidateNode();
    
    /**
     * 设置手写文字段落的字符节点
     * @param textNode 手写文字段落的字符节点
     */
    void setCharNode(CharNode textNode);
}
