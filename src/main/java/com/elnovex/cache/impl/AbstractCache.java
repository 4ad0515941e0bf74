/*
 * Keeps the settings every cache shares in protected fields that subclasses read directly. Each
 * setter overwrites its field without any check, so a null transform or callback is stored as
 * given.
 */
package com.elnovex.cache.impl;

import com.elnovex.cache.Cache;
import com.elnovex.cache.Transform;

/**
 * Holds what every cache is given: its transform, its callback and its largest side.
 */
public abstract class AbstractCache implements Cache {
    protected Transform mTransfrom;
    protected Callback mCallback;
    protected int mMaxSize = 2048;

    @Override
    public void setTransform(Transform transform) {
        mTransfrom = transform;
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }
}
