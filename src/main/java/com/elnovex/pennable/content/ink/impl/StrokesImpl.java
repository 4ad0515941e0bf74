/*
 * Groups strokes of one ink into a list that rejects strokes of a different ink and keeps a lazily
 * computed bounding box. Adding through the list, constructing from a list, and moving, rotating
 * or scaling the group all set a dirty flag. getBoundingBox recomputes the union of stroke boxes
 * only when that flag is set. Area queries build new groups that share the stroke objects, and
 * getCopy duplicates the list but not the strokes.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.ExtendedProperties;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.UserData;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.ArrayList;
import java.util.List;

public class StrokesImpl implements Strokes {

	protected InkObject mInk; // 等同于Stroke中持有的Ink

	protected StrokeList mStrokes;

	/**
	 * Only add is overridden here, and it is what checks the ink and marks the bounds dirty.
	 */
	private class StrokeList extends ArrayList<Stroke> {
		private static final long serialVersionUID = 2041915955570396032L;
		private static final int DEFAULT_CAPACITY = 8;

		public StrokeList(ArrayList<Stroke> datas) {
			super(datas);
		}

		public StrokeList() {
			super(DEFAULT_CAPACITY);
		}

		public boolean add(Stroke paramE) {
			// A mismatch is raised only when both inks are non-null and differ; a stroke or a set
			// with no ink accepts anything.
			if (mInk != paramE.getInk() && mInk != null
					&& paramE.getInk() != null) {
				throw new RuntimeException(
						"can not add to Stokres because of different InkObject!");
			} else {
				onStrokesChanged();
				return super.add(paramE);
			}
		}
	}

	public StrokesImpl() {
		this(null, null);
	}

	public StrokesImpl(Ink owner) {
		this(owner, null);
	}

	public StrokesImpl(Ink owner, ArrayList<Stroke> strokes) {
		mInk = (InkObject) owner;
		if (strokes == null) {
			mStrokes = new StrokeList();
		} else {
			mStrokes = new StrokeList(strokes);
			// ArrayList's copy constructor does not go through add, so the ink check is skipped
			// here and the bounds must be marked dirty explicitly.
			onStrokesChanged();
		}
	}

	private StrokesImpl(StrokesImpl s) {// 浅copy组成Strokes的Stroke
		mInk = s.mInk;
		mStrokes = new StrokeList(s.mStrokes);

		// The cached box is copied only when it is clean; a dirty copy recomputes it on first
		// request.
		mDirtyFlags = s.mDirtyFlags;
		if ((mDirtyFlags & DIRTY_BOUNDING_BOX) == 0)
			mBoundingBoxF.set(s.mBoundingBoxF);
	}

	@Override
	public void dispose() {
		mInk = null;
		mStrokes = null;
	}

	@Override
	public List<Stroke> getStrokeData() {
		return mStrokes;
	}

	protected RectF mBoundingBoxF = new RectF(); // We maintain an rect object
													// to avoid frequently
													// allocating new rect
													// objects

	private static final int DIRTY_BOUNDING_BOX = 1;
	/**
	 * Starts at 0, so a new empty set reports an empty box without computing anything.
	 */
	protected int mDirtyFlags;

	@Override
	public RectF getBoundingBox() {
		if ((mDirtyFlags & DIRTY_BOUNDING_BOX) != 0) {
			mBoundingBoxF.setEmpty();
			for (Stroke stroke : mStrokes) {
				// Example: boxes (0,0,10,10) and (5,5,20,8) give (0,0,20,10). RectF.union ignores
				// empty boxes, so starting from an empty box is harmless.
				mBoundingBoxF.union(stroke.getBoundingBox());
			}
			mDirtyFlags &= ~DIRTY_BOUNDING_BOX;
		}
		// A copy is returned so callers cannot alter the cached box.
		return new RectF(mBoundingBoxF);
	}

	@Override
	public Ink getInk() {
		return mInk;
	}

	@Override
	public StrokesEventListener getStrokesEventListener() {
		throw new NotImplementedException();
	}

	@Override
	public StrokesEventListener setStrokesEventListener(
			StrokesEventListener listener) {
		throw new NotImplementedException();
	}

	@Override
	public ExtendedProperties getPersistentUserData() {
		throw new NotImplementedException();
	}

	@Override
	public UserData getTemporaryUserData() {
		throw new NotImplementedException();
	}

	@Override
	public Strokes getCopy() {
		return new StrokesImpl(this);
	}

	@Override
	public Strokes getStrokesAt(RectF area) {
		ArrayList<Stroke> stks = new ArrayList<Stroke>(mStrokes.size());
		for (Stroke stk : mStrokes) {
			if (((GraphicsNode) stk).mostlyInArea(area)) {
				stks.add(stk);
			}
		}
		// Returns null rather than an empty set when no stroke qualifies. Every stroke must be a
		// GraphicsNode or the cast throws.
		if (stks.isEmpty()) {
			return null;
		} else {
			return new StrokesImpl(mInk, stks);
		}
	}

	@Override
	public Strokes getStrokesAt(Region area) {

		ArrayList<Stroke> stks = new ArrayList<Stroke>(mStrokes.size());
		for (Stroke stk : mStrokes) {
			if (((GraphicsNode) stk).intersects(area)) {
				stks.add(stk);
			}
		}
		if (stks.isEmpty()) {
			return null;
		} else {
			return new StrokesImpl(mInk, stks);
		}
	}

	@Override
	public void modifyDrawingAttributes(DrawingAttributes da) {
		throw new NotImplementedException();
	}

	@Override
	public boolean hitTest(float x, float y, float radius) {
		throw new NotImplementedException();
	}

	@Override
	public void move(float offsetX, float offsetY) {
		// Moving, rotating or scaling strokes marks the cached bounding box dirty, as add does.
		for (int i = 0; i < mStrokes.size(); i++) {
			Stroke stk = mStrokes.get(i);
			stk.move(offsetX, offsetY);
		}
		onStrokesChanged();
	}

	@Override
	public void rotate(float degrees, float x, float y) {

		for (int i = 0; i < mStrokes.size(); i++) {
			Stroke stk = mStrokes.get(i);
			// Each stroke rotates about the same pivot, so the group turns as a whole rather than
			// each stroke around its own center.
			stk.rotate(degrees, x, y);
		}
		onStrokesChanged();
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		for (int i = 0; i < mStrokes.size(); i++) {
			Stroke stk = mStrokes.get(i);
			stk.scale(scaleX, scaleY);
		}
		onStrokesChanged();
	}

	@Override
	public void scaleToRect(RectF rectF) {
		throw new NotImplementedException();
	}

	@Override
	public void transform(Matrix transform) {
		throw new NotImplementedException();
	}

	@Override
	public void transform(Matrix transform, boolean applyOnPenWidth) {
		throw new NotImplementedException();
	}

	private void onStrokesChanged() {
		// Only marks the box stale; the union is recomputed on the next getBoundingBox.
		mDirtyFlags |= DIRTY_BOUNDING_BOX;
	}
}
