/*
 * Sorts the activity's multi-window layout into shared static flags. splitScreenStatus resets
 * SCREEN_STATUS, HorizontalOrVertical and isSplitScreen. On API 24 and above, in multi-window
 * mode, it then divides the display size by fixed full-screen sizes and records a height type (1
 * to 3) or a width type (4 to 6). Other code reads these public statics, so it sees only the
 * latest call's result; before any call they stay 0, 0 and false.
 */
package com.elnovex.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;

/**
 * This Class is used to get Screen Type
 *
 */
public class ScreenConstants {
    /*
     * Screen status flag,such as SCREEN_WIDTH_SHORT,SCREEN_HEIGHT_MIDDLE and so on ...
     */
    public static int SCREEN_STATUS  = 0;
    /**
     * Set true only when a multi-window size passes both out-of-range checks in splitScreenStatus.
     */
    public static boolean isSplitScreen = false;

    /**
     * Reference sizes that the measured width and height are divided by to get the ratios tested
     * against the thresholds below.
     */
    public final static float SCREEN_HEIGHT_FULL                  = 1952 ;
    public final static float SCREEN_WIDTH_FULL                   = 1536 ;
    public final static float SCREEN_HEIGHT_SPLIT                  = 1440 ;

    public final static float SCREEN_HEIGHT_SHORT_VALUE             = 688;
    public final static float SCREEN_HEIGHT_MIDDLE_VALUE            = 990;
    public final static float SCREEN_HEIGHT_LONG_VALUE              = 1292;

    public final static float SCREEN_WIDTH_SHORT_VALUE             = 689;
    public final static float SCREEN_WIDTH_MIDDLE_VALUE            = 1014;
    public final static float SCREEN_WIDTH_LONG_VALUE              = 1339;


    //Screen type
    public final static int SCREEN_HEIGHT_SHORT         = 1;
    public final static int SCREEN_HEIGHT_MIDDLE        = 2;
    public final static int SCREEN_HEIGHT_LONG          = 3;

    public final static int SCREEN_WIDTH_SHORT          = 4;
    public final static int SCREEN_WIDTH_MIDDLE         = 5;
    public final static int SCREEN_WIDTH_LONG           = 6;

    //Horizontal or Vertical flag
    public static int  HorizontalOrVertical = 0;

    /**
     * A ratio below 0.4 counts as short, between 0.4 and 0.6 as middle, and above 0.6 as long. A
     * ratio exactly 0.4 or 0.6 matches no branch and leaves SCREEN_STATUS as it was. Above 0.9
     * chooses which axis is classified.
     */
    public final static float SHORT_THRESHOLD_VALUE       = 0.4f;
    public final static float LONG_THRESHOLD_VALUE        = 0.6f;
    public final static float UP_LIMIT_THRESHOLD_VALUE       = 0.9f;

    

    public static void splitScreenStatus(Activity activity) {

        // Reset first, so a single-window activity, an older API level or an early return all
        // leave 0, 0 and false.
        HorizontalOrVertical = 0;
        SCREEN_STATUS = 0;
        isSplitScreen = false;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        float thresholdHeight = 0.0f;
        float thresholdWidth = 0.0f;

        // isInMultiWindowMode exists only from API 24, so older devices skip classification
        // entirely.
        if (sdkVersion >= 24) {

            int width = 0;
            int height = 0;
            if (activity.isInMultiWindowMode()) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point outPoint = new Point();
                display.getSize(outPoint);
                width = outPoint.x;
                height = outPoint.y;
                Log.d("ScreenConstants", "width = " + width +",height = " + height);
                // A size at or past full screen on both axes, or any width of 2048 or more, is
                // treated as not split and keeps the reset values.
                if (width >= SCREEN_WIDTH_FULL &&  height >= SCREEN_HEIGHT_FULL) {
                    Log.i("~~~ScreenConstants", "SCREEN_STATUS:" + SCREEN_STATUS + "HorizontalOrVertical:" + HorizontalOrVertical + "isSplitScreen:" + isSplitScreen);
                    Log.i("ScreenConstants", "display value exception a:" + width);
                    HorizontalOrVertical = 0;
                    SCREEN_STATUS = 0;
                    isSplitScreen = false;
                    return;
                } else if (width >= 2048){
                    Log.i("ScreenConstants", "display value exception b:" + width);
                    HorizontalOrVertical = 0;
                    SCREEN_STATUS = 0;
                    isSplitScreen = false;
                    return;
                }else{
                    isSplitScreen = true;
                }

                //recognition the screen type
                thresholdWidth = width / SCREEN_WIDTH_FULL;
                thresholdHeight = height / SCREEN_HEIGHT_FULL;

                Log.i("Scre  enConstants", "thresholdWidth:" + thresholdWidth + "thresholdHeight:" + thresholdHeight);
                // A near-full width sets HorizontalOrVertical to 1. For example, 1536x900 gives
                // ratios 1.0 and 0.461, so SCREEN_STATUS becomes SCREEN_HEIGHT_MIDDLE.
                if (thresholdWidth > UP_LIMIT_THRESHOLD_VALUE) {
                    HorizontalOrVertical = 1;
                    if (thresholdHeight < SHORT_THRESHOLD_VALUE) {
                        SCREEN_STATUS = SCREEN_HEIGHT_SHORT;
                    } else if (thresholdHeight > SHORT_THRESHOLD_VALUE
                            && thresholdHeight < LONG_THRESHOLD_VALUE) {
                        SCREEN_STATUS = SCREEN_HEIGHT_MIDDLE;
                    } else if (thresholdHeight > LONG_THRESHOLD_VALUE) {
                        SCREEN_STATUS = SCREEN_HEIGHT_LONG;
                    }
                } else {
                    //Compatible with 1/2 screen size
                    thresholdHeight = height / SCREEN_HEIGHT_SPLIT;
                    thresholdWidth = width / SCREEN_HEIGHT_FULL;
                    Log.i("ScreenConstants", "thresholdWidth change:" + thresholdWidth + "thresholdHeight:" + thresholdHeight);


                }

                // This check runs after either branch, so a height ratio above 0.9 replaces any
                // earlier result. The 768x1952 example ends with 2 and SCREEN_WIDTH_SHORT.
                if (thresholdHeight > UP_LIMIT_THRESHOLD_VALUE) {
                    HorizontalOrVertical = 2;
                    if (thresholdWidth < SHORT_THRESHOLD_VALUE) {
                        SCREEN_STATUS = SCREEN_WIDTH_SHORT;
                    } else if (thresholdWidth > SHORT_THRESHOLD_VALUE
                            && thresholdWidth < LONG_THRESHOLD_VALUE) {
                        SCREEN_STATUS = SCREEN_WIDTH_MIDDLE;
                    } else if (thresholdWidth > LONG_THRESHOLD_VALUE) {
                        SCREEN_STATUS = SCREEN_WIDTH_LONG;
                    }
                }
            }
            // The early returns skip this log; a single-window activity still reaches it, showing
            // the reset values.
            Log.i("ScreenConstants", "SCREEN_STATUS:" + SCREEN_STATUS + "HorizontalOrVertical:" + HorizontalOrVertical);
        }
    }


}
