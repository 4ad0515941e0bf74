/*
 * Holds one paragraph as two matched editables, a text side (mode 0) and a stroke side (mode 1),
 * which the parent ParagraphsNode lays out into two Layouts. mMode chooses what is drawn, measured
 * and handed out: text only, stroke only, or stroke with the text below it. setWords, addWords and
 * deleteWord apply the same change at the same offsets to both editables so their positions stay
 * aligned. measureLayout rebuilds both layouts through the parent, and updateBound then refreshes
 * the cached heights and primitive bounds. A relayout can be deferred with setRelayout and runs on
 * the next paint or getLayout call. Stroke drawing uses a bitmap from ParagraphsCache when one
 * exists, and invalidate removes that entry.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;

import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.List;

public class ParagraphNode extends GraphicsNode implements Paragraph, Peditable.ContentListener {
	private static final String TAG="ParagraphNode";
	/**
	 * This bit is ORed into the inherited dirty flags each time the geometry cache is invalidated.
	 */
	private static final int DIRTY_LAYOUT        = 0x02;
	
	private Layout   mTextLayout;
	private Layout   mStrokeLayout;
	private Peditable mTextEditable;
	private Peditable mStrokeEditable;
	/**
	 * Heights are copied from the layouts by updateBound, and getHeight reads these cached values
	 * instead of the layouts.
	 */
	private int mTextLayoutHeight;
	private int mStrokeLayoutHeight;
	// 0 = text only, 1 = stroke only, 2 = stroke followed by text
	private int mMode = 1;
	/**
	 * One rect is reused across updateBound calls, and getPrimitiveBounds returns this same
	 * instance, so callers see later updates.
	 */
	private RectF       mPrimitiveBound = new RectF();
	/**
	 * Vertical position assigned by the owner through setOffset; isFocusStroke measures the stroke
	 * area down from it.
	 */
	private float       mLayoutOffset;
	
	private final static int DIRTY_MASK = DIRTY_LAYOUT;
	
	/**
	 * Deferred relayout request, set through setRelayout and consumed by checkRelayout before
	 * painting or returning layouts.
	 */
	private boolean needRelayout= false; 
	
	
	public void setRelayout(boolean relayout) {
		this.needRelayout = relayout;
	}
	
	/**
	 * Clears the flag after measuring, so a single setRelayout(true) rebuilds the layouts once and
	 * later paints reuse them.
	 */
	private void checkRelayout() {
		if ( needRelayout ) {
			this.measureLayout();
			needRelayout = false;
		}
	}
	
    private Paint mPaint = new Paint();
	
	public ParagraphNode(){	
	}

	/**
	 * The given editable becomes the text side, and the factory derives a stroke-mode editable
	 * from it; a null argument leaves the node unchanged.
	 */
	public void setEditable(Peditable editable){
		if (editable == null){
			return;
		}
		editable.setMode(0);
		Peditable strokeEditable = Peditable.Factory.newInstance(editable);
		strokeEditable.setMode(1);
		setEditable(editable, strokeEditable);
	}
	
	/**
	 * WordSpans are stripped from the text editable before it is adopted. measureLayout then needs
	 * a ParagraphsNode parent, otherwise both layouts end up null.
	 */
	public void setEditable(Peditable textEditable, Peditable strokeEditable) {
		if (textEditable != null) {
			for (WordSpan wordSpan : textEditable.getSpans(0, textEditable.length(), WordSpan.class)) {
				textEditable.removeSpan(wordSpan);
			}
		}
		
		mTextEditable = textEditable;
		mStrokeEditable= strokeEditable;
		measureLayout();
	}

	public Layout getStrokeLayout() {
		return mStrokeLayout;
	}

	public Layout getTextLayout() {
		return mTextLayout;
	}

	public int getNodeType() {
		return TYPE_ENOTE_PARAGRAPH;
	}
	
	/**
	 * Adds the layout dirty bit on top of the base class's geometry invalidation.
	 */
	protected void invalidateGeometryCache() {
    	super.invalidateGeometryCache();
    	mDirtyFlags |= DIRTY_LAYOUT;
    }
	
	
    /**
     * Mode 2 draws the stroke layout at the origin, then shifts the canvas down by its height so
     * the text sits below it. For example, a stroke height of 120 starts the text at y=120.
     * save/restore keeps that shift from leaking into later drawing. Any other mode value draws
     * nothing.
     */
    protected void primitivePaint(Canvas canvas) {
    	
    	checkRelayout();
    	
    	if ( mMode == 0 ) {
    		mTextLayout.draw(canvas);
    	}else if (mMode == 1) {
    		drawStrokeLayout(canvas);
    	}else if (mMode == 2) {
    		drawStrokeLayout(canvas);
    		canvas.save();
    		float offset = mStrokeLayout.getHeight();
    		canvas.translate(0, offset);
    		mTextLayout.draw(canvas);
    		canvas.restore();
    	}
    	
    }

	public RectF getPrimitiveBounds() {
		return mPrimitiveBound;
	}
	
	public RectF getGeometryBounds() {
		return null;
	}

	public Path getOutline() {
		return null;
	}
	
	public void setMode(int mode) {
		mMode = mode;
	}
	
	public int getMode(){
		return mMode;
	}

	
    /**
     * Returns 0 until both layouts exist. If either editable is empty it returns the parent's
     * single line height, so an empty paragraph still takes one line. Otherwise the mode picks the
     * height, e.g. mode 2 with text 80 and stroke 120 gives 200.
     */
    public float getHeight() {
    	if ( mTextLayout == null || mStrokeLayout == null ) {
    		return 0f;
    	} else if ( mTextEditable.length() <= 0 || mStrokeEditable.length() <= 0 ){
    		return this.getParagraphsNode().getLineHeight();
    	}else if ( mMode == 0 ){
    		return mTextLayoutHeight;
    	}else if ( mMode == 1 ) {
    		return mStrokeLayoutHeight;
    	}else if ( mMode == 2 ) {
    		return mTextLayoutHeight + mStrokeLayoutHeight;
    	}else {
    		return 0;
    	}
	}
	
	/**
	 * A null or empty list clears both layouts and leaves the editables as they are. A word whose
	 * penText is null contributes one '\0' character, so the word still occupies a position in
	 * both editables.
	 */
	public void setWords(List<Word> words) {
		
		if (words == null || words.size() < 1) {
			mTextLayout = null;
			mStrokeLayout = null;
			return;
		}
		
		if ( mTextEditable == null ){
			mTextEditable = new ParagraphEditable();
			mTextEditable.setMode(0);
		}
		
		if ( mStrokeEditable == null ) {
			mStrokeEditable = new ParagraphEditable();
			mStrokeEditable.setMode(1);
		}
		
		
		StringBuffer sb = new StringBuffer();
		for (Word w : words) {
			if (w.penText == null) {
				sb.append('\0');
			} else {
				sb.append(w.penText);
			}
		}
		
		// Both editables have their content replaced with the same string to keep their lengths
		// equal; layouts are not rebuilt here.
		mTextEditable.replace(0, mTextEditable.length(), sb.toString());
		mStrokeEditable.replace(0, mStrokeEditable.length(), sb.toString());
	}
	
	/**
	 * Does nothing until a stroke editable exists, and casts it to ParagraphEditable.
	 */
	public void setStrokeWidth ( float strokeWidth ) {
		if ( mStrokeEditable != null ) {
			((ParagraphEditable)this.getStrokeEditable()).setStrokeWidth(strokeWidth);
		}
	}
	
	/**
	 * The cast assumes the parent is a ParagraphsNode; measureLayout and onTextModified check the
	 * parent type before relying on it.
	 */
	private ParagraphsNode getParagraphsNode() {
		return (ParagraphsNode) getParent();
	}
	
	/**
	 * Without a ParagraphsNode parent both layouts become null, so getHeight returns 0 and
	 * updateBound does nothing. Missing editables are created in their own modes so both layouts
	 * are always built together. The node listens on the text editable only, so only text edits
	 * reach onTextModified.
	 */
	void measureLayout() {
		CompositeGraphicsNode cgn = getParent();
		if (cgn == null || !(cgn instanceof ParagraphsNode)) {
			mTextLayout = null;
			mStrokeLayout = null;
			return;
		}
		
		if ( mTextEditable == null ) {
			mTextEditable = new ParagraphEditable();
			mTextEditable.setMode(0);
		}
		
		if ( mStrokeEditable == null ) {
			mStrokeEditable = new ParagraphEditable();
			mStrokeEditable.setMode(1);
		}
		
		ParagraphsNode pn = (ParagraphsNode) cgn;
		
		mTextLayout = pn.makeLayout(mTextEditable);
		mStrokeLayout = pn.makeLayout(mStrokeEditable);
		mTextEditable.setContentListener(this);
		
		updateBound();
	}
	
	
	
	/**
	 * If either layout is missing it returns early and the old heights and bounds stay. Width
	 * always comes from the text layout in every mode, while height follows the mode as in
	 * getHeight. It ends by invalidating the geometry cache, which sets the layout dirty bit.
	 */
	public void updateBound() {
		if (mTextLayout == null || mStrokeLayout == null) {
			return;
		}
		
		mTextLayoutHeight = mTextLayout.getHeight();
		mStrokeLayoutHeight = mStrokeLayout.getHeight();
		
		if ( mMode == 0 ) {
			mPrimitiveBound.set(0f, 0f, mTextLayout.getWidth(), mTextLayoutHeight);
		}else if ( mMode == 1 ) {
			mPrimitiveBound.set(0f, 0f, mTextLayout.getWidth(), mStrokeLayoutHeight);
		}else if ( mMode == 2 ) {
			mPrimitiveBound.set(0f, 0f, mTextLayout.getWidth(), mStrokeLayoutHeight + mTextLayoutHeight);
		}
		
		invalidateGeometryCache();
	}
	
	
	/**
	 * Stroke-only mode treats every point as stroke, and x is never read. In mode 2 a point is on
	 * the stroke part while y + scrollY does not pass offset + stroke height. For example, offset
	 * 300 and stroke height 120 give a limit of 420; y 400 with scrollY 50 gives 450, so the
	 * result is false.
	 */
	public boolean isFocusStroke(float x, float y, float scrollY) {
		if (mMode == 1) {
			return true;
		} else if (mMode == 2) {
			if (this.getOffset() + mStrokeLayout.getHeight() < y + scrollY) {
				return false;
			} else {
				return true;
			}
			
		} else {
			return false;
		}
	}
	
	/**
	 * Removes the single position just before offset.
	 */
	public int deleteWord(int offset) {
		return deleteWord(offset, 1);
	}

	
	/** {@inheritDoc} */
	public int length() {
		if (mTextEditable != null) {
			return mTextEditable.length();
		} else {
			return 0;
		}
	}
	
	/** {@inheritDoc} */
	public void updateWord(Word word, int offset) {
	}
	
	/** {@inheritDoc} */
	public int deleteWord(int offset, int count) {
		// Removes the range [offset-count, offset) from both editables, so offset 5 with count 2
		// deletes positions 3 and 4. It then invalidates this node, which clears span and bitmap
		// caches, recomputes the bounds without rebuilding the layouts, and invalidates the
		// parent. It returns count exactly as passed in.
		if ( mTextEditable == null || mStrokeEditable == null || count < 1 ){
			return 0;
		}

		int start = offset - count;
		int end = offset;
		
		mTextEditable.delete(start, end);
		mStrokeEditable.delete(start, end);
		
		this.invalidate();
		
		this.updateBound();
		
		this.getParent().invalidate();
		
		return count;
	}

	
	/** {@inheritDoc} */
	public int addWords(List<Word> words, int offset) {
		// Missing editables are created first. The same words go in at the same offset on both
		// sides. Bounds and invalidation are refreshed only when both sides report a positive
		// count, and the text side's count is returned.
		int textCount = 0, strokeCount = 0;

		if (mTextEditable == null) {
			mTextEditable = new ParagraphEditable();
			mTextEditable.setMode(0);
		}
		if (mStrokeEditable == null) {
			mStrokeEditable = new ParagraphEditable();
			mStrokeEditable.setMode(1);
		}
		
		
		
		textCount = mTextEditable.addWords(offset, words, false);
		strokeCount = mStrokeEditable.addWords(offset, words, true);
		
		if (textCount > 0 && strokeCount > 0) {
			this.updateBound();
			this.invalidate();
			this.getParent().invalidate();
		}
		
		return textCount;
	}

	public float getOffset() {
		return mLayoutOffset;
	}

	public void setOffset(float offset) {
		mLayoutOffset = offset;
	}
	
	/**
	 * Runs any pending relayout first. The order matches drawing, stroke before text, and any mode
	 * other than 0 or 1 returns both layouts.
	 */
	public Layout[] getLayout() {
		checkRelayout();
		Layout[] ret = null;
		if (mMode == 1) {
			ret = new Layout[] {getStrokeLayout()};
		} else if (mMode == 0) {
			ret = new Layout[] {getTextLayout()};
		} else {
			ret = new Layout[] {getStrokeLayout(),getTextLayout()};
		}
		return ret;
	}
	
	/**
	 * Unlike getLayout, no relayout is triggered here, and a mode outside 0–2 yields null.
	 */
	public Editable[] getEditable() {
		Editable[] ret = null;
		if (mMode == 0) {
			ret = new Editable[] {getTextEditable()};
		} else if (mMode == 1) {
			ret = new Editable[] {getStrokeEditable()};
		} else if (mMode == 2) {
			ret = new Editable[] {getStrokeEditable(), getTextEditable()};
		}
		return ret;
	}

	/**
	 * Invalidates every WordSpan on the stroke editable up to length(), which is the text
	 * editable's length. It also drops this node's cached bitmap before the base invalidation.
	 */
	public void invalidate() {
		if (mStrokeEditable != null) {
			for (WordSpan wordSpan : mStrokeEditable.getSpans(0, length(), WordSpan.class)) {
				wordSpan.invalidate();
			}
		}
		ParagraphsCache.removeCache(this);
		
		super.invalidate();
	}

	@Override
	public Editable getTextEditable() {
		return mTextEditable;
	}

	@Override
	public Editable getStrokeEditable() {
		return mStrokeEditable;
	}
	
	/**
	 * Follows getLayout's mode rule: any mode other than 0 or 1 returns stroke then text.
	 */
	public Peditable[] getPeditable() {
		Peditable[] ret = null;
		if (mMode == 0) {
			ret = new Peditable[] {getTextPeditable()};
		} else if (mMode == 1) {
			ret = new Peditable[] {getStrokePeditable()};
		} else {
			ret = new Peditable[] {getStrokePeditable(), getTextPeditable()};
		}
		return ret;
	}

	public Peditable getTextPeditable() {
		return mTextEditable;
	}

	public Peditable getStrokePeditable() {
		return mStrokeEditable;
	}
	
	public void fireDataUpdate() {
		fireAttrChangedEvent(2112);
	}

	/**
	 * Forwards text-editable changes to the parent ParagraphsNode; the call is ignored when the
	 * node has no parent or a parent of another type.
	 */
	@Override
	public void onTextModified() {
		CompositeGraphicsNode cgn = getParent();
		if (cgn == null || !(cgn instanceof ParagraphsNode)) {
			return;
		}
		
		ParagraphsNode pn = (ParagraphsNode) cgn;
		pn.onTextChange(this);
	}
		
	/**
	 * Text-type spans go to the text editable and every other type goes to the stroke editable,
	 * each with its stored start, end and flags. Null spans are skipped. Both editables must
	 * exist, otherwise it logs an error and applies nothing.
	 */
	public void setParagraphSpans(ParagraphSpans paragraphSpans){
		if (paragraphSpans == null) {
			Log.w(TAG, "[setParagrphSpans] paragraphSpans is null");
			return;
		}
		
		Editable textEditable = this.getTextEditable();
		Editable strokeEditable = this.getStrokeEditable();
		if (textEditable == null || strokeEditable == null) {
			Log.e(TAG, "textEditable == null or strokeEditable == null");
			return ;
		}
		

		for (SpanData spanData : paragraphSpans) {
			ISpan span = spanData.getSpan();
			if (span == null) {
				continue;
			}
			
			
			if (span instanceof ISpan.ITextSpan) {
				((ParagraphEditable)this.getTextEditable()).setSpan(false, span, spanData.getStart(), spanData.getEnd(), spanData.getFlag());
			} else {
				((ParagraphEditable)this.getStrokeEditable()).setSpan(false, span, spanData.getStart(), spanData.getEnd(), spanData.getFlag());
			}
		}	
	}

	public ParagraphSpans getParagraphSpans(){
		return getParagraphSpans(0, length());
	}

	public ParagraphSpans getParagraphSpans(int startOffset, int endOffset){
		return getParagraphSpans(startOffset, endOffset, ISpan.class);
	}
	
	/**
	 * Collects spans of the given class that overlap the range, from the text editable first and
	 * then the stroke editable. Each entry records the span's actual start and end, which may
	 * extend past the queried range. Entries with invalid ranges are dropped by
	 * ParagraphSpans.add.
	 */
	public <T extends ISpan> ParagraphSpans getParagraphSpans(int startOffset, int endOffset, Class<T> spanClass){
		ParagraphSpans paraSpans =new ParagraphSpans();
		
		{
			Editable textEditable = this.getTextEditable();
			int spanStart = 0, spanEnd = 0, spanFlag = 0;
			for (ISpan span : textEditable.getSpans(startOffset, endOffset, spanClass)) {
				spanStart = textEditable.getSpanStart(span);
				spanEnd = textEditable.getSpanEnd(span);
				spanFlag = textEditable.getSpanFlags(span);
				paraSpans.add(span, spanStart, spanEnd, spanFlag);	
			}
		}
		
		{
			Editable strokeEditable = this.getStrokeEditable();
			int spanStart = 0, spanEnd = 0, spanFlag = 0;
			for (ISpan span : strokeEditable.getSpans(startOffset, endOffset, spanClass)) {
				spanStart = strokeEditable.getSpanStart(span);
				spanEnd = strokeEditable.getSpanEnd(span);
				spanFlag = strokeEditable.getSpanFlags(span);
				paraSpans.add(span, spanStart, spanEnd, spanFlag);	
			}
		}
		
		return paraSpans;
	}

	
	/**
	 * Renders only the stroke layout into a new ARGB_8888 bitmap of the layout's size. Any
	 * failure, including OutOfMemoryError, is rethrown wrapped in EnoteException.
	 */
	public Bitmap createDrawingCache() throws EnoteException {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(mStrokeLayout.getWidth(),
					mStrokeLayout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cacheCanvas = new Canvas(bitmap);
			mStrokeLayout.draw(cacheCanvas);
		} catch (OutOfMemoryError e) {
			throw new EnoteException(e);
		} catch (Exception e) {
			throw new EnoteException(e);
		}
		return bitmap;
	}
	
	
	/**
	 * Draws the cached bitmap at the origin when the cache instance exists and holds one for this
	 * node; otherwise it draws the layout directly.
	 */
	private void drawStrokeLayout(Canvas canvas){
		ParagraphsCache paragraphsCache = ParagraphsCache.getInstance();
		if(paragraphsCache==null){
			mStrokeLayout.draw(canvas);
			return;
		}
		Bitmap bitmap = paragraphsCache.getCache(this);
		if (bitmap==null) {
			mStrokeLayout.draw(canvas);
			return;
		}else{
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		}
    }



}
