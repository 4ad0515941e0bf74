/*
 * Turns two drag corners into a rectangle, or into a square, in the Android RectF form.
 */
package com.elnovex.widget.inkEditor;

import android.graphics.RectF;

public class EditorToolkit {
    /**
     * sort swaps coordinates so that left ≤ right and top ≤ bottom whichever way the drag went.
     */
    public static RectF getComputedRectangle(float x1, float y1, float x2, float y2) {
        RectF r = new RectF(x1, y1, x2, y2);
        r.sort();
        return r;
    }
 
    /**
     * The side is the smaller of the two spans, and the square stays pinned at the corner (x1, y1)
     * while the far side is cut back. For (10,10) to (0,4): width 10 and height 6, left becomes 0
     * + 4 = 4, width becomes 6, and the result is (4,4,10,10).
     */
    public static RectF getComputedSquare(float x1, float y1, float x2, float y2) {
        float top = 0;
        float left = 0;
        float width = 0;
        float height = 0;
        if (x1 > x2 && y1 > y2) {
            left = x2;
            top = y2;
            width = x1 - x2;
            height = y1 - y2;

            if (width < height) {
                top = top + (height - width);
                height = width;
            } else {
                left = left + (width - height);
                width = height;
            }

        } else if (x1 > x2 && y1 <= y2) {
            width = x1 - x2;
            height = y2 - y1;
            left = x2;
            top = y1;

            if (width < height) {
                height = width;
            } else {
                left = left + (width - height);
                width = height;
            }
        } else if (x1 <= x2 && y1 > y2) {
            width = x2 - x1;
            height = y1 - y2;
            left = x1;
            top = y2;

            if (width < height) {
                top = top + (height - width);
                height = width;
            } else {
                width = height;
            }
        } else {
            left = x1;
            top = y1;
            width = x2 - x1;
            height = y2 - y1;

            if (width < height) {
                height = width;
            } else {
                width = height;
            }
        }
        
        return new RectF(left, top, left + width, top + height);
    }
}
