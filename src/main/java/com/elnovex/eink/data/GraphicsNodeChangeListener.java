package com.elnovex.eink.data;

/**
 * 复合的Graphics数据对象中的数据子对象变更事件侦听器
 * 用于侦听复合的数据对象中数据子对象的变更事件
 */
public interface GraphicsNodeChangeListener {

    /**
     * 复合的数据对象变更之前的事件。此事件出现在复合的数据对象即将发生某种变更之前
     * @param sourceNodeSequence    发起变更事件的复合数据对象
     * @param argument              发生变更旧数据的对象序列
     */
    void beforeGraphicsNodeChanged(NodeSequence sourceNodeSequence,
           NodeSequence argument);
    /**
     * 复合的数据对象属性变更之前的事件。此事件出现在复合的数据对象即将发生某种变更之前
     * @param sourceNodeSequence    发起变更事件的复合数据对象
     * @param attribute             发生变更旧属性的对象序列
     */
    void beforeGraphicsNodeChanged(NodeSequence sourceNodeSequence,
           Object[] attribute);
    /**
     * 复合的数据对象变更之后的事件。此事件出现在复合的数据对象已经发生某种变更之后
     * @param sourceNodeSequence    发起变更事件的复合数据对象
     * @param argument              发生变更旧数据的对象序列
     */
    void onGraphicsNodeChanged(NodeSequence sourceNodeSequence,
           NodeSequence argument);
    
    /**
     * 复合的数据对象属性变更之后的事件。此事件出现在复合的数据对象已经发生某种变更之后
     * @param sourceNodeSequence    发起变更事件的复合数据对象
     * @param attribute             发生变更的属性对象序列
     */
    void onGraphicsNodeChanged(NodeSequence sourceNodeSequence,
           Object[] attribute);
    /**
     * 所有变更之后的事件。此事件出现在复合的数据对象所有关于变更的过程结束采取的动作
     * @param sourceNodeSequence    发起变更事件的复合数据对象
     */
    void afterGraphicsNodeChanged(NodeSequence sourceNodeSequence);
}
