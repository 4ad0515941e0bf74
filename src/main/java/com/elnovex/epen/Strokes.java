/*
 * Wraps a native buffer of stroke points, pressures and event times held behind the handle
 * mNativeStrokes. Each method checks Library.is64bits and calls the matching Strokes64 or
 * Strokes32 entry, casting the handle to int on the 32-bit path. reset, rewind, offset, transform,
 * set, merge, add and readFromParcel each increment mChanged, a counter other code can compare to
 * detect edits. finalize releases the native buffer. Parceling writes the three arrays out and
 * reads them back into a fresh buffer.
 */
package com.elnovex.epen;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.elnovex.utils.latest.Library;

import java.lang.reflect.Field;
import java.util.Arrays;

public final class Strokes implements Parcelable {
    /**
     * Only ever incremented here, starting at 0; getPointCount and the getters leave it unchanged.
     */
    int mChanged = 0;

    static {
        // Runs before any constructor, so the native entries are loaded before strokes_init is
        // first called.
        Libraries.loadStrokes();
    }

    public static final Parcelable.Creator<Strokes> CREATOR = new Parcelable.Creator<Strokes>() {
        public Strokes createFromParcel(Parcel in) {
            // Builds a buffer with the default threshold and then replaces its content with the
            // parceled arrays.
            Strokes r = new Strokes();
            r.readFromParcel(in);
            return r;
        }

        public Strokes[] newArray(int size) {
            return new Strokes[size];
        }
    };

    private static final float DEFAULT_PRECISION = 0.25f;

    private static final String TAG = "Strokes";

    /**
     * Native handle; on the 32-bit path each call narrows it to int.
     */
    public final long mNativeStrokes;

    public Strokes() {
        this(DEFAULT_PRECISION);
    }

    public Strokes(final float threshold) {
        // The word size picks which native class allocates the buffer; every later call must use
        // the same side.
        if (Library.is64bits()) {
            mNativeStrokes = Strokes64.strokes_init(threshold);
        } else {
            mNativeStrokes = Strokes32.strokes_init(threshold);
        }
    }

    public Strokes(final Strokes src) {
        // Copies the whole range by passing 0 to the point count to the private range constructor.
        this(src, 0, src.getPointCount());
    }

    public void incReserve(int extraPtCount) {
        if (Library.is64bits()) {
            Strokes64.strokes_incReserve(mNativeStrokes, extraPtCount);
        } else {
            Strokes32.strokes_incReserve((int) mNativeStrokes, extraPtCount);
        }
    }

    public void reset() {
        if (Library.is64bits()) {
            Strokes64.strokes_reset(mNativeStrokes);
        } else {
            Strokes32.strokes_reset((int) mNativeStrokes);
        }
        // reset and rewind differ only in the native call; both count as a change.
        ++mChanged;
    }

    public void rewind() {
        if (Library.is64bits()) {
            Strokes64.strokes_rewind(mNativeStrokes);
        } else {
            Strokes32.strokes_rewind((int) mNativeStrokes);
        }
        ++mChanged;
    }

    public boolean isEmpty() {
        if (Library.is64bits()) {
            return Strokes64.strokes_isEmpty(mNativeStrokes);
        } else {
            return Strokes32.strokes_isEmpty((int) mNativeStrokes);
        }
    }

    public int getPointCount() {
        if (Library.is64bits()) {
            return Strokes64.strokes_getPointCount(mNativeStrokes);
        } else {
            return Strokes32.strokes_getPointCount((int) mNativeStrokes);
        }
    }

    public float[] getPoints() {
        if (Library.is64bits()) {
            return Strokes64.strokes_getPoints(mNativeStrokes);
        } else {
            return Strokes32.strokes_getPoints((int) mNativeStrokes);
        }
    }

    public float[] getPressures() {
        if (Library.is64bits()) {
            return Strokes64.strokes_getPressures(mNativeStrokes);
        } else {
            return Strokes32.strokes_getPressures((int) mNativeStrokes);
        }
    }

    public long[] getEventTimes() {
        if (Library.is64bits()) {
            return Strokes64.strokes_getEventTimes(mNativeStrokes);
        } else {
            return Strokes32.strokes_getEventTimes((int) mNativeStrokes);
        }
    }

    public void getBounds(final RectF rect) {
        if (Library.is64bits()) {
            Strokes64.strokes_getBounds(mNativeStrokes, rect);
        } else {
            Strokes32.strokes_getBounds((int) mNativeStrokes, rect);
        }
    }

    public void offset(float dx, float dy) {
        if (Library.is64bits()) {
            Strokes64.strokes_offset(mNativeStrokes, dx, dy);
        } else {
            Strokes32.strokes_offset((int) mNativeStrokes, dx, dy);
        }
        ++mChanged;
    }

    /**
     * The result goes to dst, yet the counter of this instance is the one incremented.
     */
    public void offset(float dx, float dy, final Strokes dst) {
        if (Library.is64bits()) {
            Strokes64.strokes_offset(mNativeStrokes, dx, dy, dst.mNativeStrokes);
        } else {
            Strokes32.strokes_offset((int) mNativeStrokes, dx, dy,
                    (int) dst.mNativeStrokes);
        }
        ++mChanged;
    }

    public void transform(final Matrix matrix) {
        if (Library.is64bits()) {
            // The native side receives the Matrix's own native pointer, read by reflection in
            // getNativeMatrix.
            Strokes64.strokes_transform(mNativeStrokes, getNativeMatrix(matrix));
        } else {
            Strokes32.strokes_transform((int) mNativeStrokes,
                    (int) getNativeMatrix(matrix));
        }
        ++mChanged;
    }

