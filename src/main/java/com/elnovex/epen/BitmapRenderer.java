/*
 * Draws a pen stroke on a Canvas by stamping the alpha of a pen bitmap along the path.
 * draw(Canvas, Strokes) passes only the points not yet drawn through moveTo and lineTo. lineTo
 * drops samples that are close in both time and space, and averages each kept sample with up to
 * three earlier ones. It then stamps dabs from the previous point to the averaged one, with a
 * width that shrinks with speed and grows with pressure. The Point fields and widths are state
 * shared across calls; moveTo resets them, and getDirty reports the box covered since its last
 * call.
 */
package com.elnovex.epen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapRenderer {

    /**
     * Compared with the squared distance from Point.distance(x, y), so a nearby sample passes only
     * beyond about 13.4 pixels.
     */
    protected static final int POS = 180;
    /**
     * A gap in event time larger than this accepts a sample however close it is.
     */
    protected static final int TM = 50;
    private static final float DEF_MAX = 70.0f;
    private static final float DEF_MIN = 20.0f;
    /**
     * Ratio that setWidth uses to derive the minimum width from the maximum.
     */
    private static final float MML = 0.2857143f;
    private static final float DEF_MID = 45.0f;
    /**
     * Limits the speed-based reduction of the width to this multiple of the segment length.
     */
    private static final float FSUB = 1.1666666f;

    // Reusable rect.
    private final RectF mPenRect = new RectF();
    /**
     * Reused by getDirty, so the rect it returns is overwritten by the next call.
     */
    private final Rect mUpdate = new Rect();
    private Bitmap mPen;
    private final Paint mPaint = new Paint();
    /**
     * Width of the last segment end, which drawStroke interpolates from; zero after moveTo, so a
     * stroke's first segment grows from nothing.
     */
    private float mPrevWidth;
    private boolean mIsFirst = true;

    /**
     * Window of the last four raw samples, oldest in mPt0, which add averages.
     */
    private final Point mPt0 = new Point();
    private final Point mPt1 = new Point();
    private final Point mPt2 = new Point();
    private final Point mPt3 = new Point();
    private final Point mFirst = new Point();
    private final Point mPrevPt = new Point();
    private final Point mCurrPt = new Point();
    /**
     * Corner that getDirty measures from; each call moves it to mCurrPt.
     */
    private final Point mUpdatePt = new Point();
    private float mWidth = DEF_MAX;
    private float mMin = DEF_MIN;
    private float mMid = DEF_MID;
    /**
     * A Strokes object other than this one (compared by identity) restarts drawing at its first
     * point.
     */
    private Strokes mStrokes;
    // Number of points of mStrokes already drawn.
    int mLastPt = 0;

    public BitmapRenderer() {

    }

    public void draw(final Canvas canvas, final Strokes strokes) {
        if (mStrokes != strokes) {
            mStrokes = strokes;
            // Points are counted, not compared, so after a different Strokes is drawn, appending
            // to the first one redraws it from the start.
            mLastPt = 0;
        }
        final float[] pts = strokes.getPoints();
        final float[] prs = strokes.getPressures();
        final long[] tms = strokes.getEventTimes();
        final int count = pts.length >> 1;
        // The first point only starts the path; an empty Strokes makes pts[0] throw
        // ArrayIndexOutOfBoundsException.
        if (mLastPt == 0) {
            moveTo(pts[0], pts[1], prs[0], tms[0]);
            mLastPt++;
        }
        // Coordinates are interleaved x, y, so point i sits at indices 2i and 2i+1.
        for (int i = mLastPt; i < count; ++i)
            lineTo(canvas, pts[i << 1], pts[(i << 1) + 1], prs[i], tms[i]);
        mLastPt = count;
    }

    public void setWidth(final float width) {
        // Width 70 gives a minimum of 20 and a mid of 45, which are the defaults.
        mWidth = width;
        mMin = mWidth * MML;
        mMid = (mWidth + mMin) / 2;
    }

    public void setPen(final Bitmap pen) {
        // Just the alpha channel is used.
        mPen = pen.extractAlpha();
    }

    /**
     * An alpha-only bitmap is drawn in the paint's colour, so this colour tints every dab.
     */
    public void setColor(final int color) {
        mPaint.setColor(color);
    }

    public void moveTo(float x, float y, float pressure, long time) {
        // A point with time zero counts as empty, so add averages only real samples after a
        // restart.
        mPt0.setEmpty();
        mPt1.setEmpty();
        mPt2.setEmpty();
        mPt3.set(x, y, pressure, time);
        mFirst.set(x, y, pressure, time);
        mPrevPt.set(x, y, pressure, time);
        mUpdatePt.set(x, y, pressure, time);
        mPrevWidth = 0;
        mIsFirst = true;
    }

    public void lineTo(Canvas canvas, float x, float y, float pressure,
            long time) {
        // For example, a sample 10 pixels away after 20 time units has a squared distance of 100,
        // below 180, so it is skipped.
        if (time > mPrevPt.mT + TM || mPrevPt.distance(x, y) > POS)
            draw(canvas, add(x, y, pressure, time));
    }

    void draw(Canvas canvas, Point currPt) {
        final float distance = currPt.distance(mPrevPt);
        // For example, distance 20 over 10 units gives velocity 2; pressure 0.5 becomes 2.5 and
        // width 70*2/2.5 = 56. The cap of 1.1666666*20 is about 23.3, and max(20, 70-23.3)
        // truncates to a current width of 46.
        final float velocity = (1f * distance)
                / Math.max(1, currPt.mT - mPrevPt.mT);
        final float pressure = 5 * currPt.mP;
        final float minPressure = 0.0001f;
        // A pressure below minPressure divides by 0.01, so a very light touch thins the stroke
        // toward the minimum.
        float width = mWidth * velocity
                / (pressure < minPressure ? 0.01f : pressure);
        width = Math.min(width, FSUB * distance);
        int currWidth = (int) Math.max(mMin, mWidth - width);
        drawStroke(canvas, mPrevPt, currPt, currWidth, distance, velocity);
        mPrevPt.set(currPt);
        mPrevWidth = currWidth;
        // mFirst keeps the moveTo point unless that point had time zero; then the first drawn
        // point takes its place.
        if (mFirst.isEmpty())
            mFirst.set(currPt);
    }

    /**
     * The result is the shared mCurrPt, so it is overwritten by the next call and by nothing else
     * until then.
     */
    private Point add(float x, float y, float pressure, long time) {
        mPt0.set(mPt1);
        mPt1.set(mPt2);
        mPt2.set(mPt3);
        mPt3.set(x, y, pressure, time);
        // For example, after moveTo(0,0) and a sample at (10,0), only mPt2 is non-empty, so n = 2
        // and the mean is (5,0). The time is averaged too.
        int n = 1;
        mCurrPt.set(x, y, pressure, time);
        if (!mPt0.isEmpty()) {
            ++n;
            mCurrPt.add(mPt0);
        }
        if (!mPt1.isEmpty()) {
            ++n;
            mCurrPt.add(mPt1);
        }
        if (!mPt2.isEmpty()) {
            ++n;
            mCurrPt.add(mPt2);
        }
        mCurrPt.div(n);

        return mCurrPt;
    }

    private void drawStroke(Canvas canvas, Point start, Point end, int current,
            float distance, float velocity) {
        // Number of times each dab is drawn.
        float n = 1;
        final float delta = current - mPrevWidth;
        // The segment length becomes the step in t, so dabs fall about 5 pixels apart. A length of
        // zero gives an infinite step and a single dab at t = 0.
        distance = 5f / distance;
        for (float t = 0f; t < 1f; t += distance) {
            final int width = (int) (mPrevWidth + delta * t);
            final float e = 0f * width;
            // e is always zero, so each square dab is centred on the path only by the -width/2
            // offset.
            final int left = (int) start.getX(end, t, e - width / 2);
            final int top = (int) start.getY(end, t, e - width / 2);
            mPenRect.set(left, top, left + width, top + width);
            if (velocity != 0) {
                // Slow strokes stamp more times for darker ink; n is set again for each dab.
                if (velocity < 0.1)
                    n = 5f;
                else if (velocity < 0.2)
                    n = 3f;
                else
                    n = 1f;
            }

            // The first dab of a stroke is stamped 40 times, overriding the velocity-based count.
            if (mIsFirst) {
                mIsFirst = false;
                n = 40f;
            }
            for (float i = 0f; i < n; i += 1f) {
                canvas.drawBitmap(mPen, null, mPenRect, mPaint);
            }
        }
    }

    /**
     * Builds the box between mUpdatePt and mCurrPt, padded by mMid and one extra pixel on the
     * right and bottom. For example, x values 100 and 130 with mid 45 give l = 55 and r = 176.
     */
    public Rect getDirty() {
        final int l, r, t, b;
        if (mUpdatePt.mX < mCurrPt.mX) {
            l = (int) (mUpdatePt.mX - mMid);
            r = (int) (mCurrPt.mX + mMid) + 1;
        } else {
            l = (int) (mCurrPt.mX - mMid);
            r = (int) (mUpdatePt.mX + mMid) + 1;
        }
        if (mUpdatePt.mY < mCurrPt.mY) {
            t = (int) (mUpdatePt.mY - mMid);
            b = (int) (mCurrPt.mY + mMid) + 1;
        } else {
            t = (int) (mCurrPt.mY - mMid);
            b = (int) (mUpdatePt.mY + mMid) + 1;
        }
        mUpdatePt.set(mCurrPt);

        mUpdate.set(l, t, r, b);
        return mUpdate;
    }

    /**
     * Time zero marks a point as empty.
     */
    public static final class Point {
        public float mX = 0, mY = 0, mP = 0;
        public long mT = 0;

        public Point() {
        }

        public Point(final float x, final float y, final float p, final long t) {
            mX = x;
            mY = y;
            mP = p;
            mT = t;
        }

        public void set(float x, float y, float pressure, long time) {
            mX = x;
            mY = y;
            mP = pressure;
            mT = time;
        }

        public void set(Point p) {
            mX = p.mX;
            mY = p.mY;
            mP = p.mP;
            mT = p.mT;
        }

        public void add(Point p) {
            mX += p.mX;
            mY += p.mY;
            mP += p.mP;
            mT += p.mT;
        }

        public void div(int i) {
            mX /= i;
            mY /= i;
            mP /= i;
            // The time is a long, so integer division truncates the averaged time.
            mT /= i;
        }

        public boolean isEmpty() {
            return mT == 0;
        }

        public void setEmpty() {
            mT = 0;
        }

        /**
         * Returns the squared distance without a root, so callers compare it with squared
         * thresholds.
         */
        public float distance(final float x, final float y) {
            return (x - mX) * (x - mX) + (y - mY) * (y - mY);
        }

        public float distance(final Point next) {
            return (float) Math.sqrt((mX - next.mX) * (mX - next.mX)
                    + (mY - next.mY) * (mY - next.mY));
        }

        /**
         * Linear interpolation at fraction d toward next, shifted by e.
         */
        public float getX(final Point next, float d, float e) {
            return mX + (next.mX - mX) * d + e;
        }

        public float getY(final Point next, float d, float e) {
            return mY + (next.mY - mY) * d + e;
        }

        /**
         * If the speed from prev is below lineAcc, moves mT back so that the speed becomes exactly
         * 2*lineAcc. A zero time gap yields infinity or NaN, and the test then fails.
         */
        public void retouch(final Point prev, float lineAcc, int hi) {
            float d = distance(prev);
            if (d / (mT - prev.mT) < lineAcc) {
                mT = (long) (prev.mT + d / (2 * lineAcc));
            }
        }
    }
}
