/*
 * Keeps one paragraph of an ink note as a gap-buffer editable text in which handwritten words are
 * WordSpans and text styles are ISpan objects, and keeps the stroke attributes of the word spans
 * in step with the style spans. Every span passes through setSpan: setSpecialSpan first pushes a
 * style span's colour, weight, slant, underline or size into the WordSpans it covers, or links
 * image, alignment and indent spans to this paragraph; the span is then stored, and formatSpan
 * merges or trims the other spans of the same class that overlap it. replace prepares an incoming
 * ParagraphEditable before handing the edit to the superclass. The baseline shift is applied
 * through one whole-text span that reads the shift value each time it measures or draws.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Layout.Alignment;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateLayout;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.util.ArrayUtils;
import com.elnovex.util.EditableImpl;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsImageSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsParaAlignSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsParaIndentSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeAbsoluteSizeSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeBoldSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeColorSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeItalicSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeUnderlineSpan;

import java.util.ArrayList;
import java.util.List;

public class ParagraphEditable extends EditableImpl implements Peditable {

    /**
     * Only the value 1 is tested, in setSpecialSpan, where it makes each newly set WordSpan take
     * the stored input baselines and stroke width; the copy constructor copies it.
     */
    private int mMode = 0;
    /**
     * The two input baselines and the line height change together through setInputAttribute; the
     * line height is compared and copied here but not otherwise read.
     */
    private float mInputTopBaseline = 0;
    private float mInputBottomBaseline = 0;
    private float mLineHight = 0;
    /**
     * Pushed into WordSpans by setStrokeWidth, setInputAttribute, mode-1 setSpan and addWords.
     */
    private float mStrokeWidth = 3; //默认笔宽的宽度
    /**
     * Added to the paint's baselineShift by LINE_BASE_SHIFT_SPAN; zero makes
     * updateLinebaseShiftSpan remove that span.
     */
    private float mLinebaseShift = 0;

    /**
     * Called after every text change; null means no one is told.
     */
    private ContentListener listener = null;

    public ParagraphEditable() {
        this("");
    }

    public ParagraphEditable(CharSequence source) {
        // A null source is treated as an empty string with the range 0..0.
        this(source == null ? "" : source, 0, source == null ? 0 : source.length());
    }

    public ParagraphEditable(CharSequence source, int start, int end) {
        int srclen = end - start;
        // The buffer is sized for one more char than the text, so a gap always follows the copied
        // chars; for 5 chars the text fills 0..5 and the gap starts at 5.
        int len = ArrayUtils.idealCharArraySize(srclen + 1);
        mText = new char[len];
        mGapStart = srclen;
        mGapLength = len - srclen;
        TextUtils.getChars(source, start, end, mText, 0);
        mSpanCount = 0;
        int alloc = ArrayUtils.idealIntArraySize(0);
        mSpans = new Object[alloc];
        mSpanStarts = new int[alloc];
        mSpanEnds = new int[alloc];
        mSpanFlags = new int[alloc];

        if (source instanceof Spanned) {
            Spanned sp = (Spanned) source;
            Object[] spans = sp.getSpans(start, end, Object.class);

            // Copying from another ParagraphEditable also carries its mode, shift and input
            // attributes, which is how subSequence keeps them.
            if (source instanceof ParagraphEditable) {
                ParagraphEditable p = (ParagraphEditable) source;
                mMode = p.mMode;
                mLinebaseShift = p.mLinebaseShift;
                mInputTopBaseline = p.mInputTopBaseline;
                mInputBottomBaseline = p.mInputBottomBaseline;
                mLineHight = p.mLineHight;
                mStrokeWidth = p.mStrokeWidth;
            }

            for (int i = 0; i < spans.length; i++) {
                int flags = sp.getSpanFlags(spans[i]);

                // NoCopySpan is skipped, which includes the source's LinebaseShiftSpan; this copy
                // gets its own through updateLinebaseShiftSpan below.
                if (spans[i] instanceof NoCopySpan) {
                    continue;
                }

                // Offsets are rebased to the copied range and clamped to 0..end-start; copying
                // 3..8 turns a span at 1..5 into -2..2, then 0..2.
                int st = sp.getSpanStart(spans[i]) - start;
                int en = sp.getSpanEnd(spans[i]) - start;

                if (st < 0)
                    st = 0;
                if (st > end - start)
                    st = end - start;

                if (en < 0)
                    en = 0;
                if (en > end - start)
                    en = end - start;

                // A WordSpan is copied into a new object built from the original, and dropped if
                // clamping left it empty; other spans are kept even when empty.
                if (spans[i] instanceof WordSpan) {
                    if (st < en) {
                        WordSpan ws = new WordSpan((WordSpan)spans[i]);
                        // This goes through the overriding setSpan, so each copied span also runs
                        // setSpecialSpan and formatSpan.
                        setSpan(false, ws, st, en, flags);
                    }
                } else {
                    setSpan(false, spans[i], st, en, flags);
                }
            } // end setSpans
            updateLinebaseShiftSpan();
        }
    }

    public void setLinebaseShift(float linebaseShift) {
        // Exact comparison; only a real change re-spans the text and notifies watchers.
        if (mLinebaseShift != linebaseShift) {
            mLinebaseShift = linebaseShift;
            updateLinebaseShiftSpan();
        }
    }

    public void setInputAttribute(float topBaseline, float bottomBaseline,
            float lineHeight, float strokeWidth) {
        // Values within 0.1 count as equal, so 20.0 against 20.05 changes nothing; any larger
        // difference replaces all four values and refreshes every WordSpan.
        if (!Helper.equals(mInputTopBaseline, topBaseline, 0.1f)
            || !Helper.equals(mInputBottomBaseline, bottomBaseline, 0.1f)
            || !Helper.equals(mLineHight, lineHeight, 0.1f)
            || !Helper.equals(mStrokeWidth, strokeWidth, 0.1f)) {
            mInputTopBaseline = topBaseline;
            mInputBottomBaseline = bottomBaseline;
            mLineHight = lineHeight;
            mStrokeWidth = strokeWidth;
            WordSpan[] spans = getSpans(0, length(), WordSpan.class);
            if (spans != null) {
                for (int i = 0; i < spans.length; i++) {
                    updateWordSpan(spans[i]);
                }
            }
        }
    }

    /**
     * Shared by setInputAttribute and the mode-1 branch of setSpecialSpan, so both apply the same
     * baselines and width.
     */
    private void updateWordSpan(WordSpan ws) {
        ws.setLineParam(mInputTopBaseline, mInputBottomBaseline);
        ws.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Returns a ParagraphEditable copy, so spans, mode and input attributes come along.
     */
    public CharSequence subSequence(int start, int end) {
        return new ParagraphEditable(this, start, end);
    }

    public ParagraphEditable replace(int st, int en, CharSequence source, int start, int end) {
        // Taken before the edit so an initially empty paragraph can be detected afterwards.
        int originLen = length();
        // 1，转入进来的LINE_BASE_SHIFT_SPAN本身不能移入
        if (source instanceof ParagraphEditable) {
            ParagraphEditable pet = (ParagraphEditable) source;
            // This edits the source object itself, not a copy.
            pet.removeSpan(pet.LINE_BASE_SHIFT_SPAN);
        }

        // 2，在超级父类replace方法调用之前，将WordSpan有的，其它ImageSpan之外的ISpan移走
        if (source instanceof ParagraphEditable) {
            // resetSpan swaps each non-word ISpan in the source for a clone at the same range, so
            // the spans brought in are new objects; image clones are rebound to this paragraph.
            List<ISpan> resetSpanList = ((ParagraphEditable) source).resetSpan();
            for (ISpan spanItem : resetSpanList) {
                if (spanItem instanceof AbsImageSpan) {
                    ((AbsImageSpan) spanItem).setEditable(this);
                }
            }

            // Tests this paragraph's length: when it already has text, the source's align spans
            // that touch offset 0 are removed so only this paragraph's own alignment spans apply.
            if (length() > 0) {
                // 3, remove source's align span
                AbsParaAlignSpan[] spans = ((ParagraphEditable) source).getSpans(0, 0,
                        AbsParaAlignSpan.class);
                for (AbsParaAlignSpan paraAlignSpan : spans) {
                    ((ParagraphEditable) source).removeSpan(paraAlignSpan);
                }
            }

        } else if (source instanceof Spannable) {
            Object[] spans = ((Spannable) source).getSpans(0, end, Object.class);
            for (Object spanItem : spans) {
                if (!(spanItem instanceof WordSpan)) {
                    removeSpan(spanItem);
                }
            }
        }

        super.replace(st, en, source, start, end);

        // 此用于新建一个空的ParagraphEditable的情况
        if (st == 0 || originLen == 0) {
            updateLinebaseShiftSpan();
        }
        return this;
    }

    public void setSpan(boolean send, Object what, int st, int en, int flags) {
        // Runs before the span is stored so WordSpans in st..en take its attributes; formatSpan
        // runs after because it ignores spans not yet held in mSpans.
        setSpecialSpan(what, st, en);
        super.setSpan(send, what, st, en, flags);

        if (what instanceof ISpan) {
            formatSpan((ISpan) what);
        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Concatenates the words' penText, inserts it at wordsOffset and, when autoAddStorkes is set,
     * covers each word that has pen content with a WordSpan over its own slice; returns the
     * inserted length, or 0 for a null or empty list. Words "ab" and "c" at offset 4 insert "abc"
     * at 4..7 and get spans 4..6 and 6..7.
     */
    public int addWords(int wordsOffset, List<Word> words, boolean autoAddStorkes) {
        int len = 0;
        if (words != null && words.size() > 0) {
            String str = toString(words);
            if (str != null) {
                this.insert(wordsOffset, str);
                if (autoAddStorkes) {
                    int wOffset = wordsOffset;
                    for (Word word : words) {
                        String wtext = word.penText;
                        int wlen = wtext.length();
                        if (word.penContent != null) { // 有Word
                            // The word's strokes are merged into one StrokeNode that the new
                            // WordSpan draws.
                            StrokeNode stk = (StrokeNode)InkFactory.mergerStorkes(word.penContent);
                            WordSpan ws = new WordSpan(stk);
                            // set font, default bold, default italic, default fontsize
                            if (this.length() >= wOffset + 1) {

                                // set stroke color
                                EStrokeColorSpan[] scs = getSpans(wOffset, wOffset + wlen, EStrokeColorSpan.class);
                                if (scs != null && scs.length > 0) {
                                    ws.setStrokeColor(scs[scs.length-1].getStrokeColor());
                                }
                                // set stroke width
                                ws.setStrokeWidth(mStrokeWidth);
                                // set stroke size
                                EStrokeAbsoluteSizeSpan[] fonts = getSpans(wOffset, wOffset + wlen, EStrokeAbsoluteSizeSpan.class);
                                if (fonts != null && fonts.length > 0) {
                                    ws.setStrokeSize(fonts[fonts.length-1].getSize());
                                }
                                // set stroke bold
                                EStrokeBoldSpan[] boldSpans = getSpans(wOffset, wOffset + wlen, EStrokeBoldSpan.class);
                                if (boldSpans != null && boldSpans.length > 0) {
                                    ws.setBold(boldSpans[boldSpans.length-1].isBold());
                                }
                                // set stroke italic
                                EStrokeItalicSpan[] italicSpans = getSpans(wOffset, wOffset + wlen, EStrokeItalicSpan.class);
                                if (italicSpans != null && italicSpans.length > 0) {
                                    ws.setItalic(italicSpans[italicSpans.length-1].isItalic());
                                }
                                // set stroke underline
                                EStrokeUnderlineSpan[] underlineSpans = getSpans(wOffset, wOffset + wlen, EStrokeUnderlineSpan.class);
                                if (underlineSpans != null && underlineSpans.length > 0) {
                                    ws.setUnderline(underlineSpans[underlineSpans.length-1].isUnderline());
                                }
                            }
                            // Exclusive at both ends so text typed next to the word is not pulled
                            // into its span; the call goes through the overriding setSpan.
                            setSpan(false, ws, wOffset, wOffset + wlen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Advances even for words without pen content, so later spans stay lined
                        // up with the inserted string.
                        wOffset += wlen;
                    }
                }
                len = str.length();
            }
        }
        return len;
    }

    @Override
    protected void sendTextHasChanged(TextWatcher[] recip) {
        // Text watchers are told first, then the content listener.
        super.sendTextHasChanged(recip);
        if (listener != null) {
            listener.onTextModified();
        }
    }
    /*
     * 注意：该方法会复制全部Span，不建议大量使用该方法
     */
    public Object[] getAllSpans() {
        // Copies only the live entries, not the spare capacity of mSpans.
        Object[] result = new Object[mSpanCount];
        System.arraycopy(mSpans, 0, result, 0, mSpanCount);
        return result;
    }

    /**
     * Stored positions after the gap are in buffer terms, so the gap length is subtracted; with
     * the gap at 5 and 10 long, a stored 17 becomes 7.
     */
    public int[] getAllSpansStarts() {
        int[] starts = new int[mSpanCount];
        for (int i = 0; i < mSpanCount; i++) {
            starts[i] = mSpanStarts[i];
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
            if (ends[i] > mGapStart) {
                ends[i] -= mGapLength;
            }
        }
        return ends;
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        WordSpan[] wordSpans = getSpans(0, length(), WordSpan.class);
        for (WordSpan wordSpan : wordSpans) {
            wordSpan.setStrokeWidth(mStrokeWidth);
        }
    }

    /**
     * One instance per paragraph; as a NoCopySpan it is not carried into copies made by the
     * constructor.
     */
    private final Object LINE_BASE_SHIFT_SPAN = new LinebaseShiftSpan();
    class LinebaseShiftSpan extends MetricAffectingSpan implements NoCopySpan {

        @Override
        public void updateMeasureState(TextPaint p) {
            // Reads the field on every measure, so a new shift takes effect on the next layout
            // without building a new span.
            p.baselineShift += mLinebaseShift;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += mLinebaseShift;
        }
    }

    /**
     * A marker implementing UpdateLayout, sent as the removed span after a bulk removal so
     * watchers redo the layout once.
     */
    public static final Object UPDATE_SPAN = new UpdateLayout() {
    };

    private void updateLinebaseShiftSpan() {
        if (mLinebaseShift == 0) {
            removeSpan(LINE_BASE_SHIFT_SPAN);
            return;
        }

        if (length() == 0) {
            return;
        }
        // 重新设置该Span的范围，并通知布局更新
        setSpan(true, LINE_BASE_SHIFT_SPAN, 0, length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private void setTextMode() {
        // Drops every WordSpan, leaving the paragraph as plain styled text.
        clearSpans(WordSpan.class);
    }

    @SuppressWarnings("rawtypes")
    private void clearSpans(Class kind) {
        boolean found = false;
        int start = -1;
        int oldSpanCount = mSpanCount;
        int i = 0;
        for (i = 0; i < oldSpanCount; i++) {
            if (kind.isInstance(mSpans[i])) {
                found = true;
                start = i;
                mSpans[i] = null;
                break;
            }
        }
        if (!found) {
            return;
        }

        int backwIndex = start;
        // for the remaining ones, we need to fill the gaps
        for (i = start + 1; i < oldSpanCount; i++) {
            if (!kind.isInstance(mSpans[i])) {
                mSpans[backwIndex] = mSpans[i];
                mSpanStarts[backwIndex] = mSpanStarts[i];
                mSpanEnds[backwIndex] = mSpanEnds[i];
                mSpanFlags[backwIndex] = mSpanFlags[i];
                backwIndex++;
            }
        }
        for (i = backwIndex; i < oldSpanCount; i++) {
            mSpans[i] = null;
            mSpanCount--;
        }
        sendSpanRemoved(UPDATE_SPAN, 0, length());
    }

    private String toString(List<Word> wordList) {
        // Returns null for a null or empty list, so addWords inserts nothing; null entries are
        // skipped.
        StringBuffer strBuffer = new StringBuffer();
        if (wordList != null && wordList.size() > 0) {
            for (Word item : wordList) {
                if (item == null)
                    continue;
                strBuffer.append(item.penText);
            }
            return strBuffer.toString();
        }
        return null;
    }

    @Override
    public void setContentListener(ContentListener ls) {
        this.listener = ls;
    }

    private boolean isContainsSpan(Object what) {
        boolean islContain = false;
        // Identity scan over the whole array, including cleared slots past mSpanCount.
        for (Object itemSpan : mSpans) {
            if (itemSpan == what) {
                islContain = true;
            }
        }
        return islContain;
    }

    private List<ISpan> resetSpan() {
        // Each non-word ISpan with a non-empty range is replaced by a clone at the same range and
        // flags; empty ones are only removed. The clones are returned so replace can rebind image
        // spans.
        List<ISpan> spanList = new ArrayList<ISpan>(mSpans.length);
        Object[] spans = getAllSpans();
        for (Object item : spans) {
            if (!(item instanceof WordSpan) && (item instanceof ISpan)) {
                int spanStart = getSpanStart(item);
                int spanEnd = getSpanEnd(item);
                int spanFlag = getSpanFlags(item);
                if (spanStart != spanEnd) { // resetSpan在item不为空的时候才重新设置
                    ISpan cloneSpan = ((ISpan) item).cloneSpan();
                    setSpan(cloneSpan, spanStart, spanEnd, spanFlag);
                    spanList.add(cloneSpan);
                }
                removeSpan(item);
            }
        }
        return spanList;
    }

    // 对SpanList中的item有需要格式化的需求
    private void formatSpan(ISpan span) {
        //1，只Format非空Span且已乘数Item
        if (span == null) {
            return;
        }
        if (!isContainsSpan(span)) {
            return;
        }

        int spanStart = getSpanStart(span);
        int spanEnd = getSpanEnd(span);
        int spanFlag = getSpanFlags(span);

        // Other spans of the same class over the new span's range are merged into it or cut back
        // so the new span alone covers its range. A red span at 0..10 under a new blue span at
        // 3..6 leaves red at 0..3 and a red clone at 6..10.
        ISpan[] items = getSpans(spanStart, spanEnd, span.getClass());
        for (ISpan checkingSpan : items) {
            int checkingSpanStart = getSpanStart(checkingSpan);
            int checkingSpanEnd = getSpanEnd(checkingSpan);
            // A negative position means an earlier step in this loop already removed the span.
            if (checkingSpanStart < 0 || checkingSpanEnd < 0) { // 该Span已不在文本中
                continue;
            }
            if (checkingSpan.equals(span)) { //将新的ISpan设置的部分与item相似的地方合并
                // equals may match a different object of equal value, so identity skips the new
                // span itself; an equal one is removed and its range merged into the new span's.
                if (checkingSpan == span) {
                    continue;
                }
                removeSpan(checkingSpan);
                setSpan(span,
                        Math.min(spanStart, checkingSpanStart),
                        Math.max(spanEnd, checkingSpanEnd),
                        spanFlag);
                continue;
            }

            boolean isCheckingSpanStartBigger = checkingSpanStart > spanStart;
            boolean isCheckingSpanEndBigger = checkingSpanEnd > spanEnd;

            // Starts after and ends at or before the new range, so it lies inside it; with new
            // 3..8, an old 5..7 is removed.
            if (isCheckingSpanStartBigger && !isCheckingSpanEndBigger) { //一，Item位于新的项之中，直接移除该Item
                removeSpan(checkingSpan);
            } else if (!isCheckingSpanStartBigger && !isCheckingSpanEndBigger) { //二，Item在新的项之前,依据不同的位置进行判定
                // Same start means fully covered; otherwise it is cut to end where the new span
                // begins, so old 1..6 under new 3..8 becomes 1..3.
                if (spanStart == checkingSpanStart) {
                    removeSpan(checkingSpan);
                } else {
                    setSpan(checkingSpan, checkingSpanStart, spanStart, getSpanFlags(checkingSpan));
                }
            } else if (isCheckingSpanStartBigger && isCheckingSpanEndBigger) {
                // Starts inside and runs past the end; old 5..10 under new 3..8 becomes 8..10.
                setSpan(checkingSpan, spanEnd, checkingSpanEnd, getSpanFlags(checkingSpan));
            } else { //四，新的ISpan位于Item之中，将该Item拆分为前后两部分
                if (checkingSpanStart != spanStart) {
                    setSpan(checkingSpan, checkingSpanStart, spanStart, getSpanFlags(checkingSpan));
                } else {
                    removeSpan(checkingSpan);
                }
                // One span object holds one range, so the trailing part needs a clone.
                setSpan(checkingSpan.cloneSpan(), spanEnd, checkingSpanEnd, getSpanFlags(checkingSpan));
            }
        }
    }

    private void setSpecialSpan(Object what, int st, int en) {
        if (what instanceof WordSpan) {
            // Only mode 1 aligns new word spans with the stored input attributes.
            if (mMode == 1) {
                WordSpan ws = (WordSpan) what;
                updateWordSpan(ws);
            }
        } else if (what instanceof EStrokeColorSpan) {
            int color = ((EStrokeColorSpan) what).getStrokeColor();
            WordSpan[] wordSpans = getSpans(st, en, WordSpan.class);
            if (wordSpans != null) {
                for (WordSpan wwspan : wordSpans) {
                    wwspan.setStrokeColor(color);
                }
            }
        } else if (what instanceof EStrokeBoldSpan) {
            boolean isBold = ((EStrokeBoldSpan) what).isBold();
            WordSpan[] wordSpans = getSpans(st, en, WordSpan.class);
            if (wordSpans != null) {
                for (WordSpan wwspan : wordSpans) {
                    wwspan.setBold(isBold);
                }
            }
        } else if (what instanceof EStrokeItalicSpan) {

            boolean isItalic = ((EStrokeItalicSpan) what).isItalic();

            WordSpan[] wordSpans = getSpans(st, en, WordSpan.class);
            if (wordSpans != null) {
                for (WordSpan wwspan : wordSpans) {
                    wwspan.setItalic(isItalic);
                }
            }
        } else if (what instanceof EStrokeUnderlineSpan) {
            boolean isUnderLine = ((EStrokeUnderlineSpan) what).isUnderline();

            WordSpan[] wordSpans = getSpans(st, en, WordSpan.class);
            if (wordSpans != null) {
                for (WordSpan wwspan : wordSpans) {
                    wwspan.setUnderline(isUnderLine);
                }
            }
        } else if (what instanceof EStrokeAbsoluteSizeSpan) {
            int size = ((EStrokeAbsoluteSizeSpan) what).getSize();
            WordSpan[] wordSpans = getSpans(st, en, WordSpan.class);
            if (wordSpans != null) {
                for (WordSpan wwspan : wordSpans) {
                    wwspan.setStrokeSize(size);
                }
            }
        } else if (what instanceof AbsImageSpan) {
            AbsImageSpan absImageSpan = (AbsImageSpan) what;
            absImageSpan.setEditable(this);
        } else if (what instanceof AbsParaAlignSpan) {
            AbsParaAlignSpan absParaAlignSpan = (AbsParaAlignSpan) what;

            // An alignment span enables indent spans across the whole paragraph only for
            // ALIGN_NORMAL.
            boolean isParaIndentEnable = (absParaAlignSpan.getAlignment() == Alignment.ALIGN_NORMAL);
            AbsParaIndentSpan[] paraIndentSpans = getSpans(0, length(), AbsParaIndentSpan.class);
            for (AbsParaIndentSpan absParaIndentSpan : paraIndentSpans) {
                absParaIndentSpan.setEnable(isParaIndentEnable);
            }
        } else if (what instanceof AbsParaIndentSpan && ((AbsParaIndentSpan)what).isIndentFirstLine()) {
            // A first-line indent takes its enabled state from the first alignment span; with none
            // it is enabled.
            AbsParaAlignSpan[] aligmentSpans = getSpans(0, length(), AbsParaAlignSpan.class);
            // 该段落没有设置对齐，依据超级段落TextView默认的对齐方式
            if (aligmentSpans.length > 0 && aligmentSpans[0] != null) {
                Alignment alignment = aligmentSpans[0].getAlignment();
                if (alignment != Alignment.ALIGN_NORMAL) {
                    ((AbsParaIndentSpan) what).setEnable(false);
                } else {
                    ((AbsParaIndentSpan) what).setEnable(true);
                }
            } else {
                ((AbsParaIndentSpan) what).setEnable(true);
            }
        }
    }
}
