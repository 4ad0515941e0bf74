/*
 * Works out, when the class loads, the document directory and its root. It first asks
 * android.os.Environment by reflection for getMydocStorage; when that method is missing it uses
 * /mydoc if that exists, otherwise mydoc under external storage. Other reflection failures are
 * only printed, leaving both fields null.
 */
package com.elnovex.osenv;

import android.annotation.SuppressLint;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Environment extends android.os.Environment {
	public static final String DIRECTORY_FONTS = "Appfiles/Fonts";

	private static final String REAL_MY_DOC = "/mydoc";

	@SuppressLint("SdCardPath")
	private static final String MY_DOC_TEMP = "/mnt/sdcard/mydoc";

	public static final File getMydoc() {
		return MY_DOC;
	}

	public static final File getMydocRoot() {
		return MY_DOC_ROOT;
	}

	/**
	 * 适合设备目录
	 */
	public static File MY_DOC = null;

	/**
	 * Public and non-final, so the getters return whatever was last assigned here.
	 */
	public static File MY_DOC_ROOT = null;

	static {
		try {
			final Class<?> c = android.os.Environment.class;
			final Method getDoc = c.getMethod("getMydocStorage");
			MY_DOC = (File) getDoc.invoke(null);
			// When the platform method exists, the root is always /mydoc, whatever directory the
			// method returned.
			MY_DOC_ROOT = new File(REAL_MY_DOC);
		} catch (NoSuchMethodError experted) {
			File realDOC = new File(REAL_MY_DOC);
			if (realDOC.exists()) {
				MY_DOC = realDOC;
				MY_DOC_ROOT = realDOC;
			} else {
				MY_DOC_ROOT = android.os.Environment
						.getExternalStorageDirectory();
				MY_DOC = new File(MY_DOC_ROOT + "/mydoc");
			}
		} catch (NoSuchMethodException experted) {
			File realDOC = new File(REAL_MY_DOC);
			if (realDOC.exists()) {
				MY_DOC = realDOC;
				MY_DOC_ROOT = realDOC;
			} else {
				MY_DOC_ROOT = android.os.Environment
						.getExternalStorageDirectory();
				MY_DOC = new File(MY_DOC_ROOT + "/mydoc");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private Environment() {

	}
}
