/*
 * Tracks a text selection inside one text block of an ink view: a start and an end character, the
 * range between them, two handle drawables placed on the canvas, and a background colour set on
 * the selected characters through the renderer. setStartEndNode works out the range and calls
 * showSelectionStatu, which draws the handles, paints only the characters whose highlight changed
 * since the last call, and notifies the listener; hideSelectionStatu reverses these steps. Touch
 * hit tests reuse the same handle rectangles that are drawn, built from measured character bounds.
 * replace and delete edit the block, either inside one paragraph with the helper's delete and
 * insert actions or across paragraphs with a custom undoable action that cuts, appends the
 * replacement and merges the later paragraphs into the first. The renderer is looked up through
 * the view's editor on every use.
 */
package com.elnovex.widget.ui;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.FlattenableNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.style.WordBackground;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.ArrayList;

public class WordSelection {

    private TextBlockNode mTextBlockNode;
    private NodeSequence mSelectionNodes;// 光标选中的字的访问
    /**
     * Target range from the start to the end character inclusive, as set by setStartEndNode;
     * showTextHeightLight compares it with mSelectionNodes to find which characters need
     * repainting.
     */
    private NodeSequence mMoveNodes;

    private InkView mInkView;
    private InkCanvas mInkCanvas;

    private boolean mIsSelected; // 用到记录是否有选择状态
    // 根据拖动变化的节点等
    private CharNode mStartNode; // 开始选择的字
    private CharNode mEndNode;
    
