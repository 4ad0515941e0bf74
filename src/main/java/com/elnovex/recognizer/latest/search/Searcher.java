package com.elnovex.recognizer.latest.search;

import com.elnovex.util.Disposable;

import java.io.InputStream;

/**
 * 
 * 表示搜索器，负责搜索手写索引或字符串索引，一般由{@link RecognizerFactory}创建。
 * 
 */
public interface Searcher extends Disposable {
    /**
     * 设置搜索关键词
     * 
     * @param word
     *            搜索关键词
     */
    void setQuery(String word);

    /**
     * 设置搜索索引
     * 
     * @param in
     *            搜索索引数据流
     */
    void setIndex(InputStream in);

    /**
     * 设置已经存储好的索引文件
     * 
     * @param filename
     *            指定文件路径. 不能与setIndex(InputStream)同时存在！
     */
    void setIndex(String filename);

    /**
     * 运行.
     */
    void run();

    /**
     * 获取结果.
     * 
     * @return 结果对象
     */
    SearchResult getResult();
}
