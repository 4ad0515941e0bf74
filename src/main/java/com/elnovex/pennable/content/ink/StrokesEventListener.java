/*
 * Each call names the Strokes concerned and the ids of the strokes affected, with one method for
 * each kind of change.
 */
package com.elnovex.pennable.content.ink;

/**
 * Told by an Ink of the strokes added to, deleted from and modified in it, with their ids.
 */
public interface StrokesEventListener {
	public void onStrokesAdded(Strokes strokes, int[] ids);

	public void onStrokesDeleted(Strokes strokes, int[] ids);

	public void onStrokesModified(Strokes strokes, int[] ids);
}
