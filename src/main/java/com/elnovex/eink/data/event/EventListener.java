/*
 * A one-method callback that an EventTarget registers and that receives an Event.
 */
package com.elnovex.eink.data.event;

/**
 * 事件侦听器
 */
public interface EventListener {
    void handleEvent(Event evt);
}
