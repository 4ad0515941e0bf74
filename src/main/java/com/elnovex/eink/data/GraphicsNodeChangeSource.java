package com.elnovex.eink.data;

/**
 * 因为数据子对象会发生改变，所以复合的Graphics数据对象会有一些事件源，
 * 而这个接口用于添加和删除事件侦听器到某个特定事件源中
 *
 */
public interface GraphicsNodeChangeSource {
    
    /**
     * 添加数据子对象变更事件侦听器
     * @param listener  数据子对象变更事件侦听器
     */
    void addGraphicsNodeChangeListener(GraphicsNodeChangeListener listener);
    
    /**
     * 删除在事件源注册的数据子对象变更事件侦听器
     * @param listener  数据子对象变更事件侦听器
     */
    void removeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener);
}
