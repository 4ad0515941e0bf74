/*
 * Manages the pen module's native libraries. install passes each library name, the shared resource
 * path and a number to Library.install. Each load method passes one of those names to
 * Library.load, and loadIsf always throws NotImplementedException.
 */
package com.elnovex.epen;

import android.content.Context;

import com.elnovex.util.NotImplementedException;
import com.elnovex.utils.latest.Library;

public class Libraries {
    public static boolean debug = false;
    private static final String RES_PATH = "/com/elnovex/epen/raw";
    private static final String STROKES = "Strokes";
    private static final String PATHHELPER = "PathHelper";
    private static final String HAND5 = "HandParser.5";
    private static final String HAND8 = "HandParser.8";
    private static final String AesHmac = "AesHmac";

    public static void install(Context context) {
        Library.install(context, RES_PATH, PATHHELPER, 5);
        Library.install(context, RES_PATH, STROKES, 20);
        Library.install(context, RES_PATH, AesHmac, 1);
        Library.install(context, RES_PATH, HAND5, 10);
        Library.install(context, RES_PATH, HAND8, 10);
    }

    public static void loadStrokes() {
        // Strokes calls this from its static initializer, so the first use of that class loads
        // this library.
        Library.load(STROKES);
    }

    public static void loadPathHelper() {
        Library.load(PATHHELPER);
    }

    public static void loadHand5() {
        Library.load(HAND5);
    }

    public static void loadHand8() {
        Library.load(HAND8);
    }

    public static void loadAesHmac() {
        Library.load(AesHmac);
    }

    public static void loadIsf() {
        throw new NotImplementedException();
    }
}
