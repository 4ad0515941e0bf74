/*
 * Keeps listeners in either a capture list or a normal list, chosen by the flag, and sends events
 * out through dispatchEvent.
 */
package com.elnovex.eink.data.event;

/**
 * 可以接收事件的对象. Capture listeners of a target also hear the events of its descendants.
 */
public interface EventTarget {
    void addEventListener(EventListener listener, boolean capture);

    /** Removes the listener from both the capture and the normal list. */
    void removeEventListener(EventListener listener);

    void dispatchEvent(Event evt);
}
