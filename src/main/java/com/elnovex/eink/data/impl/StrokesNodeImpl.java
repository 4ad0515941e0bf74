/*
 * A leaf node for pen strokes, holding stroke data, an optional outline path and a raw byte array,
 * with clone giving the copy its own Strokes.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Path;

import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;

public class StrokesNodeImpl extends GraphicsNodeImpl implements StrokesNode {
    protected Strokes mStrokes;
    private Path mOutline;
    private byte[] mIsf;

    public StrokesNodeImpl() {}

    @Override
    public void setStrokeData(Strokes strokes) {
        // The field is updated only when a different instance is passed.
        if (strokes != mStrokes) {
            mStrokes = strokes;
        }
    }

    @Override
    public Strokes getStrokeData() {
        return mStrokes;
    }

    @Override
    public float[] getPoints() {
        // Null when no stroke data has been set.
        return mStrokes != null ? mStrokes.getPoints() : null;
    }

    @Override
    public void setOutline(Path outline) {
        mOutline = outline;
    }

    @Override
    public Path getOutline() {
        return mOutline;
    }

    @Override
    public void setIsf(byte[] isf) {
        mIsf = isf;
    }

    @Override
    public byte[] getIsf() {
        return mIsf;
    }

    @Override
    public StrokesNodeImpl clone() {
        StrokesNodeImpl strokes = (StrokesNodeImpl) super.clone();
        // Only the stroke data is replaced by a new copy; the outline and byte array keep whatever
        // super.clone left in them.
        strokes.setStrokeData(new Strokes(mStrokes));
        return strokes;
    }
}
