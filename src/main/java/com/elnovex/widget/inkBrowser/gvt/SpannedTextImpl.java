/*
 * Editable text, built on EditableImpl's gap buffer, that stores a start left/top position in a
 * LeftTopSpan on the first character and IME candidates in one-character CandidateSpans. replace
 * and trim re-anchor the left/top span at index 0 after edits. The candidate lookup and the bulk
 * span getters read the inherited raw span arrays directly, converting positions stored after the
 * gap back to text offsets.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Editable;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.elnovex.util.EditableImpl;
import com.elnovex.widget.inkBrowser.gvt.Span.CandidateSpan;

/**
 * Editable text that carries the start left/top position and the IME
 * candidates of its characters.
 */
public class SpannedTextImpl extends EditableImpl implements SpannedText {

	public SpannedTextImpl() {
		this("");
	}

	public SpannedTextImpl(CharSequence source) {
		this(source, 0, source.length());			
	}

	public SpannedTextImpl(CharSequence source, int start, int end) {
		super(source, start, end);
		// Each instance has its own mLeftTopSpan, so the source's position values are copied into
		// it instead of sharing the source's span.
		if (source instanceof SpannedText) {
			SpannedText text = (SpannedText) source;
			setStartLeftTop(text.getStartLeft(), text.getStartTop());
		}
	}
	
