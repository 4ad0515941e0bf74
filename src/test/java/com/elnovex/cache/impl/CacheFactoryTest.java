/*
 * Checks under Robolectric that a cache from CacheFactory draws through its callback once. It then
 * serves later draws from its stored bitmap until an area is invalidated. Invalidation reports the
 * area and redraws only that part.
 */
package com.elnovex.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.Transform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CacheFactoryTest {

    /**
     * The color the callback paints. It is changed between draws to tell fresh painting from
     * cached pixels.
     */
    private int mColor = Color.RED;
    private int mDraws;
    private final ArrayList<RectF> mInvalidated = new ArrayList<RectF>();

    @Test
    public void drawsThroughCallbackAndRepaintsOnlyTheInvalidatedArea() {
        Cache cache = CacheFactory.getInstance(0);
        final Matrix view = new Matrix();
        cache.setTransform(new Transform() {
            // A test transform in which the document transform is the inverse of the view one.
            // Both are identity here, so view and document coordinates match.
            public void getViewTransform(Matrix mat) { mat.set(view); }
            public void setViewTransform(Matrix mat) { view.set(mat); }
            public void getDocTransform(Matrix mat) { view.invert(mat); }
            public void setExportTransform(Matrix mat) { }
        });
        cache.setCallback(new Cache.Callback() {
            public void onDraw(Canvas canvas) {
                mDraws++;
                canvas.drawColor(mColor);
            }

            public void onInvalidate(RectF rect) {
                mInvalidated.add(rect);
            }
        });
        // Size, viewport and canvas size are all set before the first draw, with the viewport and
        // canvas both 100 by 100.
        cache.setMaxSize(200);
        cache.setViewport(new Rect(0, 0, 100, 100));
        cache.setCanvasSize(100, 100);

        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.draw(new Canvas(screen));
        assertEquals(1, mDraws);
        assertEquals(Color.RED, screen.getPixel(50, 50));

        // a second draw with nothing invalid comes from the bitmap
        mColor = Color.BLUE;
        cache.draw(new Canvas(screen));
        // Still one callback draw and still red, although the callback would now paint blue.
        assertEquals(1, mDraws);
        assertEquals(Color.RED, screen.getPixel(5, 5));

        mInvalidated.clear();
        cache.invalidate(new RectF(0, 0, 10, 10));
        // The reported area must contain the invalidated rectangle and may be larger.
        assertTrue(mInvalidated.get(0).contains(new RectF(0, 0, 10, 10)));
        cache.draw(new Canvas(screen));
        assertEquals(2, mDraws);
        assertEquals(Color.BLUE, screen.getPixel(5, 5));
        // Only the invalidated corner is repainted: (5, 5) inside it turns blue, while (50, 50)
        // outside keeps the cached red.
        assertEquals(Color.RED, screen.getPixel(50, 50));
    }
}
