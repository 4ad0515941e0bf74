/*
 * A leaf shape node holding pen stroke data, an optional outline path and a raw byte array, with
 * clone giving the copy its own Strokes while sharing the outline.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Path;

import com.elnovex.eink.data.ShapeNode;
import com.elnovex.epen.Strokes;

public class ShapeNodeImpl extends GraphicsNodeImpl implements ShapeNode {
    protected Strokes mStrokes;
    private Path mOutline;
    private byte[] mIsf;

    public ShapeNodeImpl() {}

    @Override
    public void setStrokeData(Strokes strokes) {
        // Only a reference change is stored; passing the same instance again is a no-op.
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
        // Returns null instead of an empty array when no strokes are set.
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
    public ShapeNodeImpl clone() {
        ShapeNodeImpl shape = (ShapeNodeImpl) super.clone();
        // The copy gets a fresh Strokes built from this one, so editing its strokes leaves the
        // original untouched; the outline Path reference, however, stays shared with the original.
        shape.setStrokeData(new Strokes(mStrokes));
        shape.setOutline(mOutline); //TODO clone?
        return shape;
    }
}
