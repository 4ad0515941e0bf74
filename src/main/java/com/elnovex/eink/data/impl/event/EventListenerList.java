/*
 * A singly linked list of listeners, with a lazily built array snapshot for dispatch. New entries
 * are put at the head, so the snapshot lists listeners from newest to oldest.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.EventListener;

public class EventListenerList {

    static private class Entry {
        EventListener mListener;
        Entry mNext;

        public Entry(EventListener listener, Entry next){
            mListener = listener;
            mNext = next;
        }
    }
    protected int mSize = 0;
    protected Entry mFirst = null;
    /**
     * Cached snapshot, cleared by every add and by each removal that finds its listener, and
     * rebuilt on the next getEventListeners call.
     */
    protected EventListener[] mListeners = null;

    public EventListener[] getEventListeners(){
        if (mFirst == null) {
            // An empty list yields null, not an empty array.
            return null;
        }
        if (mListeners != null) {
            // The same array instance is returned until the list changes, so callers share it.
            return mListeners;
        }
        mListeners = new EventListener[mSize];
        Entry iterator = mFirst;
        // Relies on mSize matching the chain length; the copy walks exactly mSize entries.
        for (int i = 0; i < mSize; i++) {
            mListeners[i] =  iterator.mListener;
            iterator = iterator.mNext;
        }
        return mListeners;
    }

    public void add(EventListener listener) {
        // Prepending makes insertion cheap and reverses the order: adding A then B gives the
        // snapshot [B, A]. No duplicate check is done here.
        mFirst = new Entry(listener , mFirst);
        mListeners = null;
        mSize++;
    }

    public void remove(EventListener listener){
        if (mFirst == null) {
            return;
        }
        // Matching is by identity and only the first match is unlinked; a head match is handled
        // after this branch.
        if (mFirst.mListener != listener) {
            Entry current = mFirst;
            for (Entry iterator = mFirst.mNext; iterator != null; iterator = iterator.mNext) {
                if (iterator.mListener == listener) {
                    current.mNext = iterator.mNext;
                    mListeners = null;
                    mSize--;
                    return;
                }
                current = iterator;
            }
            return;
        }
        mFirst = mFirst.mNext;
        mListeners = null;
        mSize--;
    }

    public boolean contains(EventListener listener){
        for (Entry iterator = mFirst; iterator != null; iterator = iterator.mNext) {
            if (listener == iterator.mListener) {
                return true;
            }
        }
        return false;
    }

    public int size (){
        return mSize;
    }
}
