/*
 * Callbacks for an InkBrowser. invalidate passes an area to repaint. The change methods hand over
 * both the old and the new ink or renderer, so a listener can let go of one and take up the other.
 */
package com.elnovex.widget.inkBrowser;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;

/**
 * Told by an InkBrowser of the areas to repaint and of changes of its ink and renderer.
 */
public interface InkBrowserListener {
	/**
	 * The area of the view to repaint.
	 */
	public void invalidate(RectF area);

	public void onRendererModified(InkBrowser browser);

	public void onInkChange(InkBrowser browser, InkObject oldInk, InkObject newInk);

	public void onRendererChange(InkBrowser browser, RendererImpl oldRenderer, RendererImpl newRenderer);
}
