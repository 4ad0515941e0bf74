package com.elnovex.eink.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class WindowUtils {
    
    /** get the window bound, the result is start with (0, 0)*/
    public static Rect getWindowBound(Context context){
        // Uses the default display's metrics, so the size comes from the display, not from this
        // window's own layout.
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        Rect windowRect = new Rect();
        windowRect.set(0, 0, dm.widthPixels,dm.heightPixels);
        return windowRect;
    }
    
    /** scale the document height by the x scale of the view transform */
    public static float getViewMaxHeight(float heightCoord, Matrix viewTransform){
        float[] mTempMatrixData = new float[9];
        viewTransform.getValues(mTempMatrixData);
        // Only the x scale is applied, which assumes uniform scaling. For example, a height of
        // 1000 with a scale of 0.5 gives 500.
        return heightCoord * mTempMatrixData[Matrix.MSCALE_X];
    }
}
