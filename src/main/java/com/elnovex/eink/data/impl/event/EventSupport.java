/*
 * Holds the capture and normal listener lists of one node and dispatches events through the tree.
 * dispatchEvent first runs the capture listeners of each ancestor from the topmost down, then the
 * normal listeners of the target itself. There is no bubbling phase after the target.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;

public class EventSupport{
    private EventListenerList mCaptureListenerlist = null;
    private EventListenerList mNormalListenerlist = null;

    /**
     * Each list is created on first use; registering a listener already in the chosen list is
     * ignored.
     */
    public void addEventListener(EventListener listener, boolean useCapture) {
        if (useCapture) {
            if (mCaptureListenerlist == null) {
                mCaptureListenerlist = new EventListenerList();
            }
        }else{
            if (mNormalListenerlist == null) {
                mNormalListenerlist = new EventListenerList();
            }
        }
        EventListenerList list = useCapture? mCaptureListenerlist : mNormalListenerlist;
        if (!list.contains(listener)){
            list.add(listener);
        }
    }

    public void removeEventListener(EventListener listener, boolean useCapture){
        if (useCapture) {
            if (mCaptureListenerlist != null) {
                mCaptureListenerlist.remove(listener);
            }
        }else{
            if (mNormalListenerlist != null) {
                mNormalListenerlist.remove(listener);
            }
        }
    }

    public EventListenerList getEventListeners(boolean useCapture){
        // May be null when no listener was ever added for that phase.
        EventListenerList list = useCapture? mCaptureListenerlist : mNormalListenerlist;
        return list;
    }

    public boolean isEmptyEventListener(){
        // lists are created lazily, so a missing list counts as empty
        if ((mCaptureListenerlist != null && mCaptureListenerlist.size() != 0)
                || (mNormalListenerlist != null && mNormalListenerlist.size() != 0)) {
            return false;
        }
        return true;
    }

    public static void dispatchEvent(GraphicsNodeImpl target, Event e) {
        // The event is cast to AbstractEvent so that its package-private target and flag setters
        // can be used; a null event returns before anything is done.
        AbstractEvent evt = (AbstractEvent) e;
        if (evt == null) {
            return;
        }
        evt.setTarget(target);
        // Clears a stop flag left from an earlier dispatch, so a reused event is not blocked at
        // the start.
        evt.stopPropagation(false);
        GraphicsNodeImpl ancestor[] = getAncestors(target);
        // Phase 1: Capture
        for (int i = 0; i < ancestor.length && !evt.getStopPropagation(); i++) {
            GraphicsNodeImpl node = ancestor[i];
            evt.setCurrentTarget(node);
            fireEventListeners(node, evt, true);
        }
        // Phase 2: Target
        if (!evt.getStopPropagation()) {
            evt.setCurrentTarget(target);
            fireEventListeners(target, evt, false);
        }
    }
    private static void fireEventListeners(GraphicsNodeImpl node, Event evt, boolean capture) {
        EventSupport support = node.getEventSupport();
        if (support == null) {
            return;
        }
        EventListenerList list = support.getEventListeners(capture);
        if (list == null) {
            return;
        }
        // The loop runs over a snapshot array, so listeners added or removed during handling do
        // not change this pass.
        EventListener[] listeners = list.getEventListeners();
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.length; i++) {
            try {
                listeners[i].handleEvent(evt);
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Counts the ancestors first, then fills the array from the end so index 0 is the topmost
     * node: for root R, child C and target T the result is [R, C]. A node without a parent yields
     * an empty array.
     */
    private static GraphicsNodeImpl[] getAncestors(GraphicsNodeImpl node){
        node = node.getParent();
        int nancestors = 0;
        for (GraphicsNodeImpl n = node;n != null;n = n.getParent()) {
            nancestors++;
        }
        GraphicsNodeImpl[] ancestors = new GraphicsNodeImpl[nancestors];
        for (int i = nancestors - 1; i >= 0; i--) {
            ancestors[i] = node;
            node = node.getParent();
        }
        return ancestors;
    }
}
