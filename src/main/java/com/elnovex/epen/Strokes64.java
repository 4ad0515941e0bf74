/*
 * Holds the long-handle declarations of the Strokes natives and nothing more; the signatures match
 * the int-handle set one for one, with long in place of int wherever a strokes, src, dst or matrix
 * argument appears.
 */
package com.elnovex.epen;

import android.graphics.RectF;

/**
 * The natives of the Strokes library with long handles, for a 64 bit VM; {@link Strokes} calls them.
 */
final class Strokes64 {

    /**
     * The empty private constructor keeps the class from being instantiated, so callers can reach
     * only its static natives.
     */
    private Strokes64() {
    }

    static native long strokes_init(float threshold);

    static native void strokes_finalizer(long strokes);

    static native void strokes_incReserve(long strokes, int extraPtCount);

    static native void strokes_reset(long strokes);

    static native void strokes_rewind(long strokes);

    static native boolean strokes_isEmpty(long strokes);

    static native int strokes_getPointCount(long strokes);

    static native float[] strokes_getPoints(long strokes);

    static native float[] strokes_getPressures(long strokes);

    static native long[] strokes_getEventTimes(long strokes);

    static native void strokes_getBounds(long strokes, RectF rect);

    static native void strokes_offset(long strokes, float dx, float dy);

    static native void strokes_offset(long strokes, float dx, float dy, long dst);

    static native void strokes_transform(long strokes, long matrix);

    static native void strokes_transform(long strokes, long matrix, long dst);

    static native void strokes_set(long strokes, long src);

    static native void strokes_merge(long strokes, long src, int start, int end);

    /**
     * Returns a long, the same width as the handles the other functions take.
     */
    static native long strokes_sub(long src, int start, int end);

    /** Appends the points (spacing kept), or with append false replaces the list by them. */
    static native void strokes_setPoints(long strokes, float[] points, float[] pressures,
            long[] times, boolean append);
}
