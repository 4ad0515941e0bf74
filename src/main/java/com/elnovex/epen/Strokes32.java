/*
 * Holds the int-handle declarations of the Strokes natives and nothing else: no fields, no Java
 * code, and a constructor no one outside can call. Each function takes the int of the strokes it
 * acts on as its first argument.
 */
package com.elnovex.epen;

import android.graphics.RectF;

/**
 * The natives of the Strokes library with int handles, for a 32 bit VM; {@link Strokes} calls them.
 */
final class Strokes32 {

    /**
     * Private and empty, so the class is never instantiated and serves only as a namespace for its
     * static natives.
     */
    private Strokes32() {
    }

    /**
     * The threshold is passed straight to the native side; this class does not check it.
     */
    static native int strokes_init(float threshold);

    static native void strokes_finalizer(int strokes);

    static native void strokes_incReserve(int strokes, int extraPtCount);

    static native void strokes_reset(int strokes);

    static native void strokes_rewind(int strokes);

    static native boolean strokes_isEmpty(int strokes);

    static native int strokes_getPointCount(int strokes);

    static native float[] strokes_getPoints(int strokes);

    static native float[] strokes_getPressures(int strokes);

    static native long[] strokes_getEventTimes(int strokes);

    static native void strokes_getBounds(int strokes, RectF rect);

    static native void strokes_offset(int strokes, float dx, float dy);

    static native void strokes_offset(int strokes, float dx, float dy, int dst);

    static native void strokes_transform(int strokes, int matrix);

    static native void strokes_transform(int strokes, int matrix, int dst);

    static native void strokes_set(int strokes, int src);

    static native void strokes_merge(int strokes, int src, int start, int end);

    static native int strokes_sub(int src, int start, int end);

    /** Appends the points (spacing kept), or with append false replaces the list by them. */
    static native void strokes_setPoints(int strokes, float[] points, float[] pressures,
            long[] times, boolean append);
}
