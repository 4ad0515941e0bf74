package com.elnovex.recognizer.latest.search;

import com.elnovex.recognizer.latest.InputRange;

/**
 * 
 * 表示搜索结果的接口。作为输出参数使用时表示搜索结果。
 * 
 * @see Searcher#getResult()
 * 
 */
public interface SearchResult {
    /**
     * 表示找到的结果的匹配量（相似度）。
     * 
     * @return 表示找到的结果的匹配量。
     */
    float getGlobalScore();

    /**
     * 表示搜到的数据在原始数据中的位置（由一系列区间组成）。
     * 
     * @return 搜到的每一条数据分别在原始数据的位置。
     */
    InputRange[] getOccurrences();
}
