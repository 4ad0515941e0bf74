package com.elnovex.pennable.content.ink;

import android.graphics.RectF;

/**
 * An Ink that also exports its text, clears, and takes in the content of another ink.
 */
public interface InkEx extends Ink {
	/**
	 * The text of the ink: its text runs, then the text of its text boxes.
	 */
	public String exportText();

	/**
	 * Removes all content.
	 */
	public void clear();

	/**
	 * Adds the content of data scaled into destRect.
	 */
	public void addContentAtRect(InkEx data, RectF destRect);
}
