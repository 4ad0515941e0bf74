/*
 * Wraps one Strokes object for export together with a transform, color and width. Its renderer is
 * built lazily: the first getRenderer call asks the shared StrokesFactory for an outline of the
 * strokes at the current width and caches it.
 */
package com.elnovex.widget;

import android.graphics.Color;
import android.graphics.Matrix;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

public final class ExportStrokes implements ExportData {
    private final Strokes mData;
    private Object mRenderer;
    private Matrix mMatrix;
    private float mWidth = 1f;
    private int mColor = Color.BLACK;
    
    public ExportStrokes(Strokes data) {
        mData = data;
    }
    
    public Object getData() {
        return mData;
    }

    /**
     * Width is read only when the renderer is built, so setWidth after the first call leaves the
     * cached outline unchanged; setRenderer(null) forces a rebuild. The factory keeps the width
     * set here.
     */
    public Object getRenderer() {
        if (mRenderer == null) {
            StrokesFactory sf = StrokesFactory.getInstance();
            sf.setWidth(mWidth);
            mRenderer = sf.getOutline(mData);
        }
        return mRenderer;
    }

    public Matrix getTransform() {
        return mMatrix;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setRenderer(Object renderer) {
        mRenderer = renderer;
    }

    public void setTransform(Matrix m) {
        mMatrix = m;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setWidth(float width) {
        mWidth = width;
    }
}
