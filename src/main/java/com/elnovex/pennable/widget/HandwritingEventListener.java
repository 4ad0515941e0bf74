/*
 * Declares the callbacks the editor makes around each stroke. It calls at pen-down with the
 * pending strokes and the position, on each move with the raw event, and at pen-up with the
 * pending strokes again. This lets the listener look at, add to, remove from, show or hide what is
 * pending before it returns its code.
 */
package com.elnovex.pennable.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;

/**
 * Hook of the host into handwriting: each callback returns 0 to let the editor's own handling
 * run, or a code the stroke shape acts on (1 consumed, 2 keep the pending strokes shown; bit 0x10
 * keeps pen moves coming, bit 0x20 hides the live stroke).
 */
public interface HandwritingEventListener {

	public int onStrokeStart(PendingStrokes pendingStrokes, PointF pos);

	public int onPenMove(MotionEvent evt);

	public int onStrokeEnd(PendingStrokes pendingStrokes);

	/**
	 * The finished strokes held by the editor until the listener decides on them.
	 */
	public static interface PendingStrokes {

		public void addStroke(Stroke stroke);

		public void remove(Strokes remove);

		public void clear();

		public Strokes getStrokes();

		public int size();

		public void show();

		public void hide();
	}
}
