/*
 * Lays out a paragraph's children line by line and draws a line-end mark for paragraphs inside a
 * text block. When a layout was requested, prepareDraw clears the line records, takes the data
 * node's sequence, reads the layout width and runs flow. Flow walks the Layoutable children
 * greedily and wraps when the next width would pass the layout width. It records each line's
 * start, top and bottom in mLineInfoList and places every child by alignment, indent and vertical
 * line alignment. Desired size, bounds and the line queries read those records afterwards. Style
 * values fall back to defaults when no attribute is found.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.impl.TextBlockNodeImpl;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.LineAlignmentSpan;
import com.elnovex.eink.style.LineSpacing;
import com.elnovex.eink.style.LineSpacingType;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.ParagraphLayoutWidth;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextIndentType;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.List;
import java.util.ListIterator;

public class ParagraphNodeRI extends LayoutGraphicNodeRenderer implements
        Layoutable {

    public static final int SINGLE_LINESPACE = 1;
    /**
     * Width used when neither this renderer nor an ancestor up to the text block sets
     * ParagraphLayoutWidth.
     */
    private static final float DEFAULT_LAYOUT_WIDTH = 30f;
    ResourceManager mRm = ResourceManager.getDefault();
    /**
     * May be null; calculateEnterBounds then returns null and draw leaves out the mark.
     */
    Drawable mEnterDrawable = mRm.getDrawable("eben_enter");

    public static final float AMOUNT_LINESPACE = 48;

    private LineInfoList mLineInfoList = new LineInfoListImpl();
    /**
     * Snapshot of the data node's sequence taken in prepareDraw; getLineNodes turns line starts
     * into indexes in it.
     */
    private NodeSequence mGvtChilds;

    private float mLeft = 0;
    /**
     * Number of Layoutable children placed by the last flow; 0 before any flow.
     */
    private int mChildCount = 0;

    private Matrix mMatrix;
    private float mTop = 0;
    /**
     * Index of the last recorded line, -1 when none, so the pre-increment in recordLineInfo gives
     * 0 for the first line.
     */
    private int mCurrentLine = -1;
    private float mDesireHeight = 0;
    private float mDesireWidth = 0;
    /**
     * Set by flow while it runs and read by layoutLineByAlignmentSpan and getLayoutLineLeft to
     * pick the justified gap and the indent.
     */
    private boolean mIsFirstLine = false;
    private boolean mIsLastLine = false;
    private float mLayoutWidth;

    private RectF mBounds;

    ParagraphNodeRI(GraphicsNode node) {
        super(node);
    }

    public ParagraphNode getData() {
        return (ParagraphNode) super.getData();
    }

    protected LineInfoList getLineInfoList() {
        return mLineInfoList;
    }

    /**
     * Order matters. clear comes first because recordLineInfo only appends. The layout width must
     * be read before flow compares against it. resetMeasure comes last, so later draws skip the
     * flow until a layout is requested again.
     */
    public void prepareDraw() {
        super.prepareDraw();
        if (isMeasure()) {
            clear();
            mGvtChilds = getData().getNodeSequence();
            setLayoutWidth();
            measure();
            resetMeasure();
        }

    }

    /**
     * The line-end mark is drawn only for a paragraph whose data parent is a TextBlockNodeImpl.
     * With TextBlockStyle value 2 and a Padding present, it is also left out when its left edge
     * lies at or past the paragraph width plus the left padding.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        GraphicsNode node = getData().getParent();
        if (node instanceof TextBlockNodeImpl) {
            Rect enterBounds = calculateEnterBounds();
            if (enterBounds == null) {
                return;
            }
            TextBlockStyle style = node
                    .getAttribute(TextBlockStyle.class);
            if (style != null && style.getValue().intValue() == 2) {
                Padding padding = getAttributeByParent(Padding.class);
                if (padding != null && (enterBounds.left >= 
                        mBounds.width() + padding.getValue().left)) {
                    return;
                }
            }
            drawEnter(canvas, enterBounds);
        }
    }

    // There is only used for TextBlock paragraph enter drawing.
    private Rect calculateEnterBounds() {
        // The mark goes 3 px right of the box returned by the last child's measure(true, false),
        // or right of the paragraph's own left edge when it has no children. Its top sits at that
        // box's vertical middle, both mapped through getTransform.
        float left = 0;
        float top = 0;
        List<GraphicsNodeRenderer> gnList = getChildren();
        if (gnList == null || gnList.size() == 0) {
            RectF bounds = getBounds();
            RectF newBounds = new RectF();
            getTransform().mapRect(newBounds, bounds);
            left = newBounds.left + 3;
            top = newBounds.top + newBounds.height()/2;
        } else {
            GraphicsNodeRenderer last = gnList.get(gnList.size()-1);
            RectF childBounds = last.measure(true, false);
            RectF newBounds = new RectF();
            getTransform().mapRect(newBounds, childBounds);
            left = newBounds.right + 3;
            top = newBounds.top + newBounds.height()/2;
        }
        if (mEnterDrawable == null) {
            return null;
        }
        // Density is cut to an int before scaling. With density 1.5 and a 10 by 12 drawable the
        // rectangle is 10 by 12; with density 2 it is 20 by 24.
        int density = (int) getInkPaint().getScreenDensity();
        return new Rect((int) left, (int) top, (int) left
                + mEnterDrawable.getIntrinsicWidth() * density, (int) top
                + mEnterDrawable.getIntrinsicHeight() * density);
    }

    private void drawEnter(Canvas canvas, Rect bounds) {
        mEnterDrawable.setBounds(bounds);
        mEnterDrawable.draw(canvas);
    }

    public void measure() {
        flow();
    }

    public float getDesiredWidth() {
        return mDesireWidth;
    }

    public float getDesiredHeight() {
        return mDesireHeight;
    }

    /**
     * Stores the offset given by the enclosing layout; getTransform adds it as a translation and
     * getLineRectF adds it to every line rectangle.
     */
    public void layout(float left, float top) {
        mLeft = left;
        mTop = top;
        invalidateAllCache();
    }

    @Override
    protected Matrix getTransform() {
        // Rebuilt only while bit 0x8000000 is set in mDirtyFlags. The parent matrix is copied
        // before translating, so it is not changed. Example: parent translation (10, 20) with
        // mLeft 5 and mTop 30 gives (15, 50).
        if ((mDirtyFlags & 0x8000000) != 0) {
            Matrix tmpMatrix = null;
            Matrix matrix = super.getTransform();
            if (matrix != null) {
                tmpMatrix = new Matrix(matrix);
            } else {
                tmpMatrix = new Matrix();
            }
            tmpMatrix.postTranslate(mLeft, mTop);
            mMatrix = tmpMatrix;
            mDirtyFlags &= ~0x8000000;
        }
        return mMatrix;
    }
    
    @Override
    public RectF getBounds() {

        // Bounds hold only the size, with origin 0,0; the position comes from getTransform.
        if ((mDirtyFlags & 0x1000000) != 0) {
            mBounds = super.getBounds();
            // An empty or single-line paragraph takes the full layout width and one line height
            // from the paint's text height; otherwise the size found by flow is used.
            if (mChildCount == 0 || (getLineCount() <= 1)) {
                mBounds.set(0, 0, mLayoutWidth, calculationLineHeight(getInkPaint().getTextHeight()));
            }else{
                mBounds.set(0, 0, mDesireWidth, mDesireHeight);
            }
            mDirtyFlags &= ~0x1000000;
        }
        return mBounds;
    }

    public void setLayoutWidth() {
        ParagraphLayoutWidth layoutWidth = getParaLayoutWidth();
        mLayoutWidth = layoutWidth.getValue();
    }

    private void clear() {
        mCurrentLine = -1;
        if (mLineInfoList != null)
            mLineInfoList.clear();
    }

    public int getLineCount() {
        return mLineInfoList.getLineCount();
    }

    /**
     * Line -1 and an empty paragraph return the default line height. For other lines the height
     * comes from the line's own top and bottom.
     */
    public float getLineHight(int line) {
        if(line == -1 || mChildCount == 0){
            return calculationLineHeight(getInkPaint().getTextHeight());
        }else{
            return mLineInfoList.getLineDescent(line)
                    - mLineInfoList.getLineTop(line);
        }
    }

    public float getLineWidth(int line) {
        float total = 0;
        int start = mLineInfoList.getLineStart(line);
        // The range end is exclusive: the next line's start, or mChildCount for the last line.
        // Each child in the range is cast to CharNodeRI.
        int end = -1;
        if (line == mLineInfoList.getLineCount() - 1) {
            end = mChildCount;
        } else {
            end = mLineInfoList.getLineStart(line + 1);
        }

        for (int i = start; i < end; i++) {
            GraphicsNodeRenderer cr = getChildren().get(i);
            total += ((CharNodeRI) cr).getDesiredWidth();
        }
        return total;
    }

    public RectF getLineRectF(int line) {
        ParagraphAlignmentSpan span = getAlignStyle();
        RectF lineRectF = null;
        float lineTop = mLineInfoList.getLineTop(line);
        float lineBottom = mLineInfoList.getLineDescent(line);
        float lineWidth = getLineWidth(line);
        // The alignment value decides where the free space goes. Value 0 puts none on the left,
        // value 1 half, and value 2 all of it. Value 3 stretches every line but the last to the
        // full layout width. Example: layout width 300, line width 200 and value 1 give left mLeft
        // + 50.
        float blankWidth = mLayoutWidth - lineWidth;
        switch (span.getValue()) {
        case 0:
            lineRectF = new RectF(mLeft, lineTop + mTop, mLeft
                    + lineWidth, lineBottom + mTop);
            break;
        case 1:
            lineRectF = new RectF(mLeft + blankWidth / 2, lineTop
                    + mTop, mLeft + lineWidth + blankWidth / 2,
                    lineBottom + mTop);
            break;
        case 2:
            lineRectF = new RectF(mLeft + blankWidth, lineTop + mTop,
                    mLeft + lineWidth + blankWidth, lineBottom + mTop);
            break;
        case 3:
            if (line == getLineCount() - 1) {
                lineRectF = new RectF(mLeft, lineTop + mTop, mLeft
                        + lineWidth, lineBottom + mTop);

            } else {
                lineRectF = new RectF(mLeft, lineTop + mTop, mLeft
                        + mLayoutWidth, lineBottom + mTop);
            }
            break;
        }
        return lineRectF;
    }

    public NodeSequence getLineNodes(int line) {
        int startInRenderer = mLineInfoList.getLineStart(line);
        int startInGvt = getIndexInGvt(startInRenderer);
        if (startInGvt == -1)
            return null;
        // The end is exclusive: one past the last child's index for the last line, else the next
        // line's first index. A start that is not found gives null.
        int endInRenderer = -1;
        int endInGvt = -1;
        if (line == mLineInfoList.getLineCount() - 1) {
            endInRenderer = mChildCount - 1;
            endInGvt = getIndexInGvt(endInRenderer) + 1;
        } else {
            endInRenderer = mLineInfoList.getLineStart(line + 1);
            endInGvt = getIndexInGvt(endInRenderer);
        }
        return mGvtChilds.subSequence(startInGvt, endInGvt);
    }

    private int getIndexInGvt(int indexInRenderer) {
        if (getChildren() == null || getChildren().size() == 0)
            return -1;
        // Line starts count Layoutable children only, as flow does.
        int index = -1;
        // Returns the position in mGvtChilds of the matching child's data; -1 when there are no
        // children or fewer Layoutable ones than needed.
        for (GraphicsNodeRenderer startRenderer : getChildren()) {
            if (startRenderer instanceof Layoutable && ++index == indexInRenderer) {
                return mGvtChilds.indexOf(((GraphicsNodeRI) startRenderer).getData());
            }
        }
        return -1;
    }

    /**
     * Pure flow.
     */
    private void flow() {
        // textHeight tracks the tallest child on the current line, and index the last placed
        // child, counting Layoutable children only.
        float textHeight = 0;
        float maxWidthLine = 0;
        float usedHeight = 0;
        int index = -1;
        int lineStart = 0;
        // Starting from the indent makes the indent count against the layout width.
        float usedWidth = getFirstLineLeft();// For first line preparing.
        mIsFirstLine = true;
        mIsLastLine = false;
        for (ListIterator<GraphicsNodeRenderer> childList = listIterator(); childList
                .hasNext();) {
            GraphicsNodeRenderer chaRenderer = childList.next();
            if (!(chaRenderer instanceof Layoutable)) {
                continue;
            }
            Layoutable element = (Layoutable) chaRenderer;
            float elementWidth = element.getDesiredWidth();

            // A node wider than the layout width at the very start of a line
            // stops the flow.
            if (isBreakLine(elementWidth, mLayoutWidth) && usedWidth == 0) {
                break;
            }

            if (isBreakLine(elementWidth + usedWidth, mLayoutWidth) && usedWidth != 0) {
                recordLineInfo(lineStart, usedHeight, calculationLineHeight(textHeight));
                layoutLineByAlignmentSpan(index + 1, usedWidth);
                mIsFirstLine = false;
                usedHeight += calculationLineHeight(textHeight);
                lineStart = index + 1;
                textHeight = 0;
                usedWidth = getUnFirstLineLeft();
            }

            textHeight = Math.max(textHeight, element.getDesiredHeight());
            usedWidth = usedWidth + elementWidth;
            maxWidthLine = Math.max(maxWidthLine, usedWidth);
            index++;
        }
        mIsLastLine = true;
        // A final line is always recorded, so a paragraph with no Layoutable children still has
        // one line of height calculationLineHeight(0). Children after a stop at the wide-node
        // check are never placed and are not counted in mChildCount.
        recordLineInfo(lineStart, usedHeight, calculationLineHeight(textHeight));
        layoutLineByAlignmentSpan(index + 1, usedWidth);
        mDesireHeight = usedHeight + calculationLineHeight(textHeight);
        mDesireWidth = maxWidthLine;
        mChildCount = index + 1;
    }

    /**
     * Spacing type 1 scales by the value: height = textHeight × (1 + value / 2), so text 20 with
     * value 1 gives 30. Any other type makes the value a minimum: text 20 with value 48 gives 48.
     */
    protected float calculationLineHeight(float textHeight) {
        float lineHeight = 0;
        LineSpacingType lineSpacingType = getLineSpacingType();
        LineSpacing lineSpacing = getLineSpacing();
        int lineSpaceType = lineSpacingType.getType();
        if (lineSpaceType == 1) {
            lineHeight = textHeight + textHeight / 2 * lineSpacing.getValue();
        } else {
            float lineSpaceValue = lineSpacing.getValue();
            lineHeight = textHeight < lineSpaceValue ? lineSpaceValue : textHeight;
        }
        return lineHeight;
    }

    /**
     * Strictly greater, so a line that fits exactly keeps the child.
     */
    private boolean isBreakLine(float lineWidth, float limitWidth) {
        if (lineWidth > limitWidth)
            return true;
        return false;
    }

    /**
     * Appends a line whose bottom is its top plus its height: usedHeight 30 and height 30 give top
     * 30, bottom 60.
     */
    private void recordLineInfo(int start, float usedHeight,
            float currentLineHeight) {
        mLineInfoList.autoAddLine();
        mCurrentLine++;
        mLineInfoList.setLineStart(mCurrentLine, start);
        mLineInfoList.setLineTop(mCurrentLine, usedHeight);
        mLineInfoList.setLineDescent(mCurrentLine, usedHeight
                + currentLineHeight);
    }

    private void layoutLineByAlignmentSpan(int end, float usedWidth) {
        // usedWidth already holds the indent, so blankWidth is the space left after the indent and
        // the children.
        float blankWidth = mLayoutWidth - usedWidth;
        int start = mLineInfoList.getLineStart(mCurrentLine);
        float descent = mLineInfoList.getLineDescent(mCurrentLine);
        float top = mLineInfoList.getLineTop(mCurrentLine);
        ParagraphAlignmentSpan span = getAlignStyle();

        float midBlank = 0;
        int charCountForLine = end - start;

        float completeWidth = -1;
        // Value 0 starts at 0, value 1 at half the blank and value 2 at the full blank. Value 3
        // starts at 0 and spreads the blank into equal gaps. Example: width 100, used 80, 3
        // children: value 1 starts at 10, and value 3 puts a gap of 10 after each child.
        switch (span.getValue()) {
        case 0:
            completeWidth = 0;
            break;
        case 1:
            completeWidth = blankWidth / 2;
            break;
        case 2:
            completeWidth = blankWidth;
            break;
        case 3:
            completeWidth = 0;
            // Lines are recorded before they are laid out, so flow marks the last line before
            // laying it out; midBlank stays 0 only there.
            if (!mIsLastLine) {
                midBlank = blankWidth / (charCountForLine - 1);
            }
            break;
        }
        layoutLine(start, end, completeWidth, top, descent, midBlank);
    }

    private void layoutLine(int start, int end, float usedWidth, float top,
            float descet, float midBlank) {
        int index = -1;
        // The loop runs on the Layoutable count, not on i, and stops once child end - 1 is placed;
        // children before start are only counted.
        for (int i = 0; index < end - 1; i++) {
            GraphicsNodeRenderer child = getChildren().get(i);
            if (!(child instanceof Layoutable) || ++index < start) {
                continue;
            }
            Layoutable element = (Layoutable) child;
            element.layout(getLayoutLineLeft(usedWidth), getLayoutLineTop(top,
                    descet, element.getDesiredHeight()));
            usedWidth = usedWidth + element.getDesiredWidth() + midBlank;
        }
    }

    private float getLayoutLineLeft(float completeWidth) {
        if (mIsFirstLine) {
            completeWidth = completeWidth + getFirstLineLeft();
        } else {
            completeWidth = completeWidth + getUnFirstLineLeft();
        }
        return completeWidth;
    }

    private float getFirstLineLeft() {
        TextIndentType indentType = getTextIndentType();
        TextIndent indent = getTextIndent();
        float left = 0;
        // With indent 20, type 1 indents only the first line, type 2 every line but the first, and
        // types 3 and 4 every line. Any other type indents none.
        switch (indentType.getType()) {
        case 1:
        case 3:
        case 4:
            left = indent.getValue();
            break;
        case 2:
            left = 0;
            break;
        }
        return left;
    }

    private float getUnFirstLineLeft() {
        TextIndentType indentType = getTextIndentType();
        TextIndent indent = getTextIndent();
        float left = 0;
        switch (indentType.getType()) {
        case 1:
            left = 0;
            break;
        case 2:
        case 3:
        case 4:
            left = indent.getValue();
            break;
        }
        return left;
    }

    private float getLayoutLineTop(float top, float descent, float charHeight) {
        LineAlignmentSpan span = getLineAlignmentSpan();
        float lineTop = 0;
        // With top 0, bottom 30 and a child 20 high, value 0 places it at 0, value 1 at 5, and
        // value 2, the default, at 10.
        switch (span.getValue()) {
        case 0:
            lineTop = top;
            break;
        case 1:
            lineTop = top + (descent - top - charHeight) / 2;
            break;
        case 2:
            lineTop = descent - charHeight;
            break;
        }
        return lineTop;
    }

    // ---------------- Attribute ---------------------

    private TextIndentType getTextIndentType() {
        // Defaults when no attribute is found: indent type 1, indent 0, alignment 0, spacing type
        // 2, line alignment 2, layout width 30.
        TextIndentType textIndentType = this
                .getAttributeByParent(TextIndentType.class);
        return textIndentType == null ? new TextIndentType(1) : textIndentType;

    }

    private TextIndent getTextIndent() {
        TextIndent textIndent = this.getAttributeByParent(TextIndent.class);
        return textIndent == null ? new TextIndent(0) : textIndent;
    }

    private ParagraphAlignmentSpan getAlignStyle() {
        ParagraphAlignmentSpan alignSpan = new ParagraphAlignmentSpan(0);
        ParagraphAlignmentSpan attributes = this
                .getAttributeByParent(ParagraphAlignmentSpan.class);
        return attributes == null ? alignSpan : attributes;
    }

    private LineSpacingType getLineSpacingType() {
        LineSpacingType lineSpacingType = new LineSpacingType(2);
        LineSpacingType lineSpaceType = this
                .getAttributeByParent(LineSpacingType.class);
        return lineSpaceType == null ? lineSpacingType : lineSpaceType;
    }

    private LineSpacing getLineSpacing() {
        float mLineSpace = AMOUNT_LINESPACE * getInkPaint().getScreenDensity();
        // A zero density would make the spacing 0, so the unscaled 48 is used.
        if(mLineSpace == 0){
            mLineSpace = AMOUNT_LINESPACE;
        }
        LineSpacing lineSpacing = new LineSpacing(mLineSpace);
        LineSpacing lineSpace = this.getAttributeByParent(LineSpacing.class);
        return lineSpace == null ? lineSpacing : lineSpace;
    }

    private LineAlignmentSpan getLineAlignmentSpan() {
        LineAlignmentSpan lineAlignmentSpan = new LineAlignmentSpan(2);
        LineAlignmentSpan lineSpan = this
                .getAttributeByParent(LineAlignmentSpan.class);
        return lineSpan == null ? lineAlignmentSpan : lineSpan;
    }

    private ParagraphLayoutWidth getParaLayoutWidth() {
        ParagraphLayoutWidth defaultWidth = new ParagraphLayoutWidth(
                DEFAULT_LAYOUT_WIDTH);
        ParagraphLayoutWidth layoutWidth = this
                .getAttributeByParent(ParagraphLayoutWidth.class);
        return layoutWidth == null ? defaultWidth : layoutWidth;
    }

    /**
     * Falls back to the ancestors' attribute, up to the nearest TextBlockNodeRI.
     */
    private <T> T getAttributeByParent(Class<T> clazz) {
        // The own attribute is checked first. The climb stops at the first ancestor that has it,
        // or after checking the nearest TextBlockNodeRI, and yields null when none has it.
        Object object = getAttribute(clazz);
        if (object != null)
            return (T) object;
        CompositeGraphicsNodeRenderer parent = getParent();
        while (parent != null) {
            object = parent.getAttribute(clazz);

            if (object != null || parent instanceof TextBlockNodeRI) {
                break;
            }
            parent = parent.getParent();
        }
        return (T) object;
    }
    
}
