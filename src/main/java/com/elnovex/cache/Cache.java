/*
 * Declares the page cache and what its owner feeds it: a Transform, a Callback, a size limit, the
 * canvas size and the viewport. The owner then reports changed areas through invalidate and paints
 * the cached bitmap with draw.
 */
package com.elnovex.cache;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.util.Disposable;

/**
 * A bitmap cache of a rendered page: it draws through its Callback into its bitmap and repaints
 * only the areas that were invalidated.
 */
public interface Cache extends Disposable {

    /**
     * Paints the content, and hears of the areas that need a repaint.
     */
    interface Callback {
        void onDraw(Canvas canvas);

        void onInvalidate(RectF rect);
    }

    void setTransform(Transform transform);

    void setCallback(Callback callback);

    /**
     * AbstractCache starts this at 2048 until it is called.
     */
    void setMaxSize(int maxSize);

    void setCanvasSize(int width, int height);

    void setViewport(Rect viewport);

    void invalidate(RectF rect);

    void clear();

    void draw(Canvas canvas);
}
