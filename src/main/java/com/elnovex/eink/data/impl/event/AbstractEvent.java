/*
 * The base for graph events, holding the event type, the target, the current target, a
 * stop-propagation flag and a batch-end flag. The package-private setters let the dispatcher in
 * this package fill in targets and reset the flag.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventTarget;

public abstract class AbstractEvent implements Event{
    private final short mEventType;
    protected EventTarget mCurrentTarget;
    protected EventTarget mTarget;
    protected boolean mStopPropagation = false;
    /**
     * Defaults to true, so a lone event counts as the end of its batch unless setBatchEnd(false)
     * is called.
     */
    private boolean mBatchEnd = true;

    public AbstractEvent (short eventType){
        mEventType = eventType;
    }

    @Override
    public short getEventType() {
        return mEventType;
    }

    @Override
    public EventTarget getCurrentTarget() {
        return mCurrentTarget;
    }

    @Override
    public EventTarget getTarget() {
        return mTarget;
    }

    @Override
    public void stopPropagation() {
        // The public form can only raise the flag; clearing it is left to the package-private
        // overload used by the dispatcher.
        mStopPropagation = true;
    }

    boolean getStopPropagation() {
        return mStopPropagation;
    }

    /**
     * Lets dispatchEvent clear a flag left over from an earlier dispatch of the same event object.
     */
    void stopPropagation(boolean b) {
        mStopPropagation = b;
    }

    void setCurrentTarget(EventTarget target) {
        mCurrentTarget = target;
    }
    void setTarget(EventTarget target) {
        mTarget = target;
    }
    
    @Override
    public boolean isBatchEnd() {
        return mBatchEnd;
    }
    
    public void setBatchEnd(boolean batchEnd) {
        mBatchEnd = batchEnd;
    }
}
