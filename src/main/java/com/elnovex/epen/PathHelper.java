/*
 * Converts a Path to and from a flat float array: getData walks it with a PathIterator and writes
 * each verb with its new points, and newPath replays such an array as Path calls, taking the array
 * from native_getData for a native handle.
 */
package com.elnovex.epen;

import android.graphics.Path;
import android.graphics.PathIterator;

import java.util.Arrays;

/**
 * Carries an android.graphics.Path to and from the binary XML libraries. The data of a path is
 * flat: each verb (a PathIterator verb code) followed by the coordinates of its new points, and a
 * conic's weight after them.
 */
public final class PathHelper {
    static {
        // The natives must be loaded before newPath can call native_getData.
        Libraries.loadPathHelper();
    }

    /**
     * Builds a Path from a native path handle and frees the handle.
     */
    public static Path newPath(long nativePath) {
        float[] d = native_getData(nativePath);
        Path path = new Path();
        for (int i = 0; i < d.length;) {
            switch ((int) d[i++]) {
            case PathIterator.VERB_MOVE:
                path.moveTo(d[i++], d[i++]);
                break;
            case PathIterator.VERB_LINE:
                path.lineTo(d[i++], d[i++]);
                break;
            case PathIterator.VERB_QUAD:
                path.quadTo(d[i++], d[i++], d[i++], d[i++]);
                break;
            case PathIterator.VERB_CONIC:
                path.conicTo(d[i++], d[i++], d[i++], d[i++], d[i++]);
                break;
            case PathIterator.VERB_CUBIC:
                path.cubicTo(d[i++], d[i++], d[i++], d[i++], d[i++], d[i++]);
                break;
            default:
                path.close();
                break;
            }
        }
        return path;
    }

    /**
     * The data of the path, as newPath reads it.
     */
    public static float[] getData(Path path) {
        float[] pts = new float[8];
        float[] d = new float[64];
        int n = 0;
        PathIterator it = path.getPathIterator();
        for (int verb; (verb = it.next(pts, 0)) != PathIterator.VERB_DONE;) {
            // pts holds the last point before the new ones, except for a move; a conic's weight
            // follows its points
            int from = verb == PathIterator.VERB_MOVE ? 0 : 2;
            // For example, a line copies pts[2] and pts[3], its end point, and a cubic copies
            // pts[2] to pts[7].
            int to = verb == PathIterator.VERB_CLOSE ? 0
                    : verb == PathIterator.VERB_MOVE ? 2
                    : verb == PathIterator.VERB_LINE ? 4
                    : verb == PathIterator.VERB_QUAD ? 6
                    : verb == PathIterator.VERB_CONIC ? 7 : 8;
            // A verb writes at most seven floats, a cubic's code and six coordinates, so eight
            // free slots always suffice; doubling keeps the copies few.
            if (n + 8 > d.length) {
                d = Arrays.copyOf(d, d.length * 2);
            }
            d[n++] = verb;
            for (int i = from; i < to; i++) {
                d[n++] = pts[i];
            }
        }
        return Arrays.copyOf(d, n);
    }

    private native static float[] native_getData(long nativePath);
}
