/*
 * Wraps a pen-settings remote service behind static calls bound by reflection. checkPen resolves
 * the service once, first from the status bar service and otherwise from a pen manager reached
 * through a second service lookup. It then caches the stub in gPen and each Method in its own
 * static field. Every public call runs checkPen first, invokes the cached Method on gPen, and
 * swallows any failure, so callers get a fixed fallback value instead of an exception. While
 * requestPen is null, each call retries the whole lookup.
 */
package com.elnovex.util;

import android.os.ServiceManager;
import android.os.ServiceManagerNative;
import android.util.Log;

import com.android.internal.statusbar.IStatusBarService;
import com.elnovex.aidls.IPenManager;

import java.lang.reflect.Method;

public final class PenUtilsOld {

	private PenUtilsOld() {
	}

	/**
	 * Stub object whose class supplied the cached Methods; those Methods are only invoked against
	 * this object.
	 */
	private static Object gPen = null;
	private static Method getCurrentPen;
	private static Method getCurrentPenColor;
	private static Method getCurrentPenWidth;
	private static Method getPenCount;
	private static Method setSinglePen;
	private static Method setCurrentPen;
	private static Method setAllPen;
	private static Method getAllPen;
	/**
	 * Set only after a full lookup in checkPen succeeds, and read by checkPen as its cached ready
	 * flag.
	 */
	private static Method requestPen = null;

	public static boolean isValid() {
		return checkPen();
	}

	public static boolean requestPen(String pkgname, boolean focus) {
		try {
			if (checkPen() && requestPen != null) {
				// The service's reply, if any, is ignored; true only means the invoke completed
				// without throwing.
				requestPen.invoke(gPen, pkgname, focus);
				return true;
			} else {
				Log.e("PenUtilsOld", "requestPen = null");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int getCurrentPen(String pkg) {
		try {
			if (checkPen() && getCurrentPen != null) {
				// If the service returns null, unboxing throws, the exception is caught below, and
				// 0 is returned.
				return (Integer) getCurrentPen.invoke(gPen, pkg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getCurrentPenColor(String pkg) {
		try {
			if (checkPen() && getCurrentPenColor != null) {
				return (Integer) getCurrentPenColor.invoke(gPen, pkg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback is opaque black in ARGB form when no service is reachable or the call fails.
		return 0xff000000;
	}

	public static float getCurrentPenWidth(String pkg) {
		try {
			if (checkPen() && getCurrentPenWidth != null) {
				return (Float) getCurrentPenWidth.invoke(gPen, pkg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback width when the service gives no answer.
		return 2.5f;
	}

	public static int getPenCount(String pkg) {
		try {
			if (checkPen() && getPenCount != null) {
				return (Integer) getPenCount.invoke(gPen, pkg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// At least one pen is reported when the service gives no answer.
		return 1;
	}

	public static void setSinglePen(String pkg, int type, int color, float width) {
		try {
			if (checkPen() && setSinglePen != null) {
				setSinglePen.invoke(gPen, pkg, type, color, width);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCurrentPen(String pkg, int type, int color,
			float width) {
		try {
			if (checkPen() && setCurrentPen != null) {
				setCurrentPen.invoke(gPen, pkg, type, color, width);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAllPen(String pkg, int[] penType, float[] penWidth) {
		try {
			if (checkPen() && setAllPen != null) {
				setAllPen.invoke(gPen, pkg, penType, penWidth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getAllPen(String pkg, int[] penType, float[] penWidth) {
		try {
			if (checkPen() && getAllPen != null) {
				getAllPen.invoke(gPen, pkg, penType, penWidth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the cached binding once requestPen is set. Otherwise it resolves the stub and all
	 * nine Methods; on failure it returns false with requestPen null, so the next call tries
	 * again.
	 */
	private static boolean checkPen() {
		if (requestPen != null) {
			return true;
		}

		Class c = null;
		try {
			// asInterface of a null binder yields null, so gPen.getClass() throws and control
			// moves to the fallback; a stub lacking requestPen(String, boolean) fails the same way
			// through getMethod.
			gPen = IStatusBarService.Stub.asInterface(ServiceManager
					.getService("statusbar"));
			c = gPen.getClass();
			requestPen = c.getMethod("requestPen", new Class[] { String.class,
					boolean.class });
		} catch (Exception e) {
			// fall back to the pen manager service
			try {
				gPen = IPenManager.Stub.asInterface(ServiceManagerNative
						.asInterface(ServiceManager.getService("ebenservice"))
						.getService("penmanager"));
				c = gPen.getClass();
				requestPen = c.getMethod("requestPen", new Class[] {
						String.class, boolean.class });
			} catch (Exception e1) {
				requestPen = null;
				return false;
			}
		}

		// Any missing signature clears requestPen, so checkPen reports failure even though gPen
		// and some Methods stay assigned from this attempt.
		try {
			getCurrentPen = c.getMethod("getCurrentPen",
					new Class[] { String.class });
			getCurrentPenColor = c.getMethod("getCurrentPenColor",
					new Class[] { String.class });
			getCurrentPenWidth = c.getMethod("getCurrentPenWidth",
					new Class[] { String.class });
			getPenCount = c.getMethod("getPenCount",
					new Class[] { String.class });
			setSinglePen = c.getMethod("setSinglePen", new Class[] {
					String.class, int.class, int.class, float.class });
			setCurrentPen = c.getMethod("setCurrentPen", new Class[] {
					String.class, int.class, int.class, float.class });
			setAllPen = c.getMethod("setAllPen", new Class[] { String.class,
					int[].class, float[].class });
			getAllPen = c.getMethod("getAllPen", new Class[] { String.class,
					int[].class, float[].class });
		} catch (Exception e) {
			e.printStackTrace();
			requestPen = null;
		}

		if (requestPen != null) {
			return true;
		} else {
			return false;
		}
	}

}
