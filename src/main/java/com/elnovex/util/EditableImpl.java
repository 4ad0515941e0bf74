/*
 * Keeps editable text and its attached spans in one char array whose gap sits just after the last
 * edited text, so a run of edits at nearby positions only shifts the chars between them. Every
 * text edit goes through replace, which runs the input filters in order and then change. change
 * notifies TextWatcher spans, relocates paragraph spans, moves the gap to the end of the replaced
 * range, copies in the new chars and their spans, and then snaps the spans that were inside the
 * removed text. Each reader of a span bound turns a raw bound past mGapStart back into a logical
 * index by subtracting mGapLength. setSpan and removeSpan report to the SpanWatcher spans that
 * touch the affected range.
 */
package com.elnovex.util;

import android.text.Editable;
import android.text.GetChars;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.SpanWatcher;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.lang.reflect.Array;

/**
 * An Editable with spans over a gap buffer: the text is mText with a gap of mGapLength chars at
 * mGapStart, and span bounds past the gap are stored shifted by the gap length. Subclasses read
 * the span tables directly.
 */
public class EditableImpl implements CharSequence, GetChars, Editable, Appendable {

	/**
	 * The text before the gap lies in [0, mGapStart) and the text after it lies at the array's
	 * tail; chars inside the gap are not part of the text.
	 */
	protected char[] mText;
	/**
	 * length() is mText.length minus mGapLength, so growing the array widens the gap, not the
	 * text.
	 */
	protected int mGapStart;
	protected int mGapLength;

	/**
	 * Parallel arrays in which slot i of each describes one span and only the first mSpanCount
	 * slots are live. A raw bound equal to mGapStart lies before the gap, while one at mGapStart +
	 * mGapLength lies after it; both mean the same logical index.
	 */
	protected Object[] mSpans;
	protected int[] mSpanStarts;
	protected int[] mSpanEnds;
	protected int[] mSpanFlags;
	protected int mSpanCount;

	/**
	 * Replaced wholesale by setFilters; replace applies them in array order.
	 */
	private InputFilter[] mFilters = NO_FILTERS;

	private static final InputFilter[] NO_FILTERS = new InputFilter[0];

	/**
	 * The start's code is the flag bits under START_MASK shifted down by START_SHIFT, and the
	 * end's code is the bits under END_MASK. A POINT bound is kept after the gap so that text
	 * inserted at its index goes before it.
	 */
	private static final int POINT = 2;
	private static final int PARAGRAPH = 3;

	private static final int START_MASK = 0xF0;
	private static final int END_MASK = 0x0F;
	private static final int START_SHIFT = 4;

	/**
	 * An empty text whose whole array is gap.
	 */
	public EditableImpl() {
		this("", 0, 0);
	}

	/**
	 * Copies text[start, end) with its spans, cut to the range; NoCopySpans stay behind.
	 */
	public EditableImpl(CharSequence text, int start, int end) {
		// The copied chars fill [0, srclen) and the gap takes the rest of the array, so the gap
		// starts at the end of the text.
		int srclen = end - start;
		int len = ArrayUtils.idealCharArraySize(srclen + 1);
		mText = new char[len];
		mGapStart = srclen;
		mGapLength = len - srclen;
		TextUtils.getChars(text, start, end, mText, 0);

		mSpanCount = 0;
		int alloc = ArrayUtils.idealIntArraySize(0);
		mSpans = new Object[alloc];
		mSpanStarts = new int[alloc];
		mSpanEnds = new int[alloc];
		mSpanFlags = new int[alloc];

		if (text instanceof Spanned) {
			Spanned sp = (Spanned) text;
			Object[] spans = sp.getSpans(start, end, Object.class);
			for (int i = 0; i < spans.length; i++) {
				if (spans[i] instanceof NoCopySpan) {
					continue;
				}
				// Bounds are clamped to the copied range. For example, copying [5, 10) of a text
				// with a span over [3, 8) gives a span over [0, 3).
				int st = Math.min(Math.max(sp.getSpanStart(spans[i]) - start, 0), srclen);
				int en = Math.min(Math.max(sp.getSpanEnd(spans[i]) - start, 0), srclen);
				// send is false, so no SpanWatcher is told about spans copied in during
				// construction.
				setSpan(false, spans[i], st, en, sp.getSpanFlags(spans[i]));
			}
		}
	}

