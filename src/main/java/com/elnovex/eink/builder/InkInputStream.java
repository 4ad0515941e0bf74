package com.elnovex.eink.builder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Several named streams are read as one ink document; each key from getItemList selects one of
 * them.
 */
public interface InkInputStream extends Closeable {
    /**
     * 获取输入流集合, 使用 key 用于索引
     * @return
     */
    Collection<String> getItemList();
    /**
     * 获取指定输入流
     * @param key 由 getItemList() 返回
     * @return 输入流
     * @throws IOException
     */
    InputStream getInputStream(String key) throws IOException;
}
