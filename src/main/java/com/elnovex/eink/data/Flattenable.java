package com.elnovex.eink.data;

/**
 * 可展开的数据对象
 *
 */
public interface Flattenable {
    
    /**
     * 返回一个将次数据对象展开后的数据序列
     */
    NodeSequence getNodeSequence();
    
    /**
     * 返回在此数据对象中满足条件的数据序列
     * @param type 需要查找的数据类型
     */
    NodeSequence select(Class<?> type);
}