	/**
	 * Before the gap an index maps straight to the array, and from the gap on it maps to where +
	 * mGapLength. For example, with mGapStart 4 and mGapLength 10, charAt(4) reads mText[14].
	 */
	public char charAt(int where) {
		int len = length();
		if (where < 0 || where >= len) {
			throw new IndexOutOfBoundsException("charAt: " + where + " of " + len);
		}
		return where >= mGapStart ? mText[where + mGapLength] : mText[where];
	}

	public int length() {
		return mText.length - mGapLength;
	}

	/**
	 * Reallocates for a text of size chars while keeping the gap at mGapStart. The chars before
	 * the gap stay at the front, the chars after it go to the new array's tail, and the gap
	 * absorbs the whole size difference; delete also uses this to shrink. For example, growing a
	 * 16-char array with a gap at 4 of length 6 to 32 chars puts the 6 after-gap chars at [26, 32)
	 * and leaves a gap of 22.
	 */
	private void resizeFor(int size) {
		int newlen = ArrayUtils.idealCharArraySize(size + 1);
		char[] newtext = new char[newlen];
		int after = mText.length - (mGapStart + mGapLength);
		System.arraycopy(mText, 0, newtext, 0, mGapStart);
		System.arraycopy(mText, mText.length - after, newtext, newlen - after, after);
		for (int i = 0; i < mSpanCount; i++) {
			// Only bounds past mGapStart move with the tail; a bound equal to mGapStart stays
			// before the gap.
			if (mSpanStarts[i] > mGapStart)
				mSpanStarts[i] += newlen - mText.length;
			if (mSpanEnds[i] > mGapStart)
				mSpanEnds[i] += newlen - mText.length;
		}
		int oldlen = mText.length;
		mText = newtext;
		// The gap grows or shrinks by exactly the change in array size, keeping length()
		// unchanged.
		mGapLength += mText.length - oldlen;
	}

	/**
	 * Moves the gap to where; a span bound at where stays before the gap unless it is a POINT (or a
	 * PARAGRAPH at the end).
	 */
	private void moveGapTo(int where) {
		if (where == mGapStart)
			return;
		// atend is taken before the move; it lets a PARAGRAPH bound at the very end go after the
		// gap.
		boolean atend = (where == length());
		// When moving left, the chars [where, mGapStart) are copied to just before the after-gap
		// text. When moving right, the first overlap after-gap chars are copied down to mGapStart.
		// For example, "abcd___ef" with the gap moved to 2 becomes "ab___cdef".
		if (where < mGapStart) {
			int overlap = mGapStart - where;
			System.arraycopy(mText, where, mText, mGapStart + mGapLength - overlap, overlap);
		} else {
			int overlap = where - mGapStart;
			System.arraycopy(mText, where + mGapLength - overlap, mText, mGapStart, overlap);
		}
		// mGapStart is updated only after this loop, because movedBound decodes each raw bound
		// against the old gap position.
		for (int i = 0; i < mSpanCount; i++) {
			mSpanStarts[i] = movedBound(mSpanStarts[i], where, atend,
					(mSpanFlags[i] & START_MASK) >> START_SHIFT);
			mSpanEnds[i] = movedBound(mSpanEnds[i], where, atend, mSpanFlags[i] & END_MASK);
		}
		mGapStart = where;
	}

	/**
	 * Decodes pos against the old gap, then re-encodes it for a gap at where. For example, with a
	 * 5-char gap moving from 8 to 3, raw 13 decodes to 8 and becomes 13 again, while a MARK bound
	 * at 3 stays 3.
	 */
	private int movedBound(int pos, int where, boolean atend, int flag) {
		if (pos > mGapStart)
			pos -= mGapLength;
		if (pos > where) {
			pos += mGapLength;
		} else if (pos == where && (flag == POINT || (atend && flag == PARAGRAPH))) {
			pos += mGapLength;
		}
		return pos;
	}

	public EditableImpl insert(int where, CharSequence tb, int start, int end) {
		return replace(where, where, tb, start, end);
	}

	public EditableImpl insert(int where, CharSequence tb) {
		return replace(where, where, tb, 0, tb.length());
	}

	public EditableImpl delete(int start, int end) {
		EditableImpl ret = replace(start, end, "", 0, 0);
		// Shrinks the array once the gap exceeds twice the text length; for example, 2 chars left
		// with a gap of 30 triggers it.
		if (mGapLength > 2 * length())
			resizeFor(length());
		return ret;
	}

	/**
	 * Spans are not cleared here; change collapses them to 0 or drops the exclusive ones.
	 */
	public void clear() {
		replace(0, length(), "", 0, 0);
	}

