package com.elnovex.eink.data.draft;

import com.elnovex.eink.data.GraphicsNode;

/**
 * 字符数据节点: one piece of text, laid out as one unit of a paragraph.
 */
public interface CharNode extends GraphicsNode {
    /** 返回节点的文字 */
    String getText();

    /** 设置节点的文字 */
    void setText(String text);
}
