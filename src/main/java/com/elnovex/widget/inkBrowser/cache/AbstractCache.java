/*
 * Base class for caches that tracks one renderer, one ink object and one callback, and moves
 * listener registrations when either source changes. While an ink object's tree is switching, the
 * root's invalidate handler is detached. When the switch completes, the handler is reattached and
 * the whole cache is invalidated. Subclasses report repaint areas through refresh, which forwards
 * them to the callback when one is set.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;

abstract class AbstractCache implements Cache {

    public void setRenderer(RendererImpl r) {
        // Setting the same renderer again does nothing, so this cache is never registered on it
        // twice.
        if (mRendererImpl != r) {
            if (mRendererImpl != null) {
                mRendererImpl.removeListener(this);
            }
            mRendererImpl = r;
            r.addListener(this);
        }
    }

    /**
     * Does nothing by default; FullCache overrides it to size its bitmap.
     */
    public void setCanvasSize(int w, int h) {
    }

    public void setCallback(Callback c) {
        mCallback = c;
    }

    public void setData(InkObject o) {
        if (mData != o) {
            // The outgoing ink and its tree stop reaching this cache.
            if (mData != null) {
                mData.removeGVTSwitchListener(this);
                onSwitchStarted();
            }
            mData = o;
            o.addGVTSwitchListener(this);
            // The new ink may not have a tree yet; the handler is then attached by
            // onSwitchCompleted.
            RootGraphicsNode root = mData.getGVTTree();
            if (root != null) {
                root.setInvalidateHandler(this);
            }
        }
    }

    public void dispose() {
        mData = null;
        mRendererImpl = null;
        mCallback = null;
    }

    public void onSwitchStarted() {
        RootGraphicsNode root = mData.getGVTTree();
        if (root != null) {
            root.setInvalidateHandler(null);
        }
    }

    public void onSwitchCompleted() {
        RootGraphicsNode root = mData.getGVTTree();
        if (root != null) {
            root.setInvalidateHandler(this);
        }
        // A null rectangle asks for a full invalidation, since the new tree may differ anywhere.
        invalidate((RectF)null);
    }

    /**
     * The data to be cached.
     */
    protected InkObject mData;
    protected RendererImpl mRendererImpl;
    protected Callback mCallback;

    protected void refresh(RectF rectF) {
        if (mCallback != null) {
            mCallback.invalidate(rectF);
        }
    }

}