	/**
	 * Walks from the last slot down and lowers mSpanCount before each notice. As a result, a
	 * SpanWatcher sees the span already gone, and sendSpanRemoved finds watchers only among the
	 * spans not yet removed.
	 */
	public void clearSpans() {
		for (int i = mSpanCount - 1; i >= 0; i--) {
			Object what = mSpans[i];
			int ostart = mSpanStarts[i];
			int oend = mSpanEnds[i];
			if (ostart > mGapStart)
				ostart -= mGapLength;
			if (oend > mGapStart)
				oend -= mGapLength;
			mSpanCount = i;
			mSpans[i] = null;
			sendSpanRemoved(what, ostart, oend);
		}
	}

	public EditableImpl append(CharSequence text) {
		int length = length();
		return replace(length, length, text, 0, text.length());
	}

	public EditableImpl append(CharSequence text, int start, int end) {
		int length = length();
		return replace(length, length, text, start, end);
	}

	public EditableImpl append(char text) {
		return append(String.valueOf(text));
	}

	/**
	 * Puts tb[tbstart, tbend) in place of [start, end) and fixes the spans; returns the number of
	 * chars inserted.
	 */
	private int change(boolean notify, int start, int end, CharSequence tb, int tbstart, int tbend) {
		// Throws before any watcher is called.
		checkRange("replace", start, end);
		int ret = tbend - tbstart;
		TextWatcher[] recipients = null;
		// beforeTextChanged goes to the TextWatcher spans touching [start, end) before anything
		// moves. The same array is reused for onTextChanged and afterTextChanged, so a watcher
		// added during these callbacks is not told this time.
		if (notify)
			recipients = sendTextWillChange(start, end - start, tbend - tbstart);

		// Paragraph spans whose bounds fall in the replaced text move to the next paragraph start.
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if ((mSpanFlags[i] & Spanned.SPAN_PARAGRAPH) == Spanned.SPAN_PARAGRAPH) {
				int st = mSpanStarts[i];
				if (st > mGapStart)
					st -= mGapLength;
				int en = mSpanEnds[i];
				if (en > mGapStart)
					en -= mGapLength;
				int ost = st;
				int oen = en;
				int clen = length();
				// A start strictly inside (start, end] is scanned forward to the index after the
				// next '\n' past end, or to the text length if there is none. For example,
				// replacing [1, 3) of "ab\ncd\nef" moves a paragraph start at 3 to 6. The
				// notifying setSpan overload reports this move before the text changes.
				if (st > start && st <= end) {
					for (st = end; st < clen; st++)
						if (st > end && charAt(st - 1) == '\n')
							break;
				}
				if (en > start && en <= end) {
					for (en = end; en < clen; en++)
						if (en > end && charAt(en - 1) == '\n')
							break;
				}
				if (st != ost || en != oen)
					setSpan(mSpans[i], st, en, mSpanFlags[i]);
			}
		}

		// With the gap at end, the replaced chars [start, end) sit just before it and are dropped
		// by widening the gap back to start.
		moveGapTo(end);
		// Grows when the new chars would not fit in the gap plus the replaced chars. For example,
		// a gap of 3 replacing 1 char with 4 chars meets 4 >= 3 + 1 and resizes for the new
		// length.
		if (tbend - tbstart >= mGapLength + (end - start))
			resizeFor(mText.length - mGapLength + tbend - tbstart - (end - start));
		// The gap shrinks by the net growth, which is negative for a deletion. For example,
		// deleting [2, 5) moves mGapStart from 5 to 2 and adds 3 to mGapLength.
		mGapStart += tbend - tbstart - (end - start);
		mGapLength -= tbend - tbstart - (end - start);
		TextUtils.getChars(tb, tbstart, tbend, mText, start);

		// Spans of the inserted text are clamped to [tbstart, tbend) and shifted to start without
		// any SpanWatcher notice. A span already attached here, where getSpanStart is not
		// negative, keeps its place.
		if (tb instanceof Spanned) {
			Spanned sp = (Spanned) tb;
			Object[] spans = sp.getSpans(tbstart, tbend, Object.class);
			for (int i = 0; i < spans.length; i++) {
				int st = Math.min(Math.max(sp.getSpanStart(spans[i]), tbstart), tbend);
				int en = Math.min(Math.max(sp.getSpanEnd(spans[i]), tbstart), tbend);
				if (getSpanStart(spans[i]) < 0)
					setSpan(false, spans[i], st - tbstart + start, en - tbstart + start,
							sp.getSpanFlags(spans[i]));
			}
		}

