package com.elnovex.recognizer.latest.search;

import com.elnovex.recognizer.latest.HandwritingContext;

/**
 * 表示笔迹或字符的索引构造器，一般由{@link RecognizerFactory}创建。
 * 
 */
@SuppressWarnings("javadoc")
public interface IndexBuilder extends HandwritingContext {
    /**
     * 创建搜索索引，索引可被搜索器（{@link Searcher}）使用。
     * 
     * @return 返回索引数据
     */
    byte[] buildIndex();

    /**
     * 创建搜索索引，索引可被搜索器（{@link Searcher}）使用。
     * 
     * @param indexFile
     *            索引文件路径.
     */
    void buildIndex(String indexFile);
}
