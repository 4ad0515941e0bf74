/*
 * Declares a set of pens addressed by index, from 0 to getPenCount() - 1, with one of them
 * current. A Callback lets a panel report a pen the user changed.
 */
package com.elnovex.penpanel;

import android.content.Context;
import android.content.Intent;

/**
 * A named set of pens, one of them current, as PenManager keeps them per package.
 */
public interface PenPanel {

	/**
	 * A pen is only a name, a colour and a width.
	 */
	interface Pen {
		String getPenName();

		int getPenColor();

		float getPenWidth();
	}

	/** Told by a panel when the user changed its pen. */
	interface Callback {
		void sendPenChanged(Context context, Pen pen);
	}

	String getPenPanelName();

	boolean onAdded(PenManager manager, Callback callback);

	boolean onPenChanged(Context context, Pen pen);

	boolean isCustomUi();

	void show(Context context, Intent intent);

	void hide(Context context);

	int getPenCount();

	Pen getPen(int index);

	Pen[] getAll();

	int indexOfPen(Pen pen);

	Pen getCurrentPen();

	int getCurrentPenIndex();

	void setCurrentPen(int index);

	void setPen(int index, Pen pen);

	void setDefault(int index, Pen pen);
}