		// A pure insertion leaves the other spans where moveGapTo put them.
		if (!(tbend > tbstart && end - start == 0)) {
			// atend holds when the gap reaches the array's end, meaning the edit ended the text.
			// Each bound whose raw position lies from start up to the gap's end snaps to start, or
			// to just after the gap for a POINT bound or for a PARAGRAPH bound when atend.
			boolean atend = (mGapStart + mGapLength == mText.length);
			for (int i = mSpanCount - 1; i >= 0; i--) {
				if (mSpanStarts[i] >= start && mSpanStarts[i] < mGapStart + mGapLength) {
					int flag = (mSpanFlags[i] & START_MASK) >> START_SHIFT;
					if (flag == POINT || (flag == PARAGRAPH && atend))
						mSpanStarts[i] = mGapStart + mGapLength;
					else
						mSpanStarts[i] = start;
				}
				if (mSpanEnds[i] >= start && mSpanEnds[i] < mGapStart + mGapLength) {
					int flag = (mSpanFlags[i] & END_MASK);
					if (flag == POINT || (flag == PARAGRAPH && atend))
						mSpanEnds[i] = mGapStart + mGapLength;
					else
						mSpanEnds[i] = start;
				}
				// an exclusive span whose text is gone is dropped
				if (mSpanEnds[i] < mSpanStarts[i]) {
					// Removed through removeSpanAt, so no SpanWatcher hears of it.
					removeSpanAt(i);
				}
			}
		}

