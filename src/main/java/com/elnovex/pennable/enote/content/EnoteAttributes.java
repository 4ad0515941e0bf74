/*
 * Declares the layout settings enote paragraphs share. Line spacing is set as a multiplier and an
 * addend together and read back one at a time. The line base shift goes in as an int and comes out
 * as a float. The input baselines are only set.
 */
package com.elnovex.pennable.enote.content;

import android.graphics.Typeface;

/**
 * The layout attributes of enote paragraphs: layout size, text size and typeface, line spacing,
 * line base shift and the baselines of pen input.
 */
public interface EnoteAttributes {
	public void setLayoutSize(int width, int height);

	public int getLayoutWidth();

	public int getLayoutHeight();

	public void setDefaultTextSize(float textSize);

	public float getDefaultTextSize();

	public void setTypeface(Typeface tf);

	public Typeface getTypeface();

	public void setLineSpaceing(float mul, float add);

	public float getLineSpaceingMul();

	public float getLineSpaceingAdd();

	public void setLinebaseShift(int shift);

	public float getLineBaseShift();

	public void setInputBaseline(float topBaseLine, float bottomBaseLine);
}