    public void transform(final Matrix matrix, final Strokes dst) {
        if (Library.is64bits()) {
            Strokes64.strokes_transform(mNativeStrokes, getNativeMatrix(matrix), dst.mNativeStrokes);
        } else {
            Strokes32.strokes_transform((int) mNativeStrokes, (int) getNativeMatrix(matrix),
                    (int) dst.mNativeStrokes);
        }
        ++mChanged;
    }

    public void set(final Strokes src) {
        if (Library.is64bits()) {
            Strokes64.strokes_set(mNativeStrokes, src.mNativeStrokes);
        } else {
            Strokes32.strokes_set((int) mNativeStrokes, (int) src.mNativeStrokes);
        }
        ++mChanged;
    }

    public void merge(final Strokes src) {
        if (Library.is64bits()) {
            // Merges all of src by passing the range 0 to its point count.
            Strokes64.strokes_merge(mNativeStrokes, src.mNativeStrokes, 0, src.getPointCount());
        } else {
            Strokes32.strokes_merge((int) mNativeStrokes, (int) src.mNativeStrokes, 0,
                    src.getPointCount());
        }
        ++mChanged;
    }

    public void merge(final Strokes src, int start, int end) {
        if (Library.is64bits()) {
            Strokes64.strokes_merge(mNativeStrokes, src.mNativeStrokes, start, end);
        } else {
            Strokes32.strokes_merge((int) mNativeStrokes, (int) src.mNativeStrokes, start, end);
        }
        ++mChanged;
    }

    /**
     * Builds a new native buffer from the range start to end of this one.
     */
    public Strokes subStrokes(int start, int end) {
        return new Strokes(this, start, end);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Writes points, pressures and times in that order; readFromParcel must read them in the
        // same order.
        out.writeFloatArray(getPoints());
        out.writeFloatArray(getPressures());
        out.writeLongArray(getEventTimes());
    }

    public void readFromParcel(Parcel in) {
        final float[] points = in.createFloatArray();
        final float[] pressures = in.createFloatArray();
        final long[] times = in.createLongArray();
        if (Library.is64bits()) {
            // Passes false where add passes true; only that flag differs between restoring from a
            // parcel and appending.
            Strokes64.strokes_setPoints(mNativeStrokes, points, pressures, times, false);
        } else {
            Strokes32.strokes_setPoints((int) mNativeStrokes, points, pressures, times, false);
        }
        ++mChanged;
    }

    /**
     * Appends the points (x, y pairs) with their pressures and times; a point closer than the
     * minimum spacing to the last one is dropped.
     */
    void add(float[] points, float[] pressures, long[] times) {
        if (Library.is64bits()) {
            Strokes64.strokes_setPoints(mNativeStrokes, points, pressures, times, true);
        } else {
            Strokes32.strokes_setPoints((int) mNativeStrokes, points, pressures, times, true);
        }
        ++mChanged;
    }

    public void debug() {
        // Logs at verbose level, once for each of the three arrays, each tagged with the point
        // count.
        final int c = getPointCount();
        Log.v(TAG, new StringBuilder("points[").append(c).append("] ")
                .append(Arrays.toString(getPoints())).toString());
        Log.v(TAG,
                new StringBuilder("pressures[").append(c).append("] ")
                        .append(Arrays.toString(getPressures())).toString());
        Log.v(TAG, new StringBuilder("times[").append(c).append("] ")
                .append(Arrays.toString(getEventTimes())).toString());
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        final float[] pts = getPoints();
        sb.append("Strokes--");
        // Coordinates are x, y pairs, so the count is half the array length; a null array counts
        // as zero.
        sb.append("count[").append(pts == null ? 0 : pts.length / 2)
                .append("], ");
        sb.append("pts=").append(Arrays.toString(getPoints()));
        sb.append(", pressures=").append(Arrays.toString(getPressures()));
        sb.append(", times=").append(Arrays.toString(getEventTimes()));
        return sb.toString();
    }

    /**
     * Adopts an existing native handle without calling strokes_init.
     */
    protected Strokes(long nativeStrokes) {
        this.mNativeStrokes = nativeStrokes;
    }

    @Override
    protected void finalize() throws Throwable {
        // The finally block makes super.finalize run even if the native release throws.
        try {
            if (Library.is64bits()) {
                Strokes64.strokes_finalizer(mNativeStrokes);
            } else {
                Strokes32.strokes_finalizer((int) mNativeStrokes);
            }
        } finally {
            super.finalize();
        }
    }

    /** Internal use only */
    private Strokes(final Strokes src, int start, int end) {
        if (Library.is64bits()) {
            // The new handle comes from strokes_sub over the range start to end of src.
            mNativeStrokes = Strokes64.strokes_sub(src.mNativeStrokes, start, end);
        } else {
            mNativeStrokes = Strokes32.strokes_sub((int) src.mNativeStrokes, start, end);
        }
    }

    private static long getNativeMatrix(Matrix matrix) {
        final long nativeMatrix;
        try {
            // Reads the private native_instance field of android.graphics.Matrix; both word sizes
            // read it with getLong.
            Field field = matrix.getClass().getDeclaredField("native_instance");
            field.setAccessible(true);
            if (Library.is64bits())
                nativeMatrix = field.getLong(matrix);
            else
                nativeMatrix = field.getLong(matrix);
        } catch (NoSuchFieldException e) {
            // The three named catches print the trace and throw a RuntimeException without a
            // cause, while any other Throwable is wrapped as the cause.
            e.printStackTrace();
            throw new RuntimeException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        return nativeMatrix;
    }
}
