/*
 * Robolectric tests of InkBrowser drawing ink made by InkObjectTest into a bitmap, and of child
 * ordering in CompositeGraphicsNode. drawnAtTwiceItsSize sets the viewport, the ink and a 2x view
 * transform, then draws onto a fresh 600 x 400 bitmap, so pixels are checked at doubled ink
 * coordinates. The first test also reads part of the cache, hit-tests points and a lasso path, and
 * deletes a stroke to check the repaint area the listener receives and the redrawn pixels.
 */
package com.elnovex.widget.inkBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.InkObjectTest;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InkBrowserTest {

    @Test
    public void drawsTheInkAndHitTestsItsStrokes() {
        InkObject ink = InkObjectTest.makeInk();
        StrokeImpl upper = (StrokeImpl) ink.getStrokes().getStrokeData().get(0);
        InkBrowser browser = new InkBrowser();
        browser.setCanvasSize(600, 400);
        Bitmap bitmap = drawnAtTwiceItsSize(browser, ink);
        // With the 2x transform, screen (140, 100) is ink (70, 50). A pixel of 0 is still fully
        // transparent, as the new bitmap starts.
        assertEquals(Color.BLACK, bitmap.getPixel(140, 100));
        assertEquals(Color.BLACK, bitmap.getPixel(140, 300));
        assertEquals(Color.RED, bitmap.getPixel(440, 100));
        assertEquals(0, bitmap.getPixel(140, 200));
        // The cache exports a part of the screen.
        Bitmap part = browser.getBitmap(new Rect(100, 80, 200, 120));
        // The part's pixels are offset by the rect's corner, so (40, 20) here is screen (140,
        // 100).
        assertEquals(Color.BLACK, part.getPixel(40, 20));

        assertSame(upper, browser.getShapeNode(new PointF(140, 100)));
        assertNull(browser.getShapeNode(new PointF(140, 200)));

        // A lasso line across the upper stroke only.
        Path lasso = new Path();
        lasso.moveTo(100, 80);
        lasso.lineTo(100, 120);
        // The line at x = 100 spans y 80 to 120, so it crosses the ink near y 100 but not the
        // stroke drawn at y 300.
        List<GraphicsNode> hit = browser.getIntersectingNodes(lasso, 4);
        assertEquals(1, hit.size());
        assertSame(upper, hit.get(0));

        // A deleted stroke is repainted away through the cache, which asks the owner to repaint
        // its area on screen; the other stays.
        final RectF[] repaint = new RectF[1];
        browser.setInkBrowserListener(new InkBrowserListener() {
            public void invalidate(RectF area) { repaint[0] = area; }
            public void onInkChange(InkBrowser b, InkObject oldInk, InkObject newInk) { }
            public void onRendererChange(InkBrowser b, RendererImpl oldR, RendererImpl newR) { }
            public void onRendererModified(InkBrowser b) { }
        });
        ink.deleteStroke(upper);
        assertTrue(repaint[0].contains(140, 100));
        assertFalse(repaint[0].contains(140, 300));
        // Clearing first means only the new draw shows; without it the old black at (140, 100)
        // would remain and the next assertion would fail.
        bitmap.eraseColor(0);
        browser.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(140, 100));
        assertEquals(Color.BLACK, bitmap.getPixel(140, 300));
        assertNull(browser.getShapeNode(new PointF(140, 100)));
    }

    /** A canvas that grows after its first size still shows the ink through the cache. */
    @Test
    public void drawsTheInkAfterTheCanvasGrows() {
        InkBrowser browser = new InkBrowser();
        browser.setCanvasSize(300, 200);
        // The second, larger size must take effect, because the draw below uses the full 600 x 400
        // viewport.
        browser.setCanvasSize(600, 400);
        assertEquals(Color.BLACK, drawnAtTwiceItsSize(browser, InkObjectTest.makeInk()).getPixel(140, 100));
    }

    /** Shows the ink in a 600 x 400 viewport at twice its size and draws the browser. */
    static Bitmap drawnAtTwiceItsSize(InkBrowser browser, InkObject ink) {
        browser.setViewport(new Rect(0, 0, 600, 400));
        browser.setInk(ink);
        Matrix view = new Matrix();
        view.setScale(2, 2);
        browser.getRenderer().setViewTransform(view);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        browser.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Adding a node that is already a child raises it to the top and keeps it in the group. */
    @Test
    public void addingAChildAgainMovesItToTheTop() {
        CompositeGraphicsNode parent = new CompositeGraphicsNode();
        StrokeImpl a = InkObjectTest.stroke(20, 120, 50);
        StrokeImpl b = InkObjectTest.stroke(20, 120, 150);
        parent.add(a);
        parent.add(b);
        // Adding a, b and then a again gives b, a: the group holds no duplicate, and the last
        // index is the top.
        parent.add(a);
        assertEquals(2, parent.size());
        assertSame(b, parent.get(0));
        assertSame(a, parent.get(1));
        assertSame(parent, a.getParent());
    }
}
