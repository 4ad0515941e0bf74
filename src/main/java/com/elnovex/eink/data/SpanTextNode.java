package com.elnovex.eink.data;

import com.elnovex.eink.data.draft.TextBlockNode;

/**
 * 排版文字段落数据节点
 * 
 */
public interface SpanTextNode extends TextBlockNode {
}
