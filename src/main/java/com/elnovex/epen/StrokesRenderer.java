/*
 * Pairs a stroke's point data with how it is drawn and turns it into a filled outline on demand.
 * getOutline builds the Path through StrokesFactory.addOutline and caches it, keyed on the data's
 * change counter and the current width. getBounds and draw both go through getOutline, so neither
 * works on a stale shape. Colour and width can change after creation; the data object and pen tip
 * cannot.
 */
package com.elnovex.epen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;

/**
 * One finished stroke: its live point data with the colour, width and pen tip it is drawn with.
 * The outline is rebuilt when the data or the width changed. {@link StrokesFactory} makes it and
 * reads it back from a Parcel.
 */
public class StrokesRenderer {

    private final Strokes mData;
    private int mColor;
    private float mWidth;
    /**
     * Final, so the tip is fixed for the life of this renderer, unlike colour and width.
     */
    private final int mPentip;
    private final Path mOutline = new Path();
    /** The data's change count and the width the outline was built for; -1 means never built. */
    private int mOutlineChanged = -1;
    private float mOutlineWidth;

    StrokesRenderer(Strokes data, int color, float width, int pentip) {
        mData = data;
        mColor = color;
        mWidth = width;
        mPentip = pentip;
    }

    public Strokes getData() {
        return mData;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public Path getOutline() {
        // Rebuilds only when the data's counter or the width moved. The width is compared exactly,
        // so setting the same float again keeps the cached path, while going from 2.0 to 3.0
        // rebuilds it on the next call.
        if (mOutlineChanged != mData.mChanged || mOutlineWidth != mWidth) {
            // rewind empties the path but keeps its storage for the rebuild that follows.
            mOutline.rewind();
            StrokesFactory.addOutline(mOutline, mData.getPoints(), mData.getPressures(), mWidth,
                    mPentip);
            mOutlineChanged = mData.mChanged;
            mOutlineWidth = mWidth;
        }
        return mOutline;
    }

    public RectF getBounds(RectF bounds) {
        // Bounds follow the current width because getOutline refreshes first; the caller's RectF
        // is filled and returned, and no new one is made.
        getOutline().computeBounds(bounds, false);
        return bounds;
    }

    /**
     * Fills the outline with the paint in this stroke's colour; the paint's colour is given back
     * afterwards.
     */
    public void draw(Canvas canvas, Paint paint) {
        // The caller's colour is saved and put back, so a shared Paint leaves as it came; its
        // style and other fields are used as the caller set them.
        final int color = paint.getColor();
        paint.setColor(mColor);
        canvas.drawPath(getOutline(), paint);
        paint.setColor(color);
    }

    /** Written in the order {@link StrokesFactory#createFromParcel(Parcel)} reads. */
    public void writeToParcel(Parcel out, int flags) {
        // Any change to this order must be matched in the reader, or the fields after it are read
        // as the wrong values.
        out.writeInt(mColor);
        out.writeFloat(mWidth);
        out.writeInt(mPentip);
        mData.writeToParcel(out, flags);
    }
}
