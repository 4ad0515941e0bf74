/*
 * Holds one Strokes being written and keeps its outline Path in step: lineTo hands each point to
 * the Strokes and, only when it is kept, adds a disc or a band plus disc to mOutline and grows the
 * dirty box. draw paints that outline, or for the brush tip stamps into a cached bitmap the size
 * of the canvas, and getDirty reports, then shrinks, the area changed since its last call. The
 * static addOutline builds the same shape from plain arrays.
 */
package com.elnovex.epen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;

import com.elnovex.util.Clearable;

/**
 * Builds the stroke being written, point by point, and its outline: a filled Path made of a disc
 * at each point and a band between each two, whose width follows the pen tip, the width and the
 * pressure. Pen tip 0 (fountain) follows the pressure, 1 (ballpoint) keeps the width, 2 draws the
 * live stroke with a bitmap brush through {@link BitmapRenderer}.
 */
public class StrokesFactory implements Clearable {

    /**
     * Tips are compared only in radius and draw, so any other value sizes like a fountain pen and
     * draws as an outline; so does tip 2 until a brush bitmap is given.
     */
    public static final int PEN_TIP_FOUNTAIN = 0;
    public static final int PEN_TIP_BALLPOINT = 1;
    public static final int PEN_TIP_BRUSH = 2;

    /** Share of the width a fountain pen keeps at no pressure. */
    private static final float MIN_PRESSURE_WIDTH = 0.4f;

    private static StrokesFactory sInstance;

    private final Strokes mStrokes = new Strokes();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutline = new Path();
    /**
     * Box of the points kept since the last getDirty, without their radius; getDirty pads it.
     */
    private final RectF mDirty = new RectF();
    /** The last kept point and its outline's radius. */
    private float mLastX, mLastY, mLastRadius;
    private int mColor = Color.BLACK;
    private float mWidth = 1f;
    private int mPentip = PEN_TIP_FOUNTAIN;

    private final BitmapRenderer mBrush = new BitmapRenderer();
    private boolean mHasBrush;
    /**
     * Bitmap the brush stamps collect in, matching the last canvas size; it and mBrushCanvas are
     * null until the first brush draw and after clear.
     */
    private Bitmap mBrushCache;
    private Canvas mBrushCanvas;

    // Reused to hand one point to Strokes.
    private final float[] mPoint = new float[2];
    private final float[] mPressure = new float[1];
    private final long[] mTime = new long[1];

    /** The shared factory; its colour, width and pen tip are whatever its last user set. */
    public static StrokesFactory getInstance() {
        if (sInstance == null) {
            sInstance = new StrokesFactory();
        }
        return sInstance;
    }

    /**
     * Reads colour, width and pen tip, then the Strokes; a writer must put them in that order.
     */
    public static StrokesRenderer createFromParcel(Parcel in) {
        final int color = in.readInt();
        final float width = in.readFloat();
        final int pentip = in.readInt();
        return new StrokesRenderer(Strokes.CREATOR.createFromParcel(in), color, width, pentip);
    }

