package com.elnovex.eink.data;

/**
 * 手写文字段落子节点的候选字数据节点
 *
 */
public interface CandidateNode extends GraphicsNode {
    /**
     * 返回手写文字段落对应的候选字字符串
     * @return 候选字的字符串数组
     */
    String[] getCandidate();
    
    /**
     * 设置手写文字段落候选字的字符串数组
     */
    void setCandidate(String[] candidate);
}
