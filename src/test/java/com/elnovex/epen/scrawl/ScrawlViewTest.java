/*
 * Drives a ScrawlView with synthetic touch events under Robolectric and checks what it keeps,
 * erases, saves, restores and exports. host lays the view out at 300 by 300 before any input
 * arrives. stroke sends one DOWN, ten MOVE and one UP event for a straight horizontal line, and
 * alphaAround reads pixels with a small vertical tolerance. Each test builds its own activity and
 * stores it in the field that host reads, so that field must be set before host is called.
 */
package com.elnovex.epen.scrawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnovex.epen.StrokesRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScrawlViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    /**
     * Puts the view at 300 by 300 inside a FrameLayout and runs the main looper until idle, so
     * measure and layout are done before any touch arrives.
     */
    private ScrawlView host(ScrawlView view) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root, new ViewGroup.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** A horizontal line from (x0, y) to (x1, y) drawn with the given tool. */
    private static void stroke(ScrawlView v, int tool, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[0].toolType = tool;
        long t = 1000;
        // With n = 10 the loop sends 12 events: DOWN at i = 0, MOVE for i = 1 to 10 and UP at i =
        // 11. x is clamped at n, so UP repeats the end point. Going from 200 to 299, each step
        // adds 9.9.
        int n = 10;
        for (int i = 0; i <= n + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == n + 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
            coords[0].x = x0 + (x1 - x0) * Math.min(i, n) / n;
            coords[0].y = y;
            coords[0].pressure = 0.8f;
            // All events share the down time t and are 10 ms apart, and every point has pressure
            // 0.8. The pointer carries the given tool type, so the same helper makes both pen
            // strokes and eraser strokes.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 1, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Returns the highest alpha among the five pixels from y - 2 to y + 2 in column x, so a line
     * off by a pixel or two still counts. y must be at least 2 from both bitmap edges.
     */
    private static int alphaAround(Bitmap b, int x, int y) {
        int a = 0;
        for (int dy = -2; dy <= 2; dy++) {
            a = Math.max(a, Color.alpha(b.getPixel(x, y + dy)));
        }
        return a;
    }

    @Test
    public void strokeAtThePadsEdgeExportsOnThePad() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrawlView pad = host(new ScrawlView(activity));
        pad.setStrokeWidth(6);
        stroke(pad, MotionEvent.TOOL_TYPE_STYLUS, 200, 299, 100);
        Bitmap bitmap = pad.export(true);
        // from the outline's left edge (200 less half the width) to the pad's right edge
        assertEquals(true, bitmap.getWidth() <= 104);
        // The last column of the export, at mid height, still holds ink, so a stroke running up to
        // the pad edge is kept in the export.
        assertNotEquals(0, alphaAround(bitmap, bitmap.getWidth() - 1, bitmap.getHeight() / 2));
    }

    @Test
    public void writeEraseSaveLoadAndExport() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrawlView pad = host(new ScrawlView(activity));
        pad.setColor(0xffcc0000);
        pad.setStrokeWidth(3);

        stroke(pad, MotionEvent.TOOL_TYPE_STYLUS, 40, 260, 80);
        stroke(pad, MotionEvent.TOOL_TYPE_STYLUS, 40, 260, 200);
        assertEquals(2, pad.size());
        // the eraser crosses the first stroke only
        stroke(pad, MotionEvent.TOOL_TYPE_ERASER, 150, 160, 80);
        assertEquals(1, pad.size());

        File file = new File(tmp.getRoot(), "pad.ink");
        pad.save(file.getPath());

        ScrawlView loaded = host(new ScrawlView(activity));
        // A second hosted view reads the file back. The colour, width and position of the
        // remaining stroke must survive.
        loaded.load(file.getPath());
        StrokesRenderer[] strokes = loaded.getAllStrokes();
        assertEquals(1, strokes.length);
        assertEquals(0xffcc0000, strokes[0].getColor());
        assertEquals(pad.getAllStrokes()[0].getWidth(), strokes[0].getWidth(), 1e-3f);
        // the one left is the second stroke
        assertEquals(200, strokes[0].getBounds(new RectF()).centerY(), 2);

        Bitmap bitmap = loaded.export(false);
        // (150, 200) lies on the kept stroke, and (150, 80), where the erased stroke ran, must be
        // empty.
        assertNotEquals(0, alphaAround(bitmap, 150, 200));
        assertEquals(0, alphaAround(bitmap, 150, 80));

        // a configuration change: the state goes through a Parcel into a new view
        Parcel parcel = Parcel.obtain();
        loaded.onSaveInstanceState().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The new view is never hosted, so the restored count and width can come only from the
        // saved state.
        ScrawlView recreated = new ScrawlView(activity);
        recreated.onRestoreInstanceState(ScrawlView.SavedState.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertEquals(1, recreated.size());
        assertEquals(0xffcc0000, recreated.getAllStrokes()[0].getColor());
        assertEquals(loaded.getStrokeWidth(), recreated.getStrokeWidth(), 1e-3f);
    }

    /** Strokes on the pad are still drawn after the pad is resized. */
    @Test
    public void strokesStayDrawnAfterThePadIsResized() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrawlView pad = host(new ScrawlView(activity));
        stroke(pad, MotionEvent.TOOL_TYPE_STYLUS, 40, 260, 80);
        // Shrinks the pad to 280 by 280 and lets layout run. The stroke at y 80 and x 150 is still
        // inside the new size, so it must still be drawn.
        pad.setLayoutParams(new FrameLayout.LayoutParams(280, 280));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(bitmap));
        assertNotEquals(0, alphaAround(bitmap, 150, 80));
    }
}