    public StrokesFactory() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mBrush.setColor(mColor);
        mBrush.setWidth(mWidth);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(color);
        mBrush.setColor(color);
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        // The outline already built keeps its old width; only points added after this use the new
        // one. mPaint needs no width, as it fills.
        mWidth = width;
        mBrush.setWidth(width);
    }

    public int getPentip() {
        return mPentip;
    }

    public void setPentip(int pentip) {
        mPentip = pentip;
    }

    /** Sets the pen tip and the brush bitmap that tip 2 stamps. */
    public void setPentip(int pentip, Bitmap pen) {
        if (pen != null) {
            mBrush.setPen(pen);
            mHasBrush = true;
        }
        setPentip(pentip);
    }

    public Paint getPaint() {
        return mPaint;
    }

    /** Starts a new stroke at this point. */
    public void moveTo(float x, float y, float pressure, long time) {
        rewind();
        lineTo(x, y, pressure, time);
    }

    /**
     * Adds a point; one closer than the strokes' minimum spacing to the last point is dropped.
     */
    public void lineTo(float x, float y, float pressure, long time) {
        final int count = mStrokes.getPointCount();
        mPoint[0] = x;
        mPoint[1] = y;
        mPressure[0] = pressure;
        mTime[0] = time;
        mStrokes.add(mPoint, mPressure, mTime);
        if (mStrokes.getPointCount() == count) {
            // A dropped point leaves the outline, the dirty box and the last point unchanged.
            return;
        }
        final float r = radius(pressure, mWidth, mPentip);
        if (count == 0) {
            mOutline.addCircle(x, y, r, Path.Direction.CCW);
            mDirty.set(x, y, x, y);
        } else {
            addSegment(mOutline, mLastX, mLastY, mLastRadius, x, y, r);
            // The box grows by the point alone; the band's radius is covered by the padding in
            // getDirty.
            mDirty.union(x, y);
        }
        mLastX = x;
        mLastY = y;
        mLastRadius = r;
    }

    /**
     * Unlike rewind, Path.reset also frees the path's storage, and the brush bitmap is dropped;
     * the next brush draw makes a new one.
     */
    public void clear() {
        mStrokes.reset();
        mOutline.reset();
        mBrushCache = null;
        mBrushCanvas = null;
    }

    public void rewind() {
        mStrokes.rewind();
        mOutline.rewind();
        // mLastPt is set to 0 here and again whenever draw makes a new cache bitmap.
        mBrush.mLastPt = 0;
        if (mBrushCache != null) {
            mBrushCache.eraseColor(Color.TRANSPARENT);
        }
    }

    public boolean isEmpty() {
        return mStrokes.isEmpty();
    }

    /**
     * Draws the stroke being written: its outline, or for tip 2 the stamps of the brush, once one
     * was given.
     */
    public void draw(Canvas canvas) {
        if (mStrokes.isEmpty()) {
            return;
        }
        if (mPentip == PEN_TIP_BRUSH && mHasBrush) {
            // A missing cache or a canvas of another size gets a new transparent bitmap, and
            // mLastPt restarts at 0 with it.
            if (mBrushCache == null || mBrushCache.getWidth() != canvas.getWidth()
                    || mBrushCache.getHeight() != canvas.getHeight()) {
                mBrushCache = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                        Bitmap.Config.ARGB_8888);
                mBrushCanvas = new Canvas(mBrushCache);
                mBrush.mLastPt = 0;
            }
            mBrush.draw(mBrushCanvas, mStrokes);
            canvas.drawBitmap(mBrushCache, 0, 0, null);
        } else {
            canvas.drawPath(mOutline, mPaint);
        }
    }

    /**
     * Sets dirty to the area the points added since the last call may have drawn on, and
     * returns it.
     */
    public RectF getDirty(RectF dirty) {
        if (mStrokes.isEmpty()) {
            dirty.setEmpty();
            return dirty;
        }
        // A brush stamp may reach a whole width from its point, an outline half of it.
        dirty.set(mDirty);
        // For example, width 4 and points (10, 10) and (20, 15) give the box 10, 10, 20, 15,
        // padded by 5 to 5, 5, 25, 20.
        dirty.inset(-mWidth - 1, -mWidth - 1);
        // Shrinking to the last point, not emptying, keeps the start of the next band inside the
        // next box.
        mDirty.set(mLastX, mLastY, mLastX, mLastY);
        return dirty;
    }

    /** The stroke being written, as a renderer over a copy of its points. */
    public StrokesRenderer getRenderer() {
        return getRenderer(new Strokes(mStrokes));
    }

    /** A renderer over the given points, with this factory's colour, width and pen tip. */
    public StrokesRenderer getRenderer(Strokes strokes) {
        return new StrokesRenderer(strokes, mColor, mWidth, mPentip);
    }

    /** A copy of the outline of the stroke being written. */
    public Path getOutline() {
        return new Path(mOutline);
    }

    /** The outline of the stroke being written, which the factory goes on changing. */
    public Path getOutlineInternal() {
        return mOutline;
    }

    /**
     * Uses the factory's current width and pen tip, not those the strokes were written with.
     */
    public Path getOutline(Strokes strokes) {
        final Path outline = new Path();
        addOutline(outline, strokes.getPoints(), strokes.getPressures(), mWidth, mPentip);
        return outline;
    }

    /**
     * The outline of x, y pairs with one pressure each, added to outline, or to a new Path when
     * it is null.
     */
    public Path getOutline(float[] points, float[] pressures, Path outline) {
        if (outline == null) {
            outline = new Path();
        }
        addOutline(outline, points, pressures, mWidth, mPentip);
        return outline;
    }

    /** Copies the stroke being written into dst and returns it. */
    public Strokes getStrokes(Strokes dst) {
        dst.set(mStrokes);
        return dst;
    }

    static void addOutline(Path outline, float[] points, float[] pressures, float width,
            int pentip) {
        // Extra coordinates or pressures are ignored: 5 floats and 3 pressures give 2 points, the
        // fifth float unused.
        final int count = Math.min(points.length >> 1, pressures.length);
        if (count == 0) {
            return;
        }
        float x = points[0], y = points[1], r = radius(pressures[0], width, pentip);
        outline.addCircle(x, y, r, Path.Direction.CCW);
        for (int i = 1; i < count; ++i) {
            final float x1 = points[i << 1], y1 = points[(i << 1) + 1];
            final float r1 = radius(pressures[i], width, pentip);
            addSegment(outline, x, y, r, x1, y1, r1);
            x = x1;
            y = y1;
            r = r1;
        }
    }

    /** Half the width at a point. */
    private static float radius(float pressure, float width, int pentip) {
        // The pressure is clamped to 0..1 and ignored for ballpoint; the width never goes below 1.
        // For example, width 6 at pressure 0.5 on a fountain pen gives 6 * (0.4 + 0.6 * 0.5) =
        // 4.2, so a radius of 2.1.
        float w = width;
        if (pentip != PEN_TIP_BALLPOINT) {
            final float p = Math.max(0f, Math.min(1f, pressure));
            w *= MIN_PRESSURE_WIDTH + (1f - MIN_PRESSURE_WIDTH) * p;
        }
        return Math.max(w, 1f) / 2;
    }

    /**
     * Adds the band from the disc at (x0, y0) to the disc at (x1, y1) and the second disc. All
     * pieces wind the same way, so the winding fill is their union.
     */
    private static void addSegment(Path outline, float x0, float y0, float r0, float x1,
            float y1, float r1) {
        // A repeated point gives d 0, so no band is added, only the disc.
        final float dx = x1 - x0, dy = y1 - y0;
        final float d = (float) Math.hypot(dx, dy);
        if (d > 0) {
            // Unit normal to the segment.
            final float nx = -dy / d, ny = dx / d;
            // The quad runs along one side and back along the other. From (0, 0) radius 1 to (10,
            // 0) radius 2 the normal is (0, 1), giving corners (0, 1), (10, 2), (10, -2), (0, -1).
            outline.moveTo(x0 + nx * r0, y0 + ny * r0);
            outline.lineTo(x1 + nx * r1, y1 + ny * r1);
            outline.lineTo(x1 - nx * r1, y1 - ny * r1);
            outline.lineTo(x0 - nx * r0, y0 - ny * r0);
            outline.close();
        }
        outline.addCircle(x1, y1, r1, Path.Direction.CCW);
    }
}
