package com.elnovex.cache;

import android.graphics.Matrix;

/**
 * The transforms between the document and the view.
 */
public interface Transform {

    void getViewTransform(Matrix mat);

    void setViewTransform(Matrix mat);

    /**
     * The inverse of the view transform.
     */
    void getDocTransform(Matrix mat);

    void setExportTransform(Matrix mat);
}
