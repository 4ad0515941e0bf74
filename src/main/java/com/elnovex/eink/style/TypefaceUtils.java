/*
 * Loads typefaces from font files under a fixed public external storage folder and caches each
 * successfully loaded Typeface by its full path in a shared static table. getTypeface builds the
 * path from a bare file name and passes it to createFromFile, which loads on a cache miss. When
 * the file is absent or loading throws, createFromFile returns null and leaves the cache
 * unchanged, so a later call tries the disk again.
 */
package com.elnovex.eink.style;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

public class TypefaceUtils {

    private static final String TAG = "TypefaceUtils";
    public static final File FONT_FOLDER = Environment
            .getExternalStoragePublicDirectory("Appfiles/Fonts");
    /**
     * The trailing separator lets a bare file name be appended directly to form a full path.
     */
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

    public static Typeface createFromFile(String mFontPath) {

        if (mTypefaces.get(mFontPath) == null) {
            Typeface newTypeface = null;
            try {
                File font = new File(mFontPath);
                if (font.exists()) {
                    newTypeface = Typeface.createFromFile(font);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // Failures are never cached, so a missing font is looked up on disk again on every
            // call.
            if (newTypeface == null) {
                Log.e(TAG,
                        "failed to create typeface, use the default typeface instead.");
                return null;
            }
            mTypefaces.put(mFontPath, newTypeface);
        }

        return mTypefaces.get(mFontPath);
    }
    
    /**
     * True only for paths that loaded successfully, since failed loads are never stored.
     */
    public static boolean hasCreatedTypeFont(String mFontPath) {
        return mTypefaces.containsKey(mFontPath);
    }

}
