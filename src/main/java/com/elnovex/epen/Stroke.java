/*
 * Wraps a native pen-stroke object behind an int handle and converts it to an
 * android.graphics.Path. The OldStroke library is loaded in the static initializer, ahead of any
 * native method. Each instance gets its handle from a native init call, passes it to every native
 * method, and releases it in the finalizer. The static path-data helpers work on separate int
 * handles that come from newPathData and go back through releasePathData. They reach a Path's
 * native object through reflection.
 */
package com.elnovex.epen;

import android.graphics.Path;

import java.lang.reflect.Field;

@Deprecated
public class Stroke {

	public static final int PEN_TIP_FOUNTAIN = 0;
	public static final int PEN_TIP_BALLPOINT = 1;

	static {
		// Runs once when the class initializes, so the library is loaded before either constructor
		// makes its first native call.
		StrokesLibrary.loadOld();
	}

	/**
	 * Native handle from stroke_init1 or stroke_init2; it is final, so each object owns one native
	 * stroke from construction until finalize.
	 */
	private final int mNativeStroke;

	public Stroke() {
		mNativeStroke = stroke_init1();
	}

	public Stroke(float width) {
		mNativeStroke = stroke_init2(width);
	}

	public void setWidth(float width) {
		stroke_setWidth(mNativeStroke, width);
	}

	public void setPentip(int pentip) {
		stroke_setPentip(mNativeStroke, pentip);
	}

	public void moveTo(float x, float y, float p) {
		stroke_moveTo(mNativeStroke, x, y, p);
	}

	public void lineTo(float x, float y, float p) {
		stroke_lineTo(mNativeStroke, x, y, p);
	}

	public void reset() {
		stroke_reset(mNativeStroke);
	}

	public void rewind() {
		stroke_rewind(mNativeStroke);
	}

	public boolean isEmpty() {
		return stroke_isEmpty(mNativeStroke);
	}

	public void getPath(Path path) {
		// An empty stroke skips the native call and just rewinds the caller's Path, so the Path
		// does not keep earlier contents.
		if (stroke_isEmpty(mNativeStroke)) {
			path.rewind();
		} else {
			stroke_getPath(mNativeStroke, getNativePath(path));
		}
	}

	public int getStrokeData() {
		return stroke_getStrokeData(mNativeStroke);
	}

	public void setStrokeData(int data) {
		stroke_setStrokeData(mNativeStroke, data);
	}

	public int getPointCount() {
		return stroke_getPointCount(mNativeStroke);
	}

	public float[] getPoints() {
		return stroke_getPoints(mNativeStroke);
	}

	public float[] getPressure() {
		return stroke_getPressure(mNativeStroke);
	}

	public void add(Stroke in, int pointCount, int strokeCount,
			boolean inWorldSpace) {
		// A null source is ignored rather than having its handle passed to native code.
		if (in != null)
			stroke_add(mNativeStroke, in.mNativeStroke, pointCount,
					strokeCount, inWorldSpace);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Frees the native stroke; the finally block still runs the parent finalizer if the
			// native call throws.
			stroke_finalizer(mNativeStroke);
		} finally {
			super.finalize();
		}
	}

	public static int newPathData() {
		return stroke_newPathData();
	}

	public static void releasePathData(int data) {
		// Zero stands for no data, so it is skipped instead of being released.
		if (data != 0) {
			stroke_releasePathData(data);
		}
	}

	public static void getPathData(Path path, int data) {
		// Unlike releasePathData, zero here is rejected with IllegalArgumentException rather than
		// ignored.
		if (data == 0) {
			throw new IllegalArgumentException();
		} else {
			stroke_getPathData(getNativePath(path), data);
		}
	}

	public static void setPathData(Path path, int data) {
		if (data == 0) {
			throw new IllegalArgumentException();
		} else {
			stroke_setPathData(getNativePath(path), data);
		}
	}

	// Reads the native handle of the Path through reflection and marks it as not simple.
	private static int getNativePath(Path path) {
		// Checked reflection failures are printed and then fall through to the plain
		// RuntimeException at the end, and any other Throwable is wrapped in one, so the method
		// either returns the field value or throws.
		try {
			Field nfl = path.getClass().getDeclaredField("mNativePath");
			Field boolfl = path.getClass().getDeclaredField("isSimplePath");
			nfl.setAccessible(true);
			boolfl.setBoolean(path, false);
			return nfl.getInt(path);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		throw new RuntimeException();
	}

	private static native int stroke_init1();

	private static native int stroke_init2(float width);

	private static native void stroke_setWidth(int node, float width);

	private static native void stroke_setPentip(int node, int pentip);

	private static native void stroke_moveTo(int node, float x, float y, float p);

	private static native void stroke_lineTo(int node, float x, float y, float p);

	private static native void stroke_reset(int node);

	private static native void stroke_rewind(int node);

	private static native boolean stroke_isEmpty(int node);

	private static native void stroke_getPath(int node, int path);

	private static native int stroke_newPathData();

	private static native void stroke_releasePathData(int data);

	private static native int stroke_getStrokeData(int node);

	private static native void stroke_setStrokeData(int node, int data);

	private static native int stroke_getPointCount(int node);

	private static native float[] stroke_getPoints(int node);

	private static native float[] stroke_getPressure(int node);

	private static native void stroke_finalizer(int node);

	private static native void stroke_add(int node, int in, int pointCount,
			int strokeCount, boolean inWorldSpace);

	private static native void stroke_getPathData(int path, int data);

	private static native void stroke_setPathData(int path, int data);
}
