/*
 * A panel that stands alone. It has no name and never shows, and it turns down every change. It
 * always reports its one pen as pen 0 and as the current pen.
 */
package com.elnovex.penpanel;

import android.content.Context;
import android.content.Intent;

/**
 * The panel for a name that has none: one pen, black, 2.5 wide (the values PenUtilsOld falls back
 * to), that nothing changes and nothing shows.
 */
public class NullPenPanel implements PenPanel {

	/**
	 * Index 0 gives this pen the name pencil through SimplePen.
	 */
	private final Pen mPen = new PenPanelOld.SimplePen(0, 0xff000000, 2.5f);

	@Override
	public String getPenPanelName() {
		return null;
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
		return 1;
	}

	@Override
	public Pen getPen(int index) {
		return mPen;
	}

	@Override
	public Pen[] getAll() {
		// Builds a new array on each call, so a caller that changes it leaves the panel alone; the
		// pen inside is the same object every time.
		return new Pen[] { mPen };
	}

	@Override
	public int indexOfPen(Pen pen) {
		// Any pen, known or not, maps to 0.
		return 0;
	}

	@Override
	public Pen getCurrentPen() {
		return mPen;
	}

	@Override
	public int getCurrentPenIndex() {
		return 0;
	}

	@Override
	public void setCurrentPen(int index) {
	}

	@Override
	public void setPen(int index, Pen pen) {
	}

	@Override
	public void setDefault(int index, Pen pen) {
	}
}
