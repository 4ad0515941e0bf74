/*
 * Accessors for one exported item's data, renderer, transform, color and width.
 */
package com.elnovex.widget;

import android.graphics.Matrix;

public interface ExportData {
    Object getData();

    Object getRenderer();

    Matrix getTransform();

    int getColor();

    float getWidth();
}
