/*
 * Static-only factory: the private constructor blocks instances, and each getInstance call builds
 * a fresh cache rather than handing out a shared one.
 */
package com.elnovex.cache.impl;

import com.elnovex.cache.Cache;

/**
 * Makes the page caches; every type is the full-page bitmap cache.
 */
public final class CacheFactory {

    private CacheFactory() {
    }

    public static Cache getInstance(int type) {
        return new FullCache();
    }
}
