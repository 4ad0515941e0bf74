package com.elnovex.eink.builder;

import com.elnovex.eink.builder.bridge.Bridge;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * See BridgeContext
 */
public interface InkBuilder {
    /**
     * 从 InkInputStream 反序列化并校验到 RootGraphicsNode 中
     * @param in 输入流
     * @param g 用于填充的 RootGraphicsNode
     * @throws IOException
     * @throws SAXException
     * @throws DataFormatException
     */
    void buildInkData(InkInputStream in, RootGraphicsNode g)
        throws IOException, SAXException, DataFormatException;
    /**
     * 从 InkInputStream 反序列化并校验节点集合
     * @param in 输入流
     * @return 节点集合
     * @throws IOException
     * @throws SAXException
     * @throws DataFormatException
     */
    NodeSequence buildFragment(InkInputStream in)
        throws IOException, SAXException, DataFormatException;
    /**
     * 序列化 RootGraphicsNode
     * @param g RootGraphicsNode
     * @param o 输出流
     * @throws IOException
     */
    void serialize(RootGraphicsNode g, InkOutputStream o) throws IOException;
    /**
     * 序列化节点集合
     * @param list 节点集合
     * @param o 输出流
     * @throws IOException
     */
    void serialize(NodeSequence list, InkOutputStream o) throws IOException;
    /**
     * 注册 Bridge
     * @param clz 节点类型
     * @param bridge 节点构建器
     */
    <T> void registerBridge(Class<T> clz, Bridge bridge);
}
