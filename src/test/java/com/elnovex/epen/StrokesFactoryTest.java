/*
 * Checks the pen-stroke model and its drawing under Robolectric. A StrokesFactory takes points one
 * at a time through moveTo and lineTo, and getRenderer hands the result to a StrokesRenderer,
 * which outlines the stroke and draws it. Strokes holds the raw points, pressures and event times,
 * and is tested for transforms, parcelling, sub-ranges and merges. The shared fixture arrays
 * describe one five-point stroke, and write feeds it to a factory with moveTo for the first point
 * and lineTo for each later one.
 */
package com.elnovex.epen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrokesFactoryTest {

    /**
     * Five points as x,y pairs along a shallow zigzag around y = 50. PRESSURES and TIMES hold one
     * entry per point, so all three arrays must stay the same length in points.
     */
    private static final float[] POINTS = {10, 50, 30, 52, 50, 50, 70, 48, 90, 50};
    private static final float[] PRESSURES = {0.2f, 0.5f, 1f, 0.7f, 0.3f};
    private static final long[] TIMES = {100, 110, 120, 130, 140};

    /**
     * Reads x at 2*i and y at 2*i+1, sends point 0 through moveTo and points 1 to 4 through
     * lineTo, then returns the renderer of what was written.
     */
    private static StrokesRenderer write(StrokesFactory sf) {
        sf.moveTo(POINTS[0], POINTS[1], PRESSURES[0], TIMES[0]);
        for (int i = 1; i < TIMES.length; i++) {
            sf.lineTo(POINTS[2 * i], POINTS[2 * i + 1], PRESSURES[i], TIMES[i]);
        }
        return sf.getRenderer();
    }

    /**
     * Builds a Strokes from x,y pairs with every pressure and every time set to 0. An odd-length
     * input drops its last value, because n is halved with integer division.
     */
    private static Strokes strokes(float... xy) {
        final Strokes s = new Strokes();
        final int n = xy.length / 2;
        s.add(xy, new float[n], new long[n]);
        return s;
    }

    @Test
    public void writesAStrokeAndDrawsItInItsColourAlongThePoints() {
        final StrokesFactory sf = new StrokesFactory();
        sf.setColor(Color.RED);
        sf.setWidth(8);
        final StrokesRenderer r = write(sf);
        // The renderer keeps its points after the factory starts the next stroke.
        sf.rewind();
        assertTrue(sf.isEmpty());

        final Strokes data = r.getData();
        assertArrayEquals(POINTS, data.getPoints(), 0f);
        assertArrayEquals(PRESSURES, data.getPressures(), 0f);
        assertArrayEquals(TIMES, data.getEventTimes());
        final RectF bounds = new RectF();
        data.getBounds(bounds);
        // The data bounds span only the points, with no width added: x from 10 to 90, and y from
        // the low of 48 to the high of 52.
        assertEquals(new RectF(10, 48, 90, 52), bounds);
        // The outline reaches at most half the width beyond the points.
        r.getBounds(bounds);
        // With width 8 the half width is 4, so the left edge lies in [6, 10) and the right edge in
        // (90, 94].
        assertTrue(bounds.left >= 6 && bounds.left < 10 && bounds.right <= 94 && bounds.right > 90);
        assertTrue(bounds.top >= 44 && bounds.bottom <= 56);

        final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // The paint is passed in blue, yet the stroke must come out in its own red, and the
        // paint's colour must be left as it was.
        r.draw(new Canvas(bitmap), paint);
        // On each point and half way between two.
        for (int i = 0; i < 9; i++) {
            // x steps by 10 from 10 to 90, and y is the mean of the y values of points i/2 and
            // (i+1)/2. So i = 1 gives x 20 and y (50 + 52) / 2 = 51, and i = 2 gives x 30, on
            // point 1 itself at y 52.
            final int x = 10 + 10 * i, y = (int) ((POINTS[(i / 2) * 2 + 1] + POINTS[((i + 1) / 2) * 2 + 1]) / 2);
            assertEquals("at " + x, Color.RED, bitmap.getPixel(x, y));
        }
        // Ten pixels above, ten below and six past the last point all lie beyond the half width of
        // 4, so they stay transparent.
        assertEquals(0, bitmap.getPixel(50, 40));
        assertEquals(0, bitmap.getPixel(50, 60));
        assertEquals(0, bitmap.getPixel(96, 50));
        assertEquals(Color.BLUE, paint.getColor());

        // A pen tip that follows the pressure draws thicker where the pen pressed harder.
        r.setWidth(16);
        // The new width shows in the outline at once. Half of 16 is 8, so the bottom reaches 52 +
        // 8 = 60, past the old limit of 56.
        r.getOutline().computeBounds(bounds, false);
        assertTrue(bounds.bottom > 56);
        final RectF hard = new RectF(), soft = new RectF();
        // A single point at (50, 50) with a null time array. Its outline widths compare the
        // default tip at full pressure and at low pressure.
        sf.getOutline(new float[] {50, 50}, new float[] {1f}, null).computeBounds(hard, false);
        sf.getOutline(new float[] {50, 50}, new float[] {0.1f}, null).computeBounds(soft, false);
        assertTrue(hard.width() > soft.width());
        // The ballpoint tip must give the same width at pressure 0.1 as the default tip gave at
        // pressure 1.
        sf.setPentip(StrokesFactory.PEN_TIP_BALLPOINT);
        sf.getOutline(new float[] {50, 50}, new float[] {0.1f}, null).computeBounds(soft, false);
        assertEquals(hard.width(), soft.width(), 0.01f);
    }

    @Test
    public void liveStrokeDrawsAndReportsItsDirtyArea() {
        final StrokesFactory sf = new StrokesFactory();
        sf.setColor(Color.BLACK);
        sf.setWidth(6);
        final RectF dirty = new RectF();
        sf.moveTo(20, 20, 1f, 1);
        sf.getDirty(dirty);
        // Right after moveTo, the dirty area already covers at least 6 units, the full width, on
        // every side of the point.
        assertTrue(dirty.contains(14, 14, 26, 26));
        sf.lineTo(60, 20, 1f, 2);
        // Closer than the minimum spacing to the last point: dropped.
        sf.lineTo(60.1f, 20, 1f, 3);
        // The point 0.1 away from (60, 20) is not stored, leaving only the start and (60, 20).
        assertEquals(2, sf.getStrokes(new Strokes()).getPointCount());
        sf.getDirty(dirty);
        // The dirty area runs from the first point to 3 past the last, and 3 above and below the
        // line, which is half of width 6.
        assertTrue(dirty.contains(20, 17, 63, 23));

        final Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        sf.draw(new Canvas(bitmap));
        // (40, 20) is mid-line, while (40, 30) is 10 below it, outside the half width of 3.
        assertEquals(Color.BLACK, bitmap.getPixel(40, 20));
        assertEquals(0, bitmap.getPixel(40, 30));

        // Tip 2 stamps the brush bitmap along the stroke.
        final Bitmap brush = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        brush.eraseColor(Color.BLACK);
        // The brush is all black, but the stroke is set to green. The test expects the stroke
        // colour, not the brush's pixels, on the canvas.
        sf.setPentip(StrokesFactory.PEN_TIP_BRUSH, brush);
        sf.setColor(Color.GREEN);
        sf.moveTo(10, 10, 1f, 1000);
        sf.lineTo(40, 10, 1f, 1100);
        sf.lineTo(70, 10, 1f, 1200);
        // Cleared so that only the brush stroke is on the bitmap when it is checked.
        bitmap.eraseColor(0);
        sf.draw(new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(30, 10));
        assertEquals(0, bitmap.getPixel(30, 30));
    }

    @Test
    public void transformMovesThePoints() {
        final Strokes s = strokes(1, 2, 3, 4);
        final Matrix m = new Matrix();
        m.setScale(2, 3);
        m.postTranslate(10, 20);
        final Strokes dst = new Strokes();
        s.transform(m, dst);
        // Scale, then translate: (1, 2) becomes (2, 6) and then (12, 26), and (3, 4) becomes (6,
        // 12) and then (16, 32).
        assertArrayEquals(new float[] {12, 26, 16, 32}, dst.getPoints(), 0f);
        // The two-argument transform writes to dst and leaves the source points as they were.
        assertArrayEquals(new float[] {1, 2, 3, 4}, s.getPoints(), 0f);

        final StrokesRenderer r = new StrokesFactory().getRenderer(s);
        final Path before = r.getOutline();
        final RectF b = new RectF();
        before.computeBounds(b, false);
        final float left = b.left;
        // The one-argument form changes s in place, and s is the same Strokes the renderer was
        // made from.
        s.transform(m);
        assertArrayEquals(new float[] {12, 26, 16, 32}, s.getPoints(), 0f);
        // The renderer's outline follows its changed data.
        r.getBounds(b);
        assertNotEquals(left, b.left, 1f);
        s.offset(-12, -26);
        // Offsetting by (-12, -26) brings (12, 26) to (0, 0) and (16, 32) to (4, 6).
        assertArrayEquals(new float[] {0, 0, 4, 6}, s.getPoints(), 0f);
    }

    @Test
    public void parcelRoundTripKeepsTheStroke() {
        final StrokesFactory sf = new StrokesFactory();
        sf.setColor(Color.MAGENTA);
        sf.setWidth(3.5f);
        final StrokesRenderer r = write(sf);
        final Parcel p = Parcel.obtain();
        // The renderer is written first and its data second, and both must be read back from the
        // one parcel in that same order.
        r.writeToParcel(p, 0);
        r.getData().writeToParcel(p, 0);
        // Rewinds the parcel so the reads start at the first written byte.
        p.setDataPosition(0);
        final StrokesRenderer back = StrokesFactory.createFromParcel(p);
        final Strokes data = Strokes.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(Color.MAGENTA, back.getColor());
        assertEquals(3.5f, back.getWidth(), 0f);
        for (Strokes s : new Strokes[] {back.getData(), data}) {
            assertArrayEquals(POINTS, s.getPoints(), 0f);
            assertArrayEquals(PRESSURES, s.getPressures(), 0f);
            assertArrayEquals(TIMES, s.getEventTimes());
        }
    }

    @Test
    public void subRangeAndMergeGiveTheRightPoints() {
        final Strokes s = strokes(0, 0, 1, 1, 2, 2, 3, 3, 4, 4);
        // Indices count points, not floats, and the end is exclusive, so the result holds points
        // 1, 2 and 3.
        assertArrayEquals(new float[] {1, 1, 2, 2, 3, 3}, s.subStrokes(1, 4).getPoints(), 0f);
        // The end is clamped to the point count; an empty range gives an empty list.
        assertArrayEquals(new float[] {3, 3, 4, 4}, s.subStrokes(3, 99).getPoints(), 0f);
        assertTrue(s.subStrokes(3, 3).isEmpty());

        // m starts as a copy of points 0 and 1 of s.
        final Strokes m = new Strokes(s.subStrokes(0, 2));
        m.merge(strokes(7, 7, 8, 8));
        // Appends only point 4 of s, after the two merged points 7,7 and 8,8.
        m.merge(s, 4, 5);
        assertArrayEquals(new float[] {0, 0, 1, 1, 7, 7, 8, 8, 4, 4}, m.getPoints(), 0f);
        // Merging a list into itself doubles it.
        final Strokes d = strokes(5, 6);
        d.merge(d);
        assertArrayEquals(new float[] {5, 6, 5, 6}, d.getPoints(), 0f);
        // set replaces all of m's points with the two points of d.
        m.set(d);
        assertEquals(2, m.getPointCount());
        m.rewind();
        assertTrue(m.isEmpty());
        // Rewinding m leaves s, from which its points came, untouched.
        assertFalse(s.isEmpty());
    }
}
