/*
 * Groups span types used on text: a marker interface for serializable spans, a replacement span
 * that draws a gray dashed line in place of its characters, and a character style that only
 * carries IME candidate characters for the text it covers. The dashed span shares one static Paint
 * across all instances and locks it while drawing.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.io.Serializable;

/**
 * Collection of useful Span subinterfaces.
*/

public class  Span {
	
	/**
	 * The tag interface of serializeable Span.
	*/
	public static interface Storable extends Serializable {		
	}

	/**
	 * This is a span for display. 
	 * It draws a dashed line under the replaced text.
	 */
	public static class DumpSpan extends ReplacementSpan {
		/**
		 * Scratch metrics object reused across getSize calls.
		 */
		private Paint.FontMetricsInt fmt = new Paint.FontMetricsInt();
		private float mTextWidth = 0;
		private float linebaseShift = 0;
		final static float STROKE_WIDTH = 2.0f;
		static Paint s_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		static {
			s_Paint.setStrokeWidth(STROKE_WIDTH);
			s_Paint.setColor(Color.GRAY);
			s_Paint.setStrokeJoin(Join.ROUND);
			s_Paint.setStrokeCap(Cap.ROUND);
			s_Paint.setPathEffect(new DashPathEffect(new float[] { 10, 5, 5, 5 },
					1));
		}

		public DumpSpan(float shift) {
			linebaseShift = shift;
		}

		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			// The paint's font metrics are copied out so the line height matches the surrounding
			// text.
			paint.getFontMetricsInt(fmt);
			if (fm != null) {
				fm.ascent = fmt.ascent;
				fm.descent = fmt.descent;
				fm.bottom = fmt.bottom;
				fm.top = fmt.top;
			}

			mTextWidth = paint.measureText(text, start, end);
			// The reported width is the text size truncated to int, one em whatever the replaced
			// length: 24.5 gives 24; mTextWidth keeps the measured width.
			return (int) paint.getTextSize();
		}

		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			synchronized (s_Paint) {
				// The line sits the shift plus the stroke width above the line bottom: bottom 100
				// with shift 4 gives y 94.
				float yLine = bottom - linebaseShift - STROKE_WIDTH;
				canvas.drawLine(x, yLine, x + paint.getTextSize(), yLine, s_Paint);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			
		}
	}
	
	/**
	 * This is a span for IME candidates bearing.
	 * 
	 */
	
	public static class CandidateSpan extends CharacterStyle{
		public CandidateSpan(char[] candidates)
		{
			// Keeps the passed array itself, so later edits to it show through getCandidates.
			mCandidates = candidates;
		}
		private char[] mCandidates;

		public char[] getCandidates() {
			return mCandidates;
		}
		
		@Override
		public void updateDrawState(TextPaint tp) {
			
		}
	}
}
