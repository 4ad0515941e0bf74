/*
 * Passes every pen query and change straight to PenUtilsOld under the current panel name. Nothing
 * is cached here, so each call sees the service's present state. Pens come back as SimplePen
 * objects built on the fly from the colours and widths the service returns. A pen's index is its
 * only identity: its name is looked up in DEF_PEN_NAME by index, and indexOfPen maps a name back
 * to an index.
 */
package com.elnovex.penpanel;

import android.content.Context;
import android.content.Intent;

import com.elnovex.util.PenUtilsOld;

/**
 * The PenPanel of the device's own pen service, reached through PenUtilsOld. The service shows its
 * panel itself (PenManager forwards requestPen there), so show and hide do nothing here. One
 * instance serves every name; PenManager renames it before each call.
 */
public class PenPanelOld implements PenPanel {

	/** Pen names by index: pencil, pen, oil pen, brush, marker. */
	public static final String[] DEF_PEN_NAME = { "pencil", "pen", "oilpen",
			"brush", "mark" };

	/**
	 * Key for every PenUtilsOld call. It is null until setPenPanelName is called, and it is shared
	 * by all callers of this one instance.
	 */
	private String mName;

	public void setPenPanelName(String name) {
		mName = name;
	}

	@Override
	public String getPenPanelName() {
		return mName;
	}

	@Override
	public boolean onAdded(PenManager manager, Callback callback) {
		return false;
	}

	@Override
	public boolean onPenChanged(Context context, Pen pen) {
		return false;
	}

	@Override
	public boolean isCustomUi() {
		return false;
	}

	@Override
	public void show(Context context, Intent intent) {
	}

	@Override
	public void hide(Context context) {
	}

	@Override
	public int getPenCount() {
		return PenUtilsOld.getPenCount(mName);
	}

	@Override
	public Pen getPen(int index) {
		// Fetches every pen to return one. An index outside 0 to count - 1 throws
		// ArrayIndexOutOfBoundsException.
		return getAll()[index];
	}

	@Override
	public Pen[] getAll() {
		int count = getPenCount();
		// The service fills these arrays by index, so they are sized from getPenCount for the same
		// name.
		int[] colors = new int[count];
		float[] widths = new float[count];
		PenUtilsOld.getAllPen(mName, colors, widths);
		Pen[] pens = new Pen[count];
		for (int i = 0; i < count; i++) {
			pens[i] = new SimplePen(i, colors[i], widths[i]);
		}
		return pens;
	}

	@Override
	public int indexOfPen(Pen pen) {
		// Matches by name only, so colour and width don't count, and an unknown name gives 0. For
		// a SimplePen made with index 7, the name is oilpen (7 % 5 = 2), so this returns 2, not 7.
		for (int i = 0; i < DEF_PEN_NAME.length; i++) {
			if (DEF_PEN_NAME[i].equals(pen.getPenName())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Pen getCurrentPen() {
		return new SimplePen(getCurrentPenIndex(),
				PenUtilsOld.getCurrentPenColor(mName),
				PenUtilsOld.getCurrentPenWidth(mName));
	}

	@Override
	public int getCurrentPenIndex() {
		return PenUtilsOld.getCurrentPen(mName);
	}

	@Override
	public void setCurrentPen(int index) {
		// Sends the stored pen's colour and width along with the index, so selecting a pen brings
		// back its saved values.
		Pen pen = getPen(index);
		PenUtilsOld.setCurrentPen(mName, index, pen.getPenColor(),
				pen.getPenWidth());
	}

	@Override
	public void setPen(int index, Pen pen) {
		PenUtilsOld.setSinglePen(mName, index, pen.getPenColor(),
				pen.getPenWidth());
	}

	/**
	 * The service keeps its own defaults and tells no stored pen from a default one, so the
	 * user's pens there are left as they are.
	 */
	@Override
	public void setDefault(int index, Pen pen) {
	}

	/** A pen by index, with a fixed color and width. */
	static class SimplePen implements Pen {
		private final int mIndex;
		private final int mColor;
		private final float mWidth;

		SimplePen(int index, int color, float width) {
			mIndex = index;
			mColor = color;
			mWidth = width;
		}

		@Override
		public String getPenName() {
			// The modulo gives a name to indexes past the five known ones; index 5 gives pencil
			// again.
			return DEF_PEN_NAME[mIndex % DEF_PEN_NAME.length];
		}

		@Override
		public int getPenColor() {
			return mColor;
		}

		@Override
		public float getPenWidth() {
			return mWidth;
		}
	}
}