    /**
     * Extra pixels added on every side of the text block, beyond one handle's size, when deciding
     * whether a handle is drawn.
     */
    private static final int EXPANSION_BOUNDS = 5;
    /**
     * 10 dp turned into pixels with the system display metrics; each handle overlaps the character
     * edge by this much, e.g. 20 px at a density of 2.0.
     */
    public static final int PIXEL_TOLERANCE = 
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Resources.getSystem().getDisplayMetrics());

    /**
     * The two drawables are loaded once per instance and reused, so their bounds must be set again
     * before each time they are added to the canvas.
     */
    ResourceManager mRm = ResourceManager.getDefault();
    Drawable mStrartDrawable = mRm.getDrawable("select_text_start");
    Drawable mEndDrawable = mRm.getDrawable("select_text_end");
    private OnWordSelectionListener mOnWordSelectionListener;

    /**
     * Opaque ARGB colour painted behind selected characters; the value 0 below is fully
     * transparent and is used to clear that background.
     */
    private static final int SELECT_TEXT_BACKGROUND = 0XFFDCE6EB;
    private static final int NOT_SELECT_TEXT_BACKGROUND = 0;
    private WordBackground mWordBackground = new WordBackground(SELECT_TEXT_BACKGROUND);

    /**
     * Caches the canvas once, so the view must already have its canvas when this object is built.
     */
    public WordSelection(InkView ink) {
        mInkView = ink;
        mInkCanvas = ink.getInkCanvas();
    }

    /**
     * 设置TextBlockNode
     */
    public void setTextBlockNode(TextBlockNode node) {
        mTextBlockNode = node;
    }

    /**
     * Both nodes must be found in the block's sequence or nothing changes. If start comes after
     * end, the fields and the range keep their old values, yet the handles and highlight are still
     * redrawn. Example: start at index 3 and end at 5 give subSequence(3, 6), three characters.
     */
    public void setStartEndNode(CharNode start, CharNode end) {
        if (start == null || end == null) {
            return;
        }
        Editable editable = (Editable) mTextBlockNode.getNodeSequence();
        int startIndex = editable.indexOf(start);
        if (startIndex == -1) {
            return;
        }
        int endIndex = editable.indexOf(end);
        if (endIndex == -1) {
            return;
        }
        if (startIndex <= endIndex) {
            mStartNode = start;
            mEndNode = end;
            mMoveNodes = editable.subSequence(startIndex, endIndex + 1);
        }
        // Removes the old handles first so drawSelectionFlag can add them again at their new
        // bounds.
        hideSelectionFlag();
        showSelectionStatu();
    }

    /**
     * Changes only the handle position; mMoveNodes is not recomputed, so the highlighted range
     * stays as it was.
     */
    public void setStartNode(CharNode node) {
        mStartNode = node;
        if (mEndNode != null)
            showSelectionStatu();
    }

    public CharNode getStartNode() {
        return mStartNode;
    }

    public void setEndNode(CharNode node) {
        mEndNode = node;
        if (mStartNode != null)
            showSelectionStatu();
    }

    public CharNode getEndNode() {
        return mEndNode;
    }

    /**
     * 获得开始选中标记的边框
     */
    public Rect getStartBounds(CharNode start) {
        // measure already maps the character through the view transform, so the returned Rect is
        // in view coordinates, matching touch points.
        RectF charBounds = getInkRender().measure(start, true);
        // The start handle hangs below the character and to its left, with its right edge
        // PIXEL_TOLERANCE past the character's left edge. Example: left 100, bottom 50, a 30x40
        // drawable and a tolerance of 20 give Rect(90, 50, 120, 90).
        int left = (int) charBounds.left - mStrartDrawable.getIntrinsicWidth() + PIXEL_TOLERANCE;
        int top = (int) charBounds.bottom;
        int right = (int) charBounds.left + PIXEL_TOLERANCE;
        int bottom = (int) charBounds.bottom + mStrartDrawable.getIntrinsicHeight();
        Rect rect = new Rect(left, top, right, bottom);
        return rect;
    }

    public Rect getEndBounds(CharNode end) {
        RectF charBounds = getInkRender().measure(end,true);
        // Mirror of the start handle: the left edge sits PIXEL_TOLERANCE inside the character's
        // right edge. Example: right 200, width 30, tolerance 20 give left 180 and right 210.
        int left = (int) charBounds.right - PIXEL_TOLERANCE;
        int top = (int) charBounds.bottom;
        int right = (int) charBounds.right + mEndDrawable.getIntrinsicWidth() - PIXEL_TOLERANCE;
        int bottom = (int) charBounds.bottom + mEndDrawable.getIntrinsicHeight();
        Rect rect = new Rect(left, top, right, bottom);
        return rect;
    }

    /**
     * Maps the rectangle in place through the renderer's view transform; with no renderer the
     * matrix stays identity, so the rectangle ends up unchanged.
     */
    public void handleSetBoundTranslate(RectF boundsSrc) {
        Matrix matrix = new Matrix();
        RectF dst = new RectF();
        if (getInkRender() != null)
            getInkRender().getViewTransform(matrix);
        if (matrix != null) {
            Helper.mapRect(boundsSrc, matrix, dst);
            boundsSrc.set(dst);
        }
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Returns false unless a selection is shown. The point is truncated to int and tested against
     * the same rectangle used to draw the start handle, so the hit area equals the handle image.
     */
    public boolean isIntersectStart(PointF point) {
        if (!mIsSelected)
            return false;
        Rect rect = getStartBounds(mStartNode);
        if (rect.contains((int) point.x, (int) point.y)) {
            // 击中
            return true;
        }
        return false;
    }

    public boolean isIntersectEnd(PointF point) {
        if (!mIsSelected)
            return false;
        Rect rect = getEndBounds(mEndNode);
        if (rect.contains((int) point.x, (int) point.y)) {
            return true;
        }
        return false;
    }

    /**
     * onSelection is called on every showSelectionStatu and cancleSelection on every
     * hideSelectionStatu, even if the state did not change.
     */
    public static interface OnWordSelectionListener {
        void onSelection();

        void cancleSelection();
    }

    public void setOnWordSelectionListener(OnWordSelectionListener listener) {
        mOnWordSelectionListener = listener;
    }

    /**
     * 画出选中状态标记
     */
    private void drawSelectionFlag() {
        // Bounds of the whole text block in view coordinates, the same space as the handle
        // rectangles.
        RectF textRectF = getInkRender().measure(mTextBlockNode, true);
        /**
         * 扩大文字块的区域，只画出落在这个范围内的选中标记
         */
        Rect expansionBounds = new Rect();
        // The block is grown on all four sides by the start drawable's size plus EXPANSION_BOUNDS,
        // and this area is used for both handles. A handle whose rectangle reaches past it is not
        // added.
        expansionBounds.right = (int) (textRectF.right + mStrartDrawable.getIntrinsicWidth() + EXPANSION_BOUNDS);
        expansionBounds.top = (int) (textRectF.top - mStrartDrawable.getIntrinsicHeight() - EXPANSION_BOUNDS);
        expansionBounds.left = (int) (textRectF.left - mStrartDrawable.getIntrinsicWidth() - EXPANSION_BOUNDS);
        expansionBounds.bottom = (int) (textRectF.bottom + mStrartDrawable.getIntrinsicHeight() + EXPANSION_BOUNDS);
        Rect startBounds = getStartBounds(mStartNode);
        Rect endBounds = getEndBounds(mEndNode);
        if(expansionBounds.contains(startBounds)){
            mStrartDrawable.setBounds(getStartBounds(mStartNode));
            mInkCanvas.addDrawable(InkCanvas.DRAW_LAYER, mStrartDrawable);
        }
        if(expansionBounds.contains(endBounds)){
            mEndDrawable.setBounds(getEndBounds(mEndNode));
            mInkCanvas.addDrawable(InkCanvas.DRAW_LAYER, mEndDrawable);
        }
    }

    /**
     * 隐藏选中状态标记
     */
    private void hideSelectionFlag() {
        // Removal comes before any re-adding so the canvas never holds the same handle twice.
        mInkCanvas.removeDrawable(mStrartDrawable);
        mInkCanvas.removeDrawable(mEndDrawable);
    }

    /**
     * 显示文字以及标记状态 设置状态为选中状态
     */
    public void showSelectionStatu() {
        // The flag is set before drawing so hit tests work at once; the listener is told last,
        // after the highlight is applied.
        mIsSelected = true;
        drawSelectionFlag();
        showTextHeightLight();
        if (mOnWordSelectionListener != null) {
            mOnWordSelectionListener.onSelection();
        }
    }

    /**
     * 隐藏文字以及标记状态 设置为未选中状态
     */
    public void hideSelectionStatu() {
        // Clears the flag, removes the handles, restores the background and then tells the
        // listener.
        mIsSelected = false;
        hideSelectionFlag();
        hideTextHightLight();
        if (mOnWordSelectionListener != null) {
            mOnWordSelectionListener.cancleSelection();
        }
    }

    /**
     * 显示文字高亮
     */
    private void showTextHeightLight() {
        // A missing sequence returns early, so no invalidate happens even though mIsSelected is
        // already true.
        Editable editable = (Editable) mTextBlockNode.getNodeSequence();
        if (editable == null)
            return;

        // With no target range yet, nothing is painted and the renderer is only invalidated.
        if (mMoveNodes != null) {
            // First show: every character in the range gets the selection background.
            if (mSelectionNodes == null) {
                // 第一次按下--没有拖动的时候，选中一个
                NodeSequence fromShow = mMoveNodes;
                if (getInkRender() != null) {
                    getInkRender().setGraphicsNodeValue(mTextBlockNode, fromShow, SELECT_TEXT_BACKGROUND);
                    mSelectionNodes = fromShow;
                }
            } else {
                // A grown or same-length range paints only the characters new to it, e.g. old
                // [b,c] and new [b,c,d] paint d. A shrunk range clears only the characters that
                // left it, e.g. old [a,b,c] and new [b,c] clear a.
                if (mSelectionNodes.length() <= mMoveNodes.length()) {
                    NodeSequence fromShow = filterSameNode(mSelectionNodes, mMoveNodes);
                    if (getInkRender() != null) {
                        getInkRender().setGraphicsNodeValue(mTextBlockNode, fromShow, SELECT_TEXT_BACKGROUND);
                    }
                } else {
                    NodeSequence fromClear = filterSameNode(mMoveNodes, mSelectionNodes);
                    if (getInkRender() != null)
                        getInkRender().setGraphicsNodeValue(mTextBlockNode, fromClear, NOT_SELECT_TEXT_BACKGROUND);
                }
                // The current range is stored as a new ArrayNodeSequence built from toArray, which
                // becomes the baseline for the next comparison.
                mSelectionNodes = new ArrayNodeSequence(mMoveNodes.toArray());
            }
        }
        if (getInkRender() != null)
            getInkRender().onInvalidate(null);
    }

    /**
     * Returns, in order, the nodes of the second argument that the first does not contain;
     * contains is called once per node, so the cost grows with the product of both lengths.
     */
    private NodeSequence filterSameNode(NodeSequence show, NodeSequence hide) {
        ArrayList<GraphicsNode> destNodes = new ArrayList<GraphicsNode>();
        GraphicsNode node;
        boolean isExist;
        for (int j = 0; j < hide.length(); j++) {
            node = hide.nodeAt(j);
            isExist = show.contains(node);
            if (!isExist) {
                destNodes.add(node);
            }
        }
        return new ArrayNodeSequence(destNodes);
    }

    /**
     * 隐藏选中文字高亮
     */
    private void hideTextHightLight() {
        // The background is cleared only when both ranges exist. Start and end are always reset,
        // but mMoveNodes is kept, so a later first show repaints that range in full.
        if (mTextBlockNode == null)
            return;
        Editable editable = (Editable) mTextBlockNode.getNodeSequence();
        if (editable == null) {
            return;
        }
        if (mMoveNodes != null && mSelectionNodes != null) {
            if (getInkRender() != null) {
                getInkRender().setGraphicsNodeValue(mTextBlockNode, mSelectionNodes, NOT_SELECT_TEXT_BACKGROUND);
                getInkRender().onInvalidate(null);
            }
            mSelectionNodes = null;
        }
        mStartNode = null;
        mEndNode = null;
    }

    /**
     * 获得InkRender 不能在setInkEditor(inkView的函数)之前调用
     */
    private InkRenderer getInkRender() {
        // The chain is read again on each call, so a replaced editor or renderer is picked up.
        return mInkView.getInkEditor().getInkRenderer();
    }

    /**
     * 获得选中各个字的字符串拼接出来的String
     */
    public String getString() {
        // Returns null when nothing is highlighted, and an empty string when the selection holds
        // no CharNode. Other node types are skipped.
        if (mSelectionNodes == null)
            return null;
        String resultStr = "";
        for (int i = 0; i < mSelectionNodes.length(); i++) {
            GraphicsNode node = mSelectionNodes.nodeAt(i);
            if (node instanceof CharNode) {
                CharNode charNode = (CharNode) node;
                resultStr += charNode.getText();
            }
        }
        return resultStr;
    }

    /**
     * Groups the selection into runs by parent and puts a newline between runs but not after the
     * last. Example: "ab" in one paragraph and "c" in the next give "ab\nc". Returns an empty
     * string, not null, when nothing is selected.
     */
    public String getStringWithBreakLine() {
        if (mSelectionNodes == null)
            return "";
        ArrayList<NodeSequence> childNodes = new ArrayList<NodeSequence>();
        ArrayList<GraphicsNode> parentNodes = new ArrayList<GraphicsNode>();
        classify(mSelectionNodes, childNodes, parentNodes);
        String resultStr = "";
        for (int i = 0; i < parentNodes.size(); i++) {
            NodeSequence child = childNodes.get(i);
            for (int j = 0; j < child.length(); j++) {
                GraphicsNode node = child.nodeAt(j);
                if (node instanceof CharNode) {
                    CharNode charNode = (CharNode) node;
                    resultStr += charNode.getText();
                }
            }
            if (i < parentNodes.size() - 1)
                resultStr += "\n";
        }
        return resultStr;
    }

    /**
     * 获得选中的字结点
     */
    public NodeSequence getSelectedCharNode() {
        return mSelectionNodes;
    }

    /**
     * 获得选中标记的最大宽度
     */
    public float getCursorDrawableWidth() {
        // The larger of the two intrinsic widths, e.g. 30 and 28 give 30.
        float startWidth = mStrartDrawable.getIntrinsicWidth();
        float endWidth = mEndDrawable.getIntrinsicWidth();
        return startWidth > endWidth ? startWidth : endWidth;
    }

    /**
     * 获得选中标记的最大高度
     */
    public float getCursorDrawableHeight() {
        float startHeight = mStrartDrawable.getIntrinsicHeight();
        float endHeight = mEndDrawable.getIntrinsicHeight();
        return startHeight > endHeight ? startHeight : endHeight;
    }

    /**
     * Returns the first node that select(cls) finds under a Flattenable parent, or null when the
     * parent is not Flattenable or nothing matches.
     */
    private <T> T findFirstChild(GraphicsNode parent, Class<T> cls) {
        T ret = null;
        NodeSequence selection;
        if (parent instanceof Flattenable) {
            Flattenable parentNodeSequence = (Flattenable) parent;
            
            selection = parentNodeSequence.select(cls);
            if (selection != null && selection.length() > 0) {
                ret = (T) selection.nodeAt(0);
            }
        }

        return ret;
    }

    /**
     * 判断所选的第一个字是否位于段首
     * 
     * @param textBlockEditable
     *            textblock 的结点序列
     * @param selectedNodes
     *            所选节点
     */
    private boolean getPrePara(Editable textBlockEditable, NodeSequence selectedNodes) {
        // True when the first selected node is first in the flattened block, or when the node just
        // before it has a different parent, which means a new paragraph starts there.
        int index0 = textBlockEditable.indexOf(selectedNodes.nodeAt(0));
        if (index0 == 0) {
            return true;
        } else {
            GraphicsNode gn = textBlockEditable.nodeAt(index0 - 1);
            if (selectedNodes.nodeAt(0).getParent() != gn.getParent()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断所选的最后一个字是否位于段尾
     * 
     * @param textBlockEditable
     *            textblock 的结点序列
     * @param selectedNodes
     *            所选节点
     */
    private boolean getNextPara(Editable textBlockEditable, NodeSequence selectedNodes) {
        // True when the last selected node is last in the block, or when the node right after it
        // belongs to another parent.
        GraphicsNode gn = selectedNodes.nodeAt(selectedNodes.length() - 1);
        int indexTb = textBlockEditable.indexOf(gn);
        if (textBlockEditable.indexOf(gn) == textBlockEditable.length() - 1) {
            return true;
        } else {
            GraphicsNode gtb = textBlockEditable.nodeAt(indexTb + 1);
            if (gn.getParent() != gtb.getParent()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 跨段落删除或替换时使用的Action
     * 
     * @param textBlockEditable
     *            TextBlock
     * @param selectedNodes
     *            要删除的节点
     * @param replaceNodes
     *            不为空：要增添的新数据 为空：就是删除功能
     * @param childNodes
     *            每段中要删除的数据结点
     * @param parentNodes
     *            要删除节点所在的父结点
     * @param isFirstParInTextBlock
     *            判断是否删第一段在textblock里面
     * @param isPrePara
     *            所选的第一个字是否位于段首
     * @param isNextPara
     *            所选的最后一个字是否位于段尾
     * @param index
     *            所选第一个字在第一段中的位置
     * @param indexPara
     *            记录第一段的位置
     */
    private UndoRedo.Action deleteParaAction(final Editable textBlockEditable, final NodeSequence selectedNodes,
            final NodeSequence replaceNodes, final ArrayList<NodeSequence> childNodes,
            final ArrayList<GraphicsNode> parentNodes, final boolean isFirstParInTextBlock,
            final boolean isPrePara, final boolean isNextPara, final int index, final int indexPara) {
        // redo repeats the direct path in replace: cut the selected characters from each
        // paragraph, append the replacement to the first paragraph, then merge each later
        // paragraph into it and remove that paragraph.
        UndoRedo.Action action = new UndoRedo.Action() {
            @Override
            public void redo() {
                for (int i = 0; i < parentNodes.size(); i++) {
                    GraphicsNode pn = parentNodes.get(i);
                    Editable pnEditable = (Editable) ((FlattenableNode) pn).getNodeSequence();
                    pnEditable.delete(childNodes.get(i));
                    // An emptied paragraph is removed from the block, except the first one when it
                    // is also the block's first paragraph.
                    if (pnEditable.length() == 0) {
                        if (!isFirstParInTextBlock || i != 0) {
                            textBlockEditable.delete(pn);
                        }
                    }
                }
                GraphicsNode gnode = parentNodes.get(0);
                if (gnode instanceof ParagraphNode) {
                    Editable fistNodeEditable = (Editable) ((ParagraphNode) gnode).getNodeSequence();
                    // After the cut, the first paragraph ends where the selection began, so
                    // appending puts the replacement there. Example: paragraphs "abc" and "de"
                    // with "bc" and "d" selected become "a" and "e", and appending "X" gives "aX".
                    fistNodeEditable.append(replaceNodes);
                    for (int j = 1; j < parentNodes.size(); j++) {
                        GraphicsNode pn = parentNodes.get(j);
                        if (pn instanceof ParagraphNode) {
                            ((ParagraphNode) gnode).merge(pn);
                            textBlockEditable.delete(pn);
                        }
                    }
                }
            }

            @Override
            public void undo() {
                // undo rebuilds the paragraphs from the stored runs, index and indexPara, which
                // were captured before any edit.
                NodeSequence subSequenceChar =null;
                
                // 第一段
                GraphicsNode gnode = parentNodes.get(0);
                Editable fistNodeEditable = (Editable) ((ParagraphNode) gnode).getNodeSequence();
                int paraLength1 = fistNodeEditable.length();
                // The characters after the prefix plus the replacement are the tail that merging
                // brought in from the last paragraph. Example: "aXe" with index 1 and a
                // replacement of length 1 gives the tail from 2 to 3, that is "e".
                if (replaceNodes != null) {
                    // 取得范围之后的字的集合
                    if (replaceNodes.length() + index < paraLength1) {// 头两段
                        subSequenceChar = fistNodeEditable.subSequence(
                                replaceNodes.length() + index, paraLength1);
                    }
                } else {// 删除
                    if (index < paraLength1) {// 头两段
                        subSequenceChar = fistNodeEditable.subSequence(index, paraLength1);
                    }
                }
             // 第一段
                Editable pnEditableHead = (Editable) ((FlattenableNode) gnode).getNodeSequence();
                if (replaceNodes != null && replaceNodes.length() > 0 ) {
                    pnEditableHead.delete(replaceNodes);
                }
                // 头结点加上里面含有的字的集合
                pnEditableHead.insert(index, childNodes.get(0));
            // 尾节点，第一段
                if(subSequenceChar!=null)
                pnEditableHead.delete(subSequenceChar);
                
            // 尾节点，最后一段
                ParagraphNode gnode2 = (ParagraphNode) parentNodes.get(parentNodes.size() - 1);
                Editable last = (Editable) ((FlattenableNode) gnode2).getNodeSequence();
                // The last paragraph object is reused: its content is cleared and then refilled
                // with its original selected run, followed by the tail when the selection did not
                // end at that paragraph's end.
                last.clear();
                if (!isNextPara ) {
                    if(subSequenceChar!=null){
                	last.append(childNodes.get(parentNodes.size() - 1));
                	last.append(subSequenceChar);
                    }else{
                	last.append(childNodes.get(parentNodes.size() - 1));
                    }
                    
                } else {
                    last.append(childNodes.get(parentNodes.size() - 1));// 添加原来的字;
                }
                
                GraphicsNode parentNode = gnode.getParent();
                
                if (parentNode != null && (parentNode instanceof Flattenable)) {
                    Flattenable flattenable = (Flattenable) parentNode;
                    // textblock
                    NodeSequence pargraphs = flattenable.select(ParagraphNode.class);
                    if (pargraphs == null) {
                        return;
                    }
                    NodeSequence cw = flattenable.getNodeSequence();
                    if (cw instanceof Editable) {
                        Editable editable = (Editable) cw;
                        // When the first paragraph stayed in the block, paragraphs 1 and up are
                        // put back at indexPara + i; the middle ones get their runs back here,
                        // since the last one was refilled above.
                        if (!isPrePara) {// 所选的第一个字不在段首
                            for (int i = 1; i < parentNodes.size(); i++) {
                                Editable no = (Editable) ((FlattenableNode) parentNodes
                                        .get(i)).getNodeSequence();
                                // 最后一段已在上面恢复
                                if (i != parentNodes.size() - 1) {
                                    no.append(childNodes.get(i));
                                }
                                editable.insert(indexPara + i, parentNodes.get(i));
                            }
                        } else {// 所选的第一个字在段首
                            // When the selection began at a paragraph start, the first paragraph
                            // is also removed if it still leads the block, so every paragraph is
                            // inserted again from indexPara onward.
                            for (int i = 0; i < parentNodes.size(); i++) {
                                Editable no = (Editable) ((FlattenableNode) parentNodes
                                        .get(i)).getNodeSequence();
                                if (i != parentNodes.size() - 1 && i != 0) {
                                    no.append(childNodes.get(i));
                                }
                                if (i == 0 && pargraphs.nodeAt(0) == parentNodes.get(0)) {// 清除
                                    editable.delete(parentNodes.get(0));
                                }
                                editable.insert(indexPara + i, parentNodes.get(i));
                            }
                        }
                    }
                }
            }
        };

        return action;
    }

    /**
     * 替换文字 或删除文字。
     * 
     * @param nodes
     *            null 表示删除文字。
     * @return 没有文字块时返回false，否则返回true。
     */
    public boolean replace(final NodeSequence nodes) {
        // Needs a non-empty mSelectionNodes, since classify reads its first node.
        if (mTextBlockNode == null)
            return false;
        Editable textBlockEditable = (Editable) mTextBlockNode.getNodeSequence();
        if (textBlockEditable == null) {
            return false;
        }
        ArrayList<NodeSequence> childNodes = new ArrayList<NodeSequence>();
        ArrayList<GraphicsNode> parentNodes = new ArrayList<GraphicsNode>();
        classify(mSelectionNodes, childNodes, parentNodes);

        // classify always adds at least one parent, so this branch means the selection lies within
        // one paragraph.
        if (parentNodes.size() <= 1) {
            Editable tmpEditable = (Editable) (((FlattenableNode) parentNodes.get(0))
                    .getNodeSequence());
            // The index is read before deleting so the insertion lands where the selection began.
            // Example: in "hello" with "ll" at index 2, deleting gives "heo" and inserting "LL" at
            // 2 gives "heLLo".
            int index = tmpEditable.indexOf(mSelectionNodes.nodeAt(0));
            //添加undo---delete
            UndoRedo.Action action = ActionHelper.createDeleteAction(tmpEditable, mSelectionNodes);
            if (mInkView != null) {
                mInkView.addAndDoAction(action);
            } else {
                tmpEditable.delete(mSelectionNodes);
            }
            // 添加undo--insert
            if (nodes == null || nodes.length() == 0) {
                tmpEditable.insert(index, nodes);
            }else{
                // The insertion is recorded as its own action, separate from the deletion.
                action = ActionHelper.createInsertAction(tmpEditable, index, nodes);
                if (mInkView != null) {
                    mInkView.addAndDoAction(action);
                } else {
                    tmpEditable.insert(index, nodes);
                }
            }
            return true;
        }else{// 跨段落删除
            
            // When the first selected paragraph is the block's first, it is kept even if it
            // becomes empty.
            boolean isFirstParInTextBlock = false;
            ParagraphNode firstPNode = findFirstChild(mTextBlockNode, ParagraphNode.class);
            if (firstPNode == parentNodes.get(0)) {
                isFirstParInTextBlock = true;
            }
            boolean isPrePara = getPrePara(textBlockEditable, mSelectionNodes);
            boolean isNextPara = getNextPara(textBlockEditable, mSelectionNodes);

            // indexPara is the first selected paragraph's position among the block's paragraphs,
            // and index is the first selected character's position inside it. Both stay 0 when the
            // block has no paragraphs.
            NodeSequence sequence = mTextBlockNode.select(ParagraphNode.class);
            int indexPara = 0;
            int index = 0;
            if (sequence != null && sequence.length() > 0) {
                indexPara = sequence.indexOf(mSelectionNodes.nodeAt(0).getParent());
                Editable seleEditable = (Editable) (((FlattenableNode) mSelectionNodes
                        .nodeAt(0).getParent()).getNodeSequence());
                index = seleEditable.indexOf(mSelectionNodes.nodeAt(0));
            }
            // The action is built before any change. Without a view, the same steps run directly
            // below and the action is not recorded.
            UndoRedo.Action action = deleteParaAction(textBlockEditable, mSelectionNodes, nodes, childNodes,
                    parentNodes, isFirstParInTextBlock, isPrePara, isNextPara, index, indexPara);
            if (mInkView == null) {
                for (int i = 0; i < parentNodes.size(); i++) {
                    GraphicsNode pn = parentNodes.get(i);
                    Editable pnEditable = (Editable) ((FlattenableNode) pn).getNodeSequence();
                    pnEditable.delete(childNodes.get(i));
                    if (pnEditable.length() == 0) {
                        if (!isFirstParInTextBlock || i != 0) {// 当第一段是textblock的第一段，这个段落不删除
                            textBlockEditable.delete(pn);
                        }
                    }
                }
                GraphicsNode gnode = parentNodes.get(0);
                if (gnode instanceof ParagraphNode) {
                    Editable fistNodeEditable = (Editable) ((ParagraphNode) gnode)
                            .getNodeSequence();
                    fistNodeEditable.append(nodes);
                    for (int j = 1; j < parentNodes.size(); j++) {
                        GraphicsNode pn = parentNodes.get(j);
                        if (pn instanceof ParagraphNode) {
                            ((ParagraphNode) gnode).merge(pn);
                            textBlockEditable.delete(pn);
                        }
                    }
                }
            } else {
                mInkView.addAndDoAction(action);
            }
            return true;
        }
    }

    /**
     * 将所选的节点分类，分别保存在childNodes和parentNodes的两个集合中
     * 
     * @param nodes
     *            所选的节点
     * @param result
     *            分类以后的字结点的集合
     * @param parents
     *            分类以后所选择节点的各个父结点
     */
    private void classify(NodeSequence nodes, ArrayList<NodeSequence> result,
            ArrayList<GraphicsNode> parents) {
        // Splits the selection into runs of consecutive nodes with the same parent and fills both
        // lists in parallel. Runs are not merged by parent: [a, b in p1, c in p2, d in p1] gives
        // parents [p1, p2, p1].
        GraphicsNode savedParent = nodes.nodeAt(0).getParent();
        int savedIndex = 0;
        int size = nodes.length();
        for (int i = 1; i < size; i++) {
            GraphicsNode item = nodes.nodeAt(i);
            GraphicsNode parent = item.getParent();
            if (parent != savedParent) {
                parents.add(savedParent);
                savedParent = parent;
                result.add(nodes.subSequence(savedIndex, i));
                savedIndex = i;
            }
        }
        parents.add(savedParent);
        result.add(nodes.subSequence(savedIndex, size));
    }

    /**
     * 删除选中的文字，并返回选中范围之后的字符结点。
     */
    public GraphicsNode delete() {

        // Returns null when there is no block or sequence, and also when the last selected node is
        // the block's final node.
        if (mTextBlockNode == null)
            return null;

        NodeSequence nodes = mTextBlockNode.getNodeSequence();
        if (nodes == null)
            return null;

        // The node after the selection is found before replace removes the selected nodes, so the
        // caret can go there afterwards.
        GraphicsNode endNode = mSelectionNodes.nodeAt(mSelectionNodes.length() - 1);

        int index = nodes.indexOf(endNode);

        GraphicsNode caretNode;
        if (nodes.indexOf(endNode) == nodes.length() - 1) {
            caretNode = null;
        } else {
            caretNode = nodes.nodeAt(index + 1);
        }

        replace(null);

        return caretNode;
    }

    /**
     * Removes only the handle drawables; the highlight and mIsSelected stay as they are.
     */
    public void deleteDraw() {
        hideSelectionFlag();
    }

}
