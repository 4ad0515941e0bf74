package com.elnovex.eink.data.event;

/**
 * 数据树上的事件. Its type is one of the constants below, or 3 when children are about to change
 * ({@link BeforeChangedEvent}), or 5 when the attributes of a sequence of nodes changed
 * ({@link AttributeEvent}).
 */
public interface Event {
    /** A node's attributes changed ({@link AttributeEvent}). */
    short ATTRIBUTE_CHANGED = 1;
    /** A composite's children changed ({@link MutationEvent}). */
    short MUTATION = 2;
    /** Attributes are about to change ({@link BeforeChangedEvent}). */
    short BEFORE_ATTRIBUTE_CHANGED = 4;

    /** 返回事件类型 */
    short getEventType();

    /** 返回当前正在处理该事件的目标 */
    EventTarget getCurrentTarget();

    /** 返回事件的目标 */
    EventTarget getTarget();

    /** 停止事件的继续传递 */
    void stopPropagation();

    /** 是否是一批事件的最后一个 */
    boolean isBatchEnd();
}
