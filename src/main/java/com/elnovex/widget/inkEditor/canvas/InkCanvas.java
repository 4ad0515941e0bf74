/*
 * Keeps four ordered lists of Drawable overlays that are drawn over a PennableLayout, places child
 * views on that layout, and copies the browser's scale and view transform into mViewMatrix and its
 * inverse. paintComponent draws the lists from BOTTOM_LAYER to TOP_LAYER, so later layers cover
 * earlier ones. addLayerPaintListener makes the layout each Drawable's callback, so invalidateSelf
 * repaints it. The constructor only builds the lists; init() must run before reset() or
 * setCanvasSize(), which use the Selection it creates. enqueue runs an edit task, unions the
 * affected node bounds from before and after it, and invalidates that area from whichever thread
 * it is on.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.util.SwingUtilities;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.selection.SelectionListener;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class InkCanvas {

	public final static int BOTTOM_LAYER = 0;

	public final static int SELECTION_LAYER = 1;

	public final static int DRAW_LAYER = 2;

	public final static int TOP_LAYER = 3;

	/**
	 * The layer ids double as indices into paintListeners, so they must cover 0 to length-1 in
	 * paint order.
	 */
	protected static int[] layers = { BOTTOM_LAYER, SELECTION_LAYER,
			DRAW_LAYER, TOP_LAYER };

	private static final boolean DEBUG = false;

	/**
	 * One list per layer, indexed by the layer constants; addLayerPaintListener keeps each
	 * Drawable at most once per list.
	 */
	private ArrayList<Drawable>[] paintListeners;

	private PennableLayout mSvgEditor;

	protected InkObject mInk;

	protected InkContext mInkContext;

	protected UndoRedo undoRedo = new UndoRedo(this);

	protected Selection selection;

	/**
	 * Scale and translate information of the inner view.
	 */
	public Matrix mViewMatrix = new Matrix();
	/**
	 * Inverse of mViewMatrix, recomputed together with it in updateViewMatrix.
	 */
	public Matrix mInvertMatrix = new Matrix();
	/**
	 * Scale factors copied from the browser by updateViewMatrix.
	 */
	public float mScaleX;
	public float mScaleY;
	public boolean mCache = false;

	/**
	 * add a View to this swingEditor, placed at the rounded bounds
	 */
	public void addView(View v, RectF bounds) {
		// The float bounds are rounded to whole pixels, and the rounded corner becomes the
		// margins; e.g. (10.4, 20.6, 50.5, 60.2) rounds to (10, 21, 51, 60), giving margins 10 and
		// 21 and a size of 41 by 39.
		Rect rect = new Rect();
		bounds.round(rect);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect
				.width(), rect.height(), Gravity.TOP | Gravity.LEFT);
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		mSvgEditor.addView(v, params);
	}

	public void addView(View v) {
		mSvgEditor.addView(v);
	}

	public void removeView(View v) {
		mSvgEditor.removeView(v);
	}

	/**
	 * Only the four layer lists are built here; InkContext and Selection are created later by
	 * init().
	 */
	public InkCanvas(PennableLayout swingEditor) {

		mSvgEditor = swingEditor;
		paintListeners = new ArrayList[layers.length];
		paintListeners[BOTTOM_LAYER] = new ArrayList<Drawable>();
		paintListeners[SELECTION_LAYER] = new ArrayList<Drawable>();
		paintListeners[DRAW_LAYER] = new ArrayList<Drawable>();
		paintListeners[TOP_LAYER] = new ArrayList<Drawable>();
	}

	public void init() {

		// Selection is created after InkContext; reset() and setCanvasSize() dereference
		// selection, so they depend on this call.
		mInkContext = new InkContext(this);
		selection = new Selection(this);
		mInkContext.mDefaultShapeModule.notifyDrawingMode();
	}

	public void reset() {

		// The view matrices are refreshed first, then the undo history and the current selection
		// are dropped.
		onCanvasSizeChanged();

		undoRedo.reset();

		selection.clearSelection();
	}

	/**
	 * Empties every layer and removes all child views, including those placed by addView.
	 */
	public void clear() {
		paintListeners[BOTTOM_LAYER].clear();
		paintListeners[SELECTION_LAYER].clear();
		paintListeners[DRAW_LAYER].clear();
		paintListeners[TOP_LAYER].clear();

		mSvgEditor.removeAllViews();
	}

	public void updateInk() {
		// The cast requires the layout's ink to be an InkObject; any other type throws
		// ClassCastException.
		mInk = (InkObject) mSvgEditor.getInk();
	}

	public PennableLayout getPennableLayout() {
		return mSvgEditor;
	}

	public InkObject getInk() {
		return mInk;
	}

	/**
	 * Once this runs, mSvgEditor is null: doRepaint, invalidate and getSvgBrowser return early,
	 * but methods that use it without a check throw NullPointerException.
	 */
	public void dispose() {

		if (mInkContext != null) {
			mInkContext.dispose();
			mInkContext = null;
		}

		if (undoRedo != null) {
			undoRedo.dispose();
		}

		mSvgEditor = null;
		undoRedo = null;
	}

	public void setCanvasSize(int width, int height) {
		mSvgEditor.getBrowser().setCanvasSize(width, height);
		onCanvasSizeChanged();

		mSvgEditor.getBrowser().flush();
		selection.refreshSelection(false);
	}

	/**
	 * Draws through ArrayList iterators, so a Drawable that adds or removes listeners in its own
	 * layer during draw causes ConcurrentModificationException.
	 */
	public void paintComponent(Canvas g) {
		Drawable l;
		int n = layers.length;
		for (int i = 0; i < n; i++) {
			ArrayList<Drawable> list = paintListeners[i];
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				l = (Drawable) iter.next();
				l.draw(g);
			}
		}
	}

	/**
	 * True as soon as any layer holds at least one Drawable.
	 */
	public boolean needPaint() {
		int n = layers.length;
		for (int i = 0; i < n; i++) {
			ArrayList<Drawable> list = paintListeners[i];
			if (list.size() > 0)
				return true;
		}
		return false;
	}

	public UndoRedo getUndoRedo() {
		return undoRedo;
	}

	public Selection getSelection() {
		return selection;
	}

	public Context getContext() {
		return mSvgEditor.getContext();
	}

	public InkContext getInkContext() {
		return mInkContext;
	}

	public InkBrowser getSvgBrowser() {
		if (mSvgEditor == null)
			return null;
		return mSvgEditor.getBrowser();
	}

	/**
	 * The same listener receives both the touch events and the hover events of the layout.
	 */
	public void setSelectionListener(SelectionListener selectionListener) {

		mSvgEditor.setOnTouchListener(selectionListener);
		mSvgEditor.setOnHoverListener(selectionListener);
	}

	/**
	 * Duplicates are not added again, but the Drawable is still invalidated; invalidateSelf only
	 * reaches the layout after setCallback has set it.
	 */
	public void addLayerPaintListener(int layer, Drawable c) {
		if (c != null) {
			ArrayList<Drawable> list = paintListeners[layer];
			if (list != null && !list.contains(c)) {
				list.add(c);
				c.setCallback(mSvgEditor);
			}
			c.invalidateSelf();
		}
	}

	/**
	 * Invalidates before clearing the callback so the Drawable's last area still gets repainted,
	 * then removes it from every layer.
	 */
	public void removePaintListener(Drawable c) {
		if (c != null) {
			c.invalidateSelf();
			c.setCallback(null);
			try {
				paintListeners[BOTTOM_LAYER].remove(c);
				paintListeners[SELECTION_LAYER].remove(c);
				paintListeners[DRAW_LAYER].remove(c);
				paintListeners[TOP_LAYER].remove(c);
			} catch (Exception e) {
			}
		}
	}

	public void removePaintListener(int layer, Drawable c) {
		if (c != null) {
			c.invalidateSelf();
			c.setCallback(null);
			try {
				paintListeners[layer].remove(c);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A null rectangle repaints the whole layout. Off the event thread, the postInvalidate
	 * variants queue the request to the UI thread. roundOut grows the area outward; e.g. (1.2,
	 * 3.7, 5.1, 6.0) becomes (1, 3, 6, 6).
	 */
	public void doRepaint(RectF r) {

		if (mSvgEditor == null)
			return;

		if (r == null) {
			if (SwingUtilities.isEventDispatchThread()) {
				mSvgEditor.invalidate();
			} else {
				mSvgEditor.postInvalidate();
			}
		} else {

			Rect rect = new Rect();
			r.roundOut(rect);
			if (SwingUtilities.isEventDispatchThread()) {
				mSvgEditor.invalidate(rect);
			} else {
				mSvgEditor.postInvalidate(rect.left,
						rect.top, rect.right, rect.bottom);
			}
		}
	}

	private RectF mTmpRectF = new RectF();

	/**
	 * Calls the layout's invalidate directly, so unlike doRepaint it belongs on the UI thread; the
	 * shared mTmpRectF is overwritten on each call.
	 */
	public void invalidate(final float l, final float t, final float r,
			final float b) {

		mTmpRectF.set(l, t, r, b);
		invalidate(mTmpRectF);
	}

	public void invalidate(RectF r) {

		if (mSvgEditor == null)
			return;

		if (r == null) {
			mSvgEditor.invalidate();
		} else {
			Rect rect = new Rect();
			r.roundOut(rect);
			mSvgEditor.invalidate(rect);
		}
	}

	/**
	 * With postWork off the UI thread, both the task and the invalidation are deferred to
	 * invokeLater. Otherwise the task runs at once on the calling thread, and the repaint goes
	 * through invalidate on the UI thread or doRepaint elsewhere. A null task does nothing.
	 */
	public void enqueue(final Runnable task, final Set<GraphicsNode> dirtyNodes,
			final boolean postWork) {

		if (task != null) {
			final boolean inUIThread = SwingUtilities
					.isEventDispatchThread();
			if (postWork && (!inUIThread)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						InkCanvas.this.invalidate(enqueue(
								task, dirtyNodes));
					}
				});
			} else {
				if (inUIThread) {
					invalidate(enqueue(task, dirtyNodes));
				} else {
					doRepaint(enqueue(task, dirtyNodes));
				}
			}
		}
	}

	/**
	 * Node bounds are unioned before and after the task, so both the old and the new areas
	 * repaint. E.g. a node that moves from (0,0,10,10) to (20,0,30,10) yields (0,0,30,10) before
	 * mapping. dirtyNodes must not be null.
	 */
	private RectF enqueue(final Runnable task, final Set<GraphicsNode> dirtyNodes) {

		RectF dirtyRect = new RectF();
		for (final GraphicsNode gn : dirtyNodes) {
			gn.invalidate();
			RectF r = ShapeToolkit.getNodeBounds(gn);
			if (r != null) {
				dirtyRect.union(r);
			}
		}

		task.run();//可能会引起dom树的修改
		//update bound
		for (final GraphicsNode gn : dirtyNodes) {
			RectF r = ShapeToolkit.getNodeBounds(gn);
			if (r != null) {
				dirtyRect.union(r);
			}
		}

		//获得绝对位置(相对页面)
		mViewMatrix.mapRect(dirtyRect);

		return dirtyRect;
	}

	/** temporary (x, y) */
	private PointF mTmPointF = new PointF();

	/**
	 * mViewMatrix is a snapshot of the browser's view transform; enqueue maps dirty areas with it,
	 * so it goes stale until this runs again.
	 */
	public void updateViewMatrix() {
		mSvgEditor.getBrowser().copyScale(mTmPointF);
		mScaleX = mTmPointF.x;
		mScaleY = mTmPointF.y;
		mSvgEditor.getBrowser().copyViewTransform(mViewMatrix);
		mViewMatrix.invert(mInvertMatrix);
	}

	protected void onCanvasSizeChanged() {
		updateViewMatrix();
	}

	private static int sLoaedLayoutCount = 0;
}
