package com.elnovex.widget.inkBrowser.gvt;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

/**
 * Editable text that also holds a start position and per-character candidates, and exposes its raw
 * span tables.
 */
public interface SpannedText extends Editable {
	/**
	 * Return a new instance of SpannedText without the '\u007f' characters.
	 * This new instance is only cloned when trimming needed. So don't alter
	 * the outcome unless know what it is.
	 */
	public SpannedText trim();

	/**
	 * Element attribute! This is the interface for setting start Left, Top
	 */
	public void setStartLeftTop(int left, int top);

	/**
	 * Element attribute! This is the interface for getting start Left
	 */
	public int getStartLeft();

	/**
	 * Element attribute! This is the interface for getting start Top
	 */
	public int getStartTop();

	/**
	 * set candidates for the idx char
	 * 
	 * @param idx
	 * @param candidates
	 */
	public void setCandidates(int idx, char[] candidates);

	/**
	 * get the char candidates for the idx char
	 * 
	 * @param idx
	 * @return
	 */
	public char[] getCandidate(int idx);

	/**
	 * Element attribute! This is the interface for cloning an instance
	 */
	public SpannedText clone();

	public Object[] getAllSpans();

	public int[] getAllSpansStarts();

	public int[] getAllSpansEnds();

	/**
	 * Both factories return a SpannedTextImpl.
	 */
	public static class Factory {
		public static SpannedText newInstance(String text) {
			SpannedTextImpl spanendText = new SpannedTextImpl(text);

			return spanendText;
		}

		/**
		 * Only the color is applied; fontSize and fontFamily are accepted but not used here.
		 */
		public static SpannedText newInstance(String text, float fontSize,
				int fontColor, String fontFamily) {
			SpannedTextImpl spanendText = new SpannedTextImpl(text);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(fontColor);
			// Exclusive-exclusive, so text inserted at either end does not take the color.
			spanendText.setSpan(colorSpan, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return spanendText;
		}
	}
}