	@Override
	public EditableImpl replace(int st, int en, CharSequence source, int start, int end) {
		CharSequence tb = source;
		
		if(tb instanceof SpannedTextImpl) {
			// Inserted text goes in as a copy without its own left/top span, so it cannot bring a
			// second position marker into this text.
			SpannedTextImpl newsource = new SpannedTextImpl(tb);
			newsource.removeSpan(newsource.mLeftTopSpan);
			tb = newsource;
		}
		Editable result = super.replace(st, en, tb, start, end);
		
		// An edit starting at 0 may have removed the first character, so the span is re-attached
		// to the new first character; empty text keeps it detached.
		if(st == 0 && this.length() > 0)
		{
			setSpan(mLeftTopSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return (EditableImpl) result;
	}
	

	public SpannedText trim() {
		int pos = lastIndexOf((char) 127);
		if (pos > -1) {
			SpannedText st = clone();
			// Walking backward from the last DEL means a deletion never shifts an index still to
			// be checked; for "aXbX" with X as DEL, indexes 3 then 1 are removed, leaving "ab".
			for (int i = pos; i >= 0; i--) {
				if (st.charAt(i) == (char) 127) {
					st.delete(i, i+1);
				}
			}
			if(!(st.length()>0)){
				return st;
			}
			
			// Deletions may leave several left/top spans at the start; all are removed and the
			// first one found is put back on character 0.
			LeftTopSpan []lefttops = st.getSpans(0, 1, LeftTopSpan.class);
			LeftTopSpan lefttop = lefttops[0];
			for(LeftTopSpan p : lefttops)
			{
				st.removeSpan(p);
			}
			st.setSpan(lefttop, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			return st;
		}
		// With nothing to strip the same instance comes back uncloned.
		return this;
	}


	private LeftTopSpan mLeftTopSpan = new LeftTopSpan(0, 0);

	public void setStartLeftTop(int x, int y) {
		// The shared span object is updated in place; on empty text it stays detached until a
		// replace at 0 attaches it.
		mLeftTopSpan.mLeft = x;
		mLeftTopSpan.mTop = y;
		
		if(length() > 0)
		{
			setSpan(mLeftTopSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 
	 * set char candidates for the char at idx of SpannedText
	 * 
	 */
	public void setCandidates(int idx, char[] characters) {
		// Candidate spans already found on that character are removed first, so the new array
		// replaces them.
		CandidateSpan[] spans = getSpans(idx, idx + 1, Span.CandidateSpan.class);

		for (CandidateSpan s : spans) {
			removeSpan(s);
		}

		CandidateSpan cs = new CandidateSpan(characters);
		setSpan(cs, idx, idx + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 
	 * @param idx
	 * @return char candidates for the char at idx of SpannedText
	 */
	public char[] getCandidate(int idx) { 
		int len = length();
		// Indexes outside the text have no candidates.
		if (idx < 0 || idx >= len) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		Class kind = CandidateSpan.class;

		int nSpans = mSpanCount;
		Object[] spans = mSpans;
		int[] starts = mSpanStarts;
		int[] ends = mSpanEnds;
		int[] flags = mSpanFlags;

		int gapstart = mGapStart;
		int gaplen = mGapLength;

		for (int i = 0; i < nSpans; i++) {
			int spanStart = starts[i];
			int spanEnd = ends[i];

			// positions behind the gap are stored shifted by the gap length
			if (spanStart > gapstart) {
				// For example, with gap start 5 and gap length 10, a stored 17 maps back to offset
				// 7.
				spanStart -= gaplen;
			}
			if (spanEnd > gapstart) {
				spanEnd -= gaplen;
			}

			// Only a span covering exactly the one character at idx matches; the first such
			// candidate span wins.
			if (spanStart == idx && spanStart + 1 == spanEnd) {
				@SuppressWarnings("unchecked")
				boolean isassignablefrom = kind.isInstance(spans[i]);
				if (isassignablefrom) {
					CandidateSpan cs = (CandidateSpan) spans[i];

					return cs.getCandidates();
				}
			}
		}

		return null;
	}

	@SuppressWarnings("rawtypes")
	public SpannedText clone() {
		// The copy constructor copies the start position as well.
		SpannedTextImpl st = new SpannedTextImpl(this);
		return st;
	}

	public int lastIndexOf(char c) {
		for (int i = length() - 1; i >= 0; i--) {
			if (charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * LeftTopSpan
	 */
	public static class LeftTopSpan implements LeadingMarginSpan, Span.Storable,
			NoCopySpan {
		private static final long serialVersionUID = 1L;
		private int mLeft;
		private int mTop;

		public LeftTopSpan(int left, int top) {
			mLeft = left;
			mTop = top;
		}
		
		public int getLeft() {
			return mLeft;
		}

		public int getTop() {
			return mTop;
		}

		public LeftTopSpan(int all) {
			this(all, all);
		}

		public LeftTopSpan(Parcel src) {
			mLeft = src.readInt();
			mTop = src.readInt();
		}

		public int getLeadingMargin(boolean first) {
			// Only the first line is indented, by the start left; later lines start at the margin.
			return first ? mLeft : 0;
		}

		@SuppressWarnings("unused")
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
				int top, int baseline, int bottom, CharSequence text, int start,
				int end, boolean first, Layout layout) {
			// nothing to draw
		}

	}

	public int getStartLeft() {
		return mLeftTopSpan.mLeft;
	}

	public int getStartTop() {
		return mLeftTopSpan.mTop;
	}

	public Object[] getAllSpans() {
		Object[] spans = new Object[mSpanCount];
		// The new array holds the same span objects, in storage order.
		System.arraycopy(mSpans, 0, spans, 0, mSpanCount);

		return spans;
	}

	public int[] getAllSpansStarts() {

		int[] starts = new int[mSpanCount];
		for (int i = 0; i < mSpanCount; i++) {
			starts[i] = mSpanStarts[i];
			// Positions are converted the same way as in getCandidate, so index i lines up with
			// getAllSpans()[i].
			if (starts[i] > mGapStart) {
				starts[i] -= mGapLength;
			}
		}
		return starts;
	}

	public int[] getAllSpansEnds() {
		int[] ends = new int[mSpanCount];
		for (int i = 0; i < mSpanCount; i++) {
			ends[i] = mSpanEnds[i];
			if (ends[i] > mGapStart)
				ends[i] -= mGapLength;
		}
		return ends;
	}
	
}
