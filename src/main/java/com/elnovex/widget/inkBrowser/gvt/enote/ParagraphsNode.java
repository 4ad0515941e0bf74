/*
 * Holds the ParagraphNode children of a note and implements the Paragraphs editing interface over
 * them. Children are stacked vertically by their heights. updateViewRange turns the scroll offset
 * into each child's offset and the visible index range, then hands that range to ParagraphsCache.
 * primitivePaint draws only that range and the grid lines, so setScrollOffset and updateViewRange
 * must precede painting. Edits (replace, insert, delete, divide, combine) rebuild paragraphs from
 * text and stroke Editables kept in step, and drop stale cached bitmaps.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.ParagraphPosition;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.ArrayList;

public class ParagraphsNode extends CompositeGraphicsNode
        implements Paragraphs {

    private static final String TAG = "ParagraphsNode";

    /**
     * Package-visible. It supplies the text paint, line height, layout width and height, and the
     * layout factory.
     */
    ParagraphsAttributes mAttributes = new ParagraphsAttributes();

    /**
     * Content y shown at the top of the view. It is set by setScrollOffset and used by
     * updateViewRange and painting.
     */
    private float mScrollY;

    private GridPainter mGridPainter = new GridPainter();

    /**
     * Reported as the primitive bounds; sized from the layout width and height in
     * setParagraphsAttributes.
     */
    private RectF mPrimitiveBound = new RectF();

    /**
     * Set by every add or remove through onTextChange; it is cleared only by setModified.
     */
    private boolean isModified = false;

    /**
     * Consulted only in text mode; stroke mode always draws the grid.
     */
    private boolean drawGridLine = true;

    // 1: stroke mode, 0: text mode
    private int mMode = 1;

    /**
     * First visible child index, written by updateViewRange; it is -1 when no child reaches the
     * scroll position.
     */
    private int mStartViewIndex = 0;

    private int mEndViewIndex = -1;    // -1 for invalid

    /*-------------------------------------------------------------*\
    |*                      Instance Method                        *|
    \*-------------------------------------------------------------*/

    TextPaint getTextPaint() {
        // Returns null when no attributes are set, instead of failing.
        if (mAttributes == null) {
            return null;
        }
        return mAttributes.getTextPaint();
    }

    /*-------------------------------------------------------------*\
    |*                      For Visitor                            *|
    \*-------------------------------------------------------------*/
    @Override
    public int getNodeType() {
        return TYPE_ENOTE_PARAGRAPHS;
    }

    /*-------------------------------------------------------------*\
    |*                     For Paragraphs                          *|
    \*-------------------------------------------------------------*/
    public int getMode() {
        return mMode;
    }

    /**
     * Counts only text editable characters; stroke editables are not included.
     */
    public int getTextLength() {
        int length = 0;
        ParagraphNode pn = null;

        for (int i = 0; i < count; i++) {
            pn = (ParagraphNode) children[i];
            length += pn.getTextEditable().length();
        }

        return length;
    }

    public float getLineHeight() {
        return mAttributes.getLineHeight();
    }

    Layout makeLayout(Peditable edit) {
        return mAttributes.makeLayout(edit, true, edit.getMode());
    }

    /**
     * Bounds become 0..layoutWidth by 0..layoutHeight of the new attributes, and the geometry
     * cache is invalidated through updateBound.
     */
    public void setParagraphsAttributes(ParagraphsAttributes attr) {
        mAttributes = attr;
        if (mAttributes != null) {
            mPrimitiveBound.set(0, 0,
                    attr.getLayoutWidth(),
                    attr.getLayoutHeight());
        }
        mAttributes.set(attr);
        updateBound();
    }

    public void updateBound() {
        invalidateGeometryCache();
    }

    /**
     * Pushes the mode to every child and makes each recompute its bounds and repaint;
     * ParagraphsCache builds no bitmaps while the mode is 0.
     */
    public void setMode(int mode) {
        mMode = mode;
        ParagraphNode pn = null;

        for (int i = 0; i < count; i++) {
            pn = (ParagraphNode) children[i];
            pn.setMode(mode);
            pn.updateBound();
            pn.invalidate();
        }
    }

    /*-------------------------------------------------------------*\
    |*                     For CompositeGraphicsNode               *|
    \*-------------------------------------------------------------*/
    @Override
    public RectF getPrimitiveBounds() {
        return mPrimitiveBound;
    }

    /**
     * Walks all children, setting each offset to the sum of the heights above it. Start is the
     * first child whose bottom reaches mScrollY; end is the last whose top is within mScrollY +
     * layoutHeight. Example: heights 100, 200, 150 with scroll 150 and layout height 200 give
     * range 1..2. Offsets are still set for children below the view. If nothing reaches the scroll
     * position, both indices are -1.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void updateViewRange() {
        float Yoffset = 0;
        int startIndex = -1;
        int endIndex = -1;
        GraphicsNode node = null;
        ParagraphNode pn = null;
        int layoutHeight = mAttributes.getLayoutHeight();
        for (int i = 0; i < count; i++) {
            node = children[i];
            pn = (ParagraphNode) node;
            float pHeight = pn.getHeight();
            pn.setOffset(Yoffset);
            // start index
            if (startIndex == -1) {
                if (Yoffset + pHeight >= mScrollY) {
                    startIndex = i;
                    endIndex = i;
                }
            }
            // end index
            if (startIndex != -1) {
                if (Yoffset <= mScrollY + layoutHeight) {
                    endIndex = i;
                }
            }
            Yoffset += pHeight;
        }
        mStartViewIndex = startIndex;
        mEndViewIndex = endIndex;
        ParagraphsCache.loadCache(mScrollY, startIndex, endIndex);
    }

    /**
     * Every structural change marks the node modified; onTextChange ignores its argument.
     */
    @Override
    public boolean add(Object node) {
        boolean f = super.add(node);
        onTextChange(null);
        return f;
    }

    @Override
    public void add(int index, Object node) {
        super.add(index, node);
        onTextChange(null);
    }

    @Override
    public Object remove(int index) {
        Object o = super.remove(index);
        onTextChange(null);
        return o;
    }

    /*-------------------------------------------------------------*\
    |*                      Algorithm                              *|
    \*-------------------------------------------------------------*/
    @Override
    public void primitivePaint(Canvas g) {
        // Painting reads the range and offsets left by the last updateViewRange rather than
        // recomputing them.
        GraphicsNode node = null;
        ParagraphNode pn = null;
        Paragraph[] views = null;
        float lineHeight = getLineHeight();
        int startIndex = mStartViewIndex;
        int endIndex = mEndViewIndex;
        int layoutWidth = mAttributes.getLayoutWidth();
        int layoutHeight = mAttributes.getLayoutHeight();

        // Each visible child is drawn shifted so its top lands at offset minus scroll. A halted
        // thread aborts mid-loop.
        if (startIndex != -1) {
            views = new Paragraph[endIndex - startIndex + 1];
            for(int i = startIndex; i <= endIndex; i++) {
                if (HaltingThread.hasBeenHalted()) {
                    return;
                }
                node = children[i];
                if(node != null) {
                    pn = (ParagraphNode) node;
                    views[i - startIndex] = pn;
                                        // translate Y
                    g.save();
                    g.translate(0, pn.getOffset() - mScrollY);
                    node.paint(g);
                    g.restore();
                }
            }

            // The grid is skipped only in text mode with grid lines turned off.
            if (!drawGridLine && mMode == 0) {
                return ;
            }

            if (views.length <= 0) {
                return;
            }

            // The grid starts at the first visible paragraph's top. Example: offset 100 at scroll
            // 150 gives yOffset -50, and the height grows by 50 so the grid still reaches the
            // bottom of the view.
            float yOffset = views[0].getOffset() - mScrollY;

            g.save();
            g.translate(0, yOffset);
            mGridPainter.draw(g, views, layoutHeight + Math.abs(yOffset), lineHeight, layoutWidth);
            g.restore();
        } else {
            if (!drawGridLine && mMode == 0) {
                return ;
            }

            // With no visible paragraph, the grid is drawn from the view top with no paragraphs to
            // follow.
            mGridPainter.draw(g, null, layoutHeight, lineHeight, layoutWidth);
        }
    }

    /*-------------------------------------------------------------*\
    |*                      Reserve                                *|
    \*-------------------------------------------------------------*/
    @Override
    public Paragraph getParagraph(int index) {
        // Casts whatever get returns at that index.
        return (Paragraph) get(index);
    }

    @Override
    public void invalidate() {
        super.invalidate(getPrimitiveBounds());
    }

    @SuppressWarnings("unchecked")
    @Override
    public float getHeight() {
        float height = 0;
        ParagraphNode pn = null;
        GraphicsNode node = null;

        for (int i = 0; i < count; i++) {
            if (HaltingThread.hasBeenHalted()) {
                return height;
            }
            node = children[i];
            if(node != null) {
                pn = (ParagraphNode) node;
                height += pn.getHeight();
            }
        }
        return height;
    }

    /**
     * The child is measured after it is attached.
     */
    @Override
    public void insertParagraph(int index, Paragraph p) {
        add(index, p);
        ParagraphNode pn = (ParagraphNode) p;
        pn.measureLayout();
    }

    /**
     * Splits at offset: characters offset..length of both text and stroke move into a new
     * paragraph at index + 1 with the same mode, and are deleted from the original. Example:
     * length 10, offset 4 leaves 0..3 and moves 4..9. Returns false for a missing paragraph or an
     * offset past its length. A subsequence that is not a Peditable is passed as null.
     */
    @Override
    public boolean divideParagraph(int index, int offset) {
        ParagraphNode p = (ParagraphNode) getParagraph(index);

        if (p != null && offset <= p.length()) {
            int length = p.length();
            CharSequence subTextChar = p.getTextEditable().subSequence(offset, length);
            CharSequence subStrokeChar = p.getStrokeEditable().subSequence(offset, length);

            Peditable subTextEditable = null;
            Peditable subStrokeEditable = null;

            if (subTextChar instanceof Peditable) {
                subTextEditable = (Peditable) subTextChar;
            }
            if (subStrokeChar instanceof Peditable) {
                subStrokeEditable = (Peditable) subStrokeChar;
            }

            ParagraphNode subParagraph = new ParagraphNode();

            subParagraph.setEditable(subTextEditable, subStrokeEditable);

            subParagraph.setMode(p.getMode());

            // The original's cached bitmap shows the unsplit content, so it is dropped before the
            // delete.
            ParagraphsCache.removeCache(p);

            // old
            p.getTextEditable().delete(offset, length);
            p.getStrokeEditable().delete(offset, length);

            insertParagraph(index + 1, subParagraph);

            invalidate();

            return true;
        }

        return false;
    }

    /**
     * Turns view y into content y by adding the scroll. y above 0 picks the first child. Otherwise
     * y must lie strictly inside a child's span; a y on a boundary or below the last child returns
     * the last child examined. Returns null for no children or a halted thread.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Paragraph getFocusParagraph(float x, float y,
            float scrollY) {
        if (count == 0) {
            return null;
        }
        y += scrollY;
        ParagraphNode pn = null;
        if (y < 0) {
            return (ParagraphNode) children[0];
        }
        GraphicsNode node = null;
        int offset = 0;
        for (int i = 0; i < count; i++) {
            if (HaltingThread.hasBeenHalted()) {
                return null;
            }
            node = children[i];
            if (node != null) {
                pn = (ParagraphNode) node;
                if (y > offset && y < offset + pn.getHeight()) {
                    return pn;
                }
                offset += pn.getHeight();
            }
        }
        return pn;
    }

    /**
     * Only flags each child for relayout; nothing is measured here.
     */
    @SuppressWarnings("unchecked")
    public void relayout() {
        ParagraphNode pn = null;
        GraphicsNode node = null;
        for (int i = 0; i < count; i++) {
            if (HaltingThread.hasBeenHalted()) {
                return;
            }
            node = children[i];
            if (node != null) {
                pn = (ParagraphNode) node;
                pn.setRelayout(true);
            }
        }
    }

    /**
     * Appends, then measures the new child once it is attached.
     */
    @Override
    public void addParagraph(Paragraph p) {
        add(p);
        ParagraphNode pn = (ParagraphNode) p;
        pn.measureLayout();
    }

    /**
     * Merges p2 into p1 by appending both its text and its stroke editables, then removes p2. A
     * null p2 counts as success with nothing to merge; a null p1 fails. p1's cached bitmap is
     * dropped because its content grew.
     */
    @Override
    public boolean combineParagraph(Paragraph p1,
            Paragraph p2) {
        if (p2 == null) {
            return true;
        }
        if (p1 == null) {
            return false;
        }
        ParagraphNode pn1 = (ParagraphNode) p1;
        ParagraphNode pn2 = (ParagraphNode) p2;

        Editable p2Editable = pn2.getTextEditable();
        if(p2Editable != null) {
            pn1.getTextEditable().append(p2Editable);
        }

        p2Editable = pn2.getStrokeEditable();
        if(p2Editable != null) {
            pn1.getStrokeEditable().append(p2Editable);
        }

        remove(p2);

        if (p1 instanceof ParagraphNode) {
            ((ParagraphNode) p1).updateBound();
        }

        ParagraphsCache.removeCache(pn1);

        invalidate();
        return true;
    }

    @Override
    public void setScrollOffset(float scrollY) {
        mScrollY = scrollY;
    }

    public float getScrollOffset()
    {
        return mScrollY;
    }

    /**
     * Core edit behind insert and delete. Paragraphs p1..p2 are removed and rebuilt from p1's
     * content before offset1, then contents, then p2's content from offset2. The stroke and text
     * sides are built separately into parallel lists. Returns the last new paragraph and the caret
     * offset computed from the stroke side. Throws if either paragraph is not a child.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ParagraphPosition replace(Paragraph p1,
            int offset1,
            Paragraph p2,
            int offset2,
            Editable[] contents) {
        int start = -1;
        int end = -1;
        start = getParagraphIndex(p1);
        if (start == -1) {
            throw new RuntimeException("can't find paragraph p1");
        }
        end = getParagraphIndex(p2);
        if (end == -1) {
            throw new RuntimeException("can't find paragraph p2");
        }
        // Indices shift after each removal, so removing at start each time clears the whole range.
        for (int i = start; i <= end; i++) {
            remove(start);
        }
        ParagraphNode pn1 = (ParagraphNode) p1;
        ParagraphNode pn2 = (ParagraphNode) p2;
        // for stroke editable's list
        int pn2StrokeLength = pn2.getStrokeEditable().length();
        ArrayList<Editable> strokeEditableList = new ArrayList<Editable>();
        // p1 and p2 were detached above, but their editables are still read to build the new
        // content.
        Editable strokeEditableStart = (Editable) pn1.getStrokeEditable().subSequence(0, offset1);
        Editable strokeEditableEnd = null;
        // An offset past p2's end gives an empty suffix.
        if (offset2 <= pn2StrokeLength) {
            strokeEditableEnd = (Editable) pn2.getStrokeEditable().subSequence(offset2, pn2StrokeLength);
        } else {
            strokeEditableEnd = new ParagraphEditable();
        }
        int offset = combineToEditableList(strokeEditableStart, strokeEditableEnd, contents, strokeEditableList);
        // for text editable's list
        int pn2TextLength = pn2.getTextEditable().length();
        ArrayList<Editable> textEditableList = new ArrayList<Editable>();
        Editable textEditableStart = (Editable) pn1.getTextEditable().subSequence(0, offset1);
        Editable textEditableEnd = null;
        if (offset2 <= pn2TextLength) {
            textEditableEnd = (Editable) pn2.getTextEditable().subSequence(offset2, pn2TextLength);
        } else {
            textEditableEnd = new ParagraphEditable();
        }

        combineToEditableList(textEditableStart, textEditableEnd, contents, textEditableList);
        // The stroke pieces lose text spans and the text pieces lose stroke spans, so each side
        // carries only its own kind.
        removeSpan(strokeEditableList, ISpan.ITextSpan.class);
        removeSpan(textEditableList, ISpan.IStrokeSpan.class);

        // When the piece counts differ, paragraphs are built from the stroke pieces alone.
        if (strokeEditableList.size() != textEditableList.size()) {
            Log.e(TAG, new StringBuilder("replace strokeEditableList.size ").append(strokeEditableList.size()).append(" != textEditableList.size ").append(textEditableList.size()).toString());
            textEditableList = null;
        }

        ParagraphNode p = null;
        Paragraph para = null;
        // Each new paragraph is inserted at start, so going backwards leaves them in order. para
        // ends up being the last piece, the one holding the caret.
        for (int i = strokeEditableList.size() - 1; i >= 0; i--) {
            p = new ParagraphNode();
            // start index
            add(start, p);
            if (textEditableList != null) {
                p.setEditable((Peditable) textEditableList.get(i), (Peditable) strokeEditableList.get(i));
            } else {
                p.setEditable((Peditable) strokeEditableList.get(i));
            }
            p.setMode(mMode);
            p.updateBound();
            if (para == null) {
                para = p;
            }
        }
        // Recomputes offsets and the visible range for the new children, which also triggers a
        // cache load.
        updateViewRange();
        invalidate();
        return new ParagraphPosition(para, offset);
    }

    /**
     * With null contents, the prefix and suffix join into one paragraph and the caret sits at the
     * join.
     */
    @Override
    public ParagraphPosition delete(Paragraph p1,
            int offset1, Paragraph p2, int offset2) {
        return replace(p1, offset1, p2, offset2, null);
    }

    /**
     * Same paragraph and offset on both sides, so p is rebuilt with contents spliced in at offset.
     */
    @Override
    public ParagraphPosition insert(Paragraph p,
            int offset, Editable[] contents) {
        return replace(p, offset, p, offset, contents);
    }

    @Override
    public int getParagraphIndex(Paragraph p) {
        return super.indexOf(p);
    }

    @Override
    public int count() {
        return count;
    }

    @Override
    public boolean isModified() {
        return isModified;
    }

    @Override
    public void setModified(boolean flag) {
        isModified = flag;
    }

    public void fireDOMChange() {
        fireAttrChangedEvent(928);
    }

    /**
     * callback
     *
     */
    void onTextChange(ParagraphNode paragraph) {
        isModified = true;
    }

    @Override
    public int getViewStartIndex() {
        return mStartViewIndex;
    }

    @Override
    public int getViewEndIndex() {
        return mEndViewIndex;
    }

    /**
     * Splits prefix + contents + suffix into one piece per contents entry (or one piece when
     * contents is empty): the prefix joins the first entry and the suffix joins the last. Pieces
     * after the first are started from Peditable.Factory.newInstance(eStart, 0, 0). Returns the
     * caret position inside the last piece. Example: contents "a", "bb", "ccc" give three pieces
     * and offset 3.
     */
    private int combineToEditableList(Editable eStart, Editable eEnd, Editable[] contents, ArrayList<Editable> editaleList) {
        int offset = 0;
        if (contents == null || contents.length <= 0) {
            offset = eStart.length();
            editaleList.add(eStart.append(eEnd));
        } else if (contents.length == 1) {
            Editable e = eStart.append(contents[0]);
            offset = e.length();
            e = e.append(eEnd);
            editaleList.add(e);
        } else if (contents.length == 2) {
            Editable e1 = eStart.append(contents[0]);
            Editable e2 = Peditable.Factory.newInstance(eStart, 0, 0);
            e2.append(contents[1]);
            offset = e2.length();
            e2 = e2.append(eEnd);
            editaleList.add(e1);
            editaleList.add(e2);
        } else {
            Editable e1 = eStart.append(contents[0]);
            editaleList.add(e1);
            // 1 ~contents.length - 1
            Editable editable = null;
            for (int i = 1; i < contents.length - 1; i++) {
                editable = Peditable.Factory.newInstance(eStart, 0, 0);
                editable.append(contents[i]);
                editaleList.add(editable);
            }
            Editable e2 = Peditable.Factory.newInstance(eStart, 0, 0);
            e2.append(contents[contents.length - 1]);
            offset = e2.length();
            e2 = e2.append(eEnd);
            editaleList.add(e2);
        }
        return offset;
    }

    /**
     * Strips every span of the given type across the whole range of each editable; a null list is
     * a no-op.
     */
    private <T> void removeSpan(ArrayList<Editable> editableList, Class<T> type) {
        if (editableList == null) {
            return;
        }
        T[] spans = null;
        for (Editable editable : editableList) {
            spans = editable.getSpans(0, editable.length(), type);
            for (T span : spans) {
                editable.removeSpan(span);
            }
        }
    }

    /**
     * Out-of-range indices are ignored.
     */
    @Override
    public void removeParagraph(int index) {
        if (index >= 0 && index < count()) {
            remove(index);
        }
    }

    /**
     * Has effect only in text mode (mMode 0); see primitivePaint.
     */
    @Override
    public void drawGridLineInTextMode(boolean draw) {
        drawGridLine = draw;
    }

}
