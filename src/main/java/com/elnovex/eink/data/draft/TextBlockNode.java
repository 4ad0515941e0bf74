package com.elnovex.eink.data.draft;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Flattenable;

/**
 * 文本块数据节点: a block of paragraphs laid out in its own rectangle.
 */
public interface TextBlockNode extends CompositeGraphicsNode, Flattenable {
}