		if (notify) {
			sendTextChange(recipients, start, end - start, tbend - tbstart);
			sendTextHasChanged(recipients);
		}
		return ret;
	}

	public EditableImpl replace(int start, int end, CharSequence tb) {
		return replace(start, end, tb, 0, tb.length());
	}

	/**
	 * Each filter receives the previous filter's output as its source, with the range reset to
	 * that whole output; a null result keeps the current source. The no-op check comes after the
	 * filters, so an edit a filter turns empty skips change and its watchers.
	 */
	public EditableImpl replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
		for (int i = 0; i < mFilters.length; i++) {
			CharSequence repl = mFilters[i].filter(tb, tbstart, tbend, this, start, end);
			if (repl != null) {
				tb = repl;
				tbstart = 0;
				tbend = repl.length();
			}
		}
		if (end == start && tbstart == tbend) {
			return this;
		}
		change(true, start, end, tb, tbstart, tbend);
		return this;
	}

	public void setSpan(Object what, int start, int end, int flags) {
		setSpan(true, what, start, end, flags);
	}

	/**
	 * Sets or moves a span; with send, the SpanWatchers are told.
	 */
	public void setSpan(boolean send, Object what, int start, int end, int flags) {
		// nstart and nend keep the logical bounds for the notices, since start and end are turned
		// into raw positions below.
		int nstart = start;
		int nend = end;
		checkRange("setSpan", start, end);

		// A PARAGRAPH bound must be at 0, at the text end, or just after a '\n'. For example, in
		// "ab\ncd" the index 3 is allowed and 4 throws.
		if ((flags & START_MASK) == (PARAGRAPH << START_SHIFT)) {
			if (start != 0 && start != length() && charAt(start - 1) != '\n')
				throw new RuntimeException("PARAGRAPH span must start at paragraph boundary");
		}
		if ((flags & END_MASK) == PARAGRAPH) {
			if (end != 0 && end != length() && charAt(end - 1) != '\n')
				throw new RuntimeException("PARAGRAPH span must end at paragraph boundary");
		}

		// At the gap, a POINT bound, or a PARAGRAPH bound at the text end, is placed after the gap
		// so later insertions at that index land before it.
		if (start > mGapStart) {
			start += mGapLength;
		} else if (start == mGapStart) {
			int flag = (flags & START_MASK) >> START_SHIFT;
			if (flag == POINT || (flag == PARAGRAPH && start == length()))
				start += mGapLength;
		}
		if (end > mGapStart) {
			end += mGapLength;
		} else if (end == mGapStart) {
			int flag = (flags & END_MASK);
			if (flag == POINT || (flag == PARAGRAPH && end == length()))
				end += mGapLength;
		}

		// Identity (==) decides whether an object is already attached. If it is, it is updated in
		// its own slot, and onSpanChanged carries both the old and new logical bounds.
		for (int i = 0; i < mSpanCount; i++) {
			if (mSpans[i] == what) {
				int ostart = mSpanStarts[i];
				int oend = mSpanEnds[i];
				if (ostart > mGapStart)
					ostart -= mGapLength;
				if (oend > mGapStart)
					oend -= mGapLength;
				mSpanStarts[i] = start;
				mSpanEnds[i] = end;
				mSpanFlags[i] = flags;
				if (send)
					sendSpanChanged(what, ostart, oend, nstart, nend);
				return;
			}
		}

		// Grows once only one free slot would remain; the live slots are copied into arrays sized
		// by idealIntArraySize.
		if (mSpanCount + 1 >= mSpans.length) {
			int newsize = ArrayUtils.idealIntArraySize(mSpanCount + 1);
			Object[] newspans = new Object[newsize];
			int[] newspanstarts = new int[newsize];
			int[] newspanends = new int[newsize];
			int[] newspanflags = new int[newsize];
			System.arraycopy(mSpans, 0, newspans, 0, mSpanCount);
			System.arraycopy(mSpanStarts, 0, newspanstarts, 0, mSpanCount);
			System.arraycopy(mSpanEnds, 0, newspanends, 0, mSpanCount);
			System.arraycopy(mSpanFlags, 0, newspanflags, 0, mSpanCount);
			mSpans = newspans;
			mSpanStarts = newspanstarts;
			mSpanEnds = newspanends;
			mSpanFlags = newspanflags;
		}
		mSpans[mSpanCount] = what;
		mSpanStarts[mSpanCount] = start;
		mSpanEnds[mSpanCount] = end;
		mSpanFlags[mSpanCount] = flags;
		mSpanCount++;

		if (send)
			sendSpanAdded(what, nstart, nend);
	}

	/**
	 * Objects that are not attached are ignored. The slot is removed before onSpanRemoved, so
	 * watchers see the span gone, reported with its logical bounds.
	 */
	public void removeSpan(Object what) {
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if (mSpans[i] == what) {
				int ostart = mSpanStarts[i];
				int oend = mSpanEnds[i];
				if (ostart > mGapStart)
					ostart -= mGapLength;
				if (oend > mGapStart)
					oend -= mGapLength;
				removeSpanAt(i);
				sendSpanRemoved(what, ostart, oend);
				return;
			}
		}
	}

	/**
	 * Shifts the later slots down one to keep the live slots contiguous, and clears the freed last
	 * slot.
	 */
	private void removeSpanAt(int i) {
		int c = mSpanCount - (i + 1);
		System.arraycopy(mSpans, i + 1, mSpans, i, c);
		System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i, c);
		System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i, c);
		System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i, c);
		mSpanCount--;
		mSpans[mSpanCount] = null;
	}

	/**
	 * Returns -1 when the object is not attached, which change relies on to skip spans already
	 * present.
	 */
	public int getSpanStart(Object what) {
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if (mSpans[i] == what) {
				int where = mSpanStarts[i];
				return where > mGapStart ? where - mGapLength : where;
			}
		}
		return -1;
	}

	public int getSpanEnd(Object what) {
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if (mSpans[i] == what) {
				int where = mSpanEnds[i];
				return where > mGapStart ? where - mGapLength : where;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 when the object is not attached.
	 */
	public int getSpanFlags(Object what) {
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if (mSpans[i] == what) {
				return mSpanFlags[i];
			}
		}
		return 0;
	}

	/**
	 * The spans of the kind that touch [queryStart, queryEnd); a span only touching an end of a
	 * non-empty range is left out unless it is empty itself.
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
		if (kind == null) {
			kind = (Class<T>) Object.class;
		}
		// Sized for every span, then trimmed only if fewer matched.
		T[] found = (T[]) Array.newInstance(kind, mSpanCount);
		int count = 0;
		for (int i = 0; i < mSpanCount; i++) {
			int spanStart = mSpanStarts[i];
			int spanEnd = mSpanEnds[i];
			if (spanStart > mGapStart)
				spanStart -= mGapLength;
			if (spanEnd > mGapStart)
				spanEnd -= mGapLength;
			// For example, with query [2, 5), a span [5, 8) is left out and an empty span at 5 is
			// kept; for an empty query at 5, both are kept.
			if (spanStart > queryEnd || spanEnd < queryStart)
				continue;
			if (spanStart != spanEnd && queryStart != queryEnd
					&& (spanStart == queryEnd || spanEnd == queryStart))
				continue;
			if (!kind.isInstance(mSpans[i]))
				continue;
			found[count++] = (T) mSpans[i];
		}
		if (count == found.length) {
			return found;
		}
		T[] ret = (T[]) Array.newInstance(kind, count);
		System.arraycopy(found, 0, ret, 0, count);
		return ret;
	}

	@SuppressWarnings("rawtypes")
	public int nextSpanTransition(int start, int limit, Class kind) {
		if (kind == null) {
			kind = Object.class;
		}
		for (int i = 0; i < mSpanCount; i++) {
			int st = mSpanStarts[i];
			int en = mSpanEnds[i];
			if (st > mGapStart)
				st -= mGapLength;
			if (en > mGapStart)
				en -= mGapLength;
			if (st > start && st < limit && kind.isInstance(mSpans[i]))
				limit = st;
			if (en > start && en < limit && kind.isInstance(mSpans[i]))
				limit = en;
		}
		return limit;
	}

	/**
	 * A separate copy, so later edits to either one do not change the other's text.
	 */
	public CharSequence subSequence(int start, int end) {
		return new EditableImpl(this, start, end);
	}

	/**
	 * A range wholly before or after the gap is one arraycopy, and one that straddles the gap is
	 * split at mGapStart. For example, with a gap at 4 of length 6, getChars(2, 7) copies mText[2,
	 * 4) and then mText[10, 13).
	 */
	public void getChars(int start, int end, char[] dest, int destoff) {
		checkRange("getChars", start, end);
		if (end <= mGapStart) {
			System.arraycopy(mText, start, dest, destoff, end - start);
		} else if (start >= mGapStart) {
			System.arraycopy(mText, start + mGapLength, dest, destoff, end - start);
		} else {
			System.arraycopy(mText, start, dest, destoff, mGapStart - start);
			System.arraycopy(mText, mGapStart + mGapLength, dest, destoff + (mGapStart - start),
					end - mGapStart);
		}
	}

	@Override
	public String toString() {
		int len = length();
		char[] buf = new char[len];
		getChars(0, len, buf, 0);
		return new String(buf);
	}

	/**
	 * For an insertion the query range is empty, so watchers merely touching start are included.
	 */
	private TextWatcher[] sendTextWillChange(int start, int before, int after) {
		TextWatcher[] recip = getSpans(start, start + before, TextWatcher.class);
		for (int i = 0; i < recip.length; i++) {
			recip[i].beforeTextChanged(this, start, before, after);
		}
		return recip;
	}

	private void sendTextChange(TextWatcher[] recip, int start, int before, int after) {
		for (int i = 0; i < recip.length; i++) {
			recip[i].onTextChanged(this, start, before, after);
		}
	}

	protected void sendTextHasChanged(TextWatcher[] recip) {
		for (int i = 0; i < recip.length; i++) {
			recip[i].afterTextChanged(this);
		}
	}

	/**
	 * Found by the getSpans rules over the new span's range; a SpanWatcher attached this way is
	 * also told of its own addition.
	 */
	private void sendSpanAdded(Object what, int start, int end) {
		SpanWatcher[] recip = getSpans(start, end, SpanWatcher.class);
		for (int i = 0; i < recip.length; i++) {
			recip[i].onSpanAdded(this, what, start, end);
		}
	}

	protected void sendSpanRemoved(Object what, int start, int end) {
		SpanWatcher[] recip = getSpans(start, end, SpanWatcher.class);
		for (int i = 0; i < recip.length; i++) {
			recip[i].onSpanRemoved(this, what, start, end);
		}
	}

	/**
	 * The query covers the union of the old and new ranges, so watchers near either one are told.
	 */
	private void sendSpanChanged(Object what, int s, int e, int st, int en) {
		SpanWatcher[] recip = getSpans(Math.min(s, st), Math.max(e, en), SpanWatcher.class);
		for (int i = 0; i < recip.length; i++) {
			recip[i].onSpanChanged(this, what, s, e, st, en);
		}
	}

	/**
	 * end equal to length() is allowed; a reversed range or any bound outside [0, length()]
	 * throws.
	 */
	private void checkRange(String operation, int start, int end) {
		int len = length();
		if (end < start || start < 0 || end > len) {
			throw new IndexOutOfBoundsException(operation + " " + start + " ... " + end
					+ " of length " + len);
		}
	}

	/**
	 * An empty array turns filtering off. The array is stored as given, and getFilters returns
	 * that same array.
	 */
	public void setFilters(InputFilter[] filters) {
		if (filters == null) {
			throw new IllegalArgumentException();
		}
		mFilters = filters;
	}

	public InputFilter[] getFilters() {
		return mFilters;
	}
}
