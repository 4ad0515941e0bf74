/*
 * Declares a paragraph's length, its top in the page, its text layouts, and two editables kept
 * side by side, one for text and one for strokes.
 */
package com.elnovex.pennable.enote.content;

import android.text.Editable;
import android.text.Layout;

/**
 * One paragraph of an enote: its text and the strokes written for it, laid out at an offset down
 * the page.
 */
public interface Paragraph {
	public int length();

	/**
	 * The top of the paragraph in the page.
	 */
	public float getOffset();

	public Layout[] getLayout();

	public Editable getTextEditable();

	public Editable getStrokeEditable();
}
