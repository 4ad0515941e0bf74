package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.builder.dom.Name;
import com.elnovex.eink.data.GraphicsNode;

/**
 * 负责 GraphicsNode 与 dom 的映射, 即: 序列化 <=> 反序列化
 * See Name
 */
public interface Bridge extends Name {
    /**
     * 反序列化工程中获取本地名
     * WARNING: 必须唯一
     * @return 本地名
     */
    int getLocalName();
    /**
     * 反序列化核心逻辑
     * @param g 若存在, 优先填充之; 否则新建 GraphicsNode 之
     * @param e Element
     * @return GraphicsNode
     */
    GraphicsNode buildGraphicsNode(GraphicsNode g, Element e);
    /**
     * 序列化核心逻辑
     * @param doc Document
     * @param g GraphicsNode
     * @return Element
     */
    Element buildElement(Document doc, GraphicsNode g);
    /**
     * 序列化核心逻辑
     * @param obj obj
     * @return Value
     */
    Value buildValue(Object obj);
    /**
     * 反序列化核心逻辑
     * @param v v
     * @return obj
     */
    Object buildAttribute(Value v);
}
