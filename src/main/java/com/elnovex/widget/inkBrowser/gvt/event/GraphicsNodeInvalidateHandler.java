/*
 * Single callback that forwards repaint areas to whatever draws the node tree.
 */
package com.elnovex.widget.inkBrowser.gvt.event;

import android.graphics.RectF;

/**
 * Receives the areas that the RootGraphicsNode asks to repaint; a null area means all of it.
 */
public interface GraphicsNodeInvalidateHandler {
	public void invalidate(RectF dirty);
}
