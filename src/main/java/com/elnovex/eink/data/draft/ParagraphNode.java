package com.elnovex.eink.data.draft;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;

/**
 * 段落数据节点: the characters of one paragraph of a text block.
 */
public interface ParagraphNode extends CompositeGraphicsNode, Flattenable {
    /**
     * 在指定位置拆分段落
     * @param where 拆分位置
     * @return 含有拆分位置之后数据的新段落
     */
    ParagraphNode split(int where);

    /**
     * 将另一个段落的数据追加到本段落
     * @param paragraphNode 被合并的段落
     */
    void merge(GraphicsNode paragraphNode);
}
