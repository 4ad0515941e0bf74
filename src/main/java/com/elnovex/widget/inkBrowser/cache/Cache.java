/*
 * Contract for a drawing cache of an ink object's tree: it receives renderer changes, node
 * invalidations and tree switches, and asks its Callback to repaint screen areas.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

public interface Cache extends RendererImpl.Listener, GraphicsNodeInvalidateHandler, InkObject.GVTSwitchListener {
    public interface Callback {
        /**
         * FullCache passes screen coordinates here.
         */
        void invalidate(RectF rect);
    }

    void setRenderer(RendererImpl r);

    void setData(InkObject data);
    void setCanvasSize(int w, int h);
    void setViewport(Rect rect);
    void setCallback(Callback c);
    
    void draw(Canvas canvas);

    Bitmap exportBitmap(Rect rect);
    void dispose();
}
