/*
 * Thin wrapper over android.util.Log. mIsPrint is a public static switch read at each print call,
 * so clearing it silences print at once, while v, d, i and w keep logging. print logs at debug
 * level.
 */
package com.elnovex.utils.latest;

/**
 * The library's log: v/d/i/w go to android.util.Log; print writes only while mIsPrint is set.
 */
public final class Log {

    public static boolean mIsPrint = true;

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void print(String tag, String msg) {
        if (mIsPrint) {
            android.util.Log.d(tag, msg);
        }
    }
}
