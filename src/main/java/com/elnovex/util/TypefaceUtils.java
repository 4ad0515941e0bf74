/*
 * Loads TrueType fonts from a fixed folder on shared external storage. Each successfully created
 * Typeface is kept in a process-wide table keyed by its full file path. The named getters build
 * that path from the folder plus a file name. getDefaultTypeface and getTypefaceMSYH return null,
 * leaving the choice of typeface to the caller.
 */
package com.elnovex.util;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

public class TypefaceUtils {

	private static final String TAG = "TypefaceUtils";
	/**
	 * Resolved once when the class is initialised; mFilePath appends a separator so bare file
	 * names can be concatenated.
	 */
	public static final File FONT_FOLDER = Environment
			.getExternalStoragePublicDirectory("Appfiles/Fonts");
	private static final String mFilePath = FONT_FOLDER.getPath()
			+ File.separator;
	private static final String FONT_MSYH = "msyh.TTF";
	private static final String FONT_FZKT = "FZKT_GB18030.TTF";
	private static final String FONT_FZJL = "FZJLJW.TTF";
	private static Hashtable<String, Typeface> mTypefaces = new Hashtable<String, Typeface>();

	public static Typeface getDefaultTypeface() {
		return null;
	}

	public static Typeface getTypefaceMSYH() {
		return null;
	}

	public static Typeface getTypefaceFZKT() {
		return getTypeface(FONT_FZKT);
	}

	public static Typeface getTypefaceFZJL() {
		return getTypeface(FONT_FZJL);
	}

	public static Typeface getTypeface(String mFontName) {
		return createFromFile(mFilePath + mFontName);
	}

	/**
	 * load font from given path parameter
	 * @param mFontPath
	 * @return
	 */
	public static Typeface createFromFile(String mFontPath) {
		// Only successes are stored, so a missing or unreadable file is checked again on every
		// call.
		if (mTypefaces.get(mFontPath) == null) {
			Typeface mFontTypeface = null;
			try {
				File f = new File(mFontPath);
				if (f.exists()) {
					mFontTypeface = Typeface.createFromFile(f);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			if (mFontTypeface == null) {
				Log.e(TAG,
						"failed to create typeface, use the default typeface instead.");
				// Null tells the caller to fall back to the platform's default typeface.
				return null;// use the default typeface instead.
			}
			mTypefaces.put(mFontPath, mFontTypeface);
		}
		return mTypefaces.get(mFontPath);
	}

	/**
	 * True only for paths that loaded successfully, since failures are never put in the table.
	 */
	public static boolean hasCreatedTypeFont(String mFontPath) {
		return mTypefaces.containsKey(mFontPath);
	}
}
