/*
 * Turns touch input on an ink view into a set of selected graphics nodes and offers a copy, paste
 * and cut popup for them. A pen or mouse drag, or a finger drag after a long press, draws a dashed
 * rectangle on the selection layer. On release, that rectangle adds the nodes lying mostly inside
 * it, while a short tap picks the single node under the point or clears the selection.
 * SelectionState holds the selected list and a changed flag: callers mutate it, then fire and
 * reset the flag, which reaches the subclass hook and the listener with char nodes collapsed to
 * their text block. Finger long presses run through longPressDeal and a delayed runnable that
 * performs a point selection and shows the popup.
 */
package com.elnovex.widget.ui;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;
import com.elnovex.widget.ui.painter.ShapeCanvasPainter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择状态门面。这个类提供了选择所需要的基本功能：
 *
 * 将图形进行选择后，SelectionUI会拾取当前用户所选择的对象（输入到控件中的元素）
 * ，并且在视图的画布部分绘制选择状态，如果用户再次点击，则重新计算选中状态。
 * 如果用户点击了空白区域，则会放弃当前的选中状态，在对选中元素做清除、格式化等操作之前要结束SelectionUI的
 * 选中状态（注意，这里只是隐藏了选中框，没有修改数据）。* */
public class SelectionUI extends UI.AbstractUI {
	
	// Selection zone related members
	
	// The content is used to draw the dotted line
	// that connect four point of the rect area
	private static final DashPathEffect ZONE_GHOST_PATH_EFFECT =
			new DashPathEffect(new float[]{5,5},0);
	/**
	 * Size of the unit square the zone shape is drawn in; it also sets the click threshold below.
	 */
	private static final int ZONE_GHOST_TEMPLATE_WIDTH = 10;
	/**
	 * Square outline that the painter stretches to the dragged rectangle's bounds.
	 */
	private static final Path ZONE_GHOST_SHAPE = new Path();

    static {
        // The outline returns to the origin with lineTo rather than close(), giving four plain
        // segments for the dash effect.
        ZONE_GHOST_SHAPE.moveTo(0, 0);
        ZONE_GHOST_SHAPE.lineTo(0, ZONE_GHOST_TEMPLATE_WIDTH);
        ZONE_GHOST_SHAPE.lineTo(ZONE_GHOST_TEMPLATE_WIDTH, ZONE_GHOST_TEMPLATE_WIDTH);
        ZONE_GHOST_SHAPE.lineTo(ZONE_GHOST_TEMPLATE_WIDTH, 0);
        ZONE_GHOST_SHAPE.lineTo(0, 0);
    }

	/**
	 * A touch counts as a click while both axes stay within 10 pixels of the down point,
	 * inclusive; e.g. down at (100,100) and up at (108,95) is a click, up at (111,100) is not.
	 */
	private static final int SELECTION_ZONE_MIN_DISTANCE = ZONE_GHOST_TEMPLATE_WIDTH;

	
	// Tracks the selected nodes
	protected SelectionState mSelectionState = new SelectionState();
	/**
	 * Drawn on the selection layer during a drag; on release its shape bounds are read back as the
	 * selection rectangle.
	 */
	private ShapeCanvasPainter mSelectionZonePainter;
	
	// Indicates the finger down point when
	// a selection zone is start up
	private PointF mFirstPoint = new PointF();
 
	
	/**
	 * The dash effect draws 5 pixels on and 5 off, and the shape is registered with its 10x10
	 * template bounds so later setShapeBounds calls scale it to the drag.
	 */
	public SelectionUI() {
		mSelectionZonePainter = new ShapeCanvasPainter();
		mSelectionZonePainter.getPaint().setPathEffect(ZONE_GHOST_PATH_EFFECT);
		mSelectionZonePainter.setShape(ZONE_GHOST_SHAPE, 0, 0, 
				ZONE_GHOST_TEMPLATE_WIDTH, ZONE_GHOST_TEMPLATE_WIDTH);
	}
	
	@Override
	public void endEdit() {
        // The current selection is kept.
	}

    /**
     * Called when selection status changed.
     */
    protected void onSelectedChanged(NodeSequence seq) {
        // derive me if you need custom selection
    }
    /**
     * Called when selection need to refresh.
     */
    protected void refreshSelection() {
        // derive me if you need custom selection
    }
    /**
     * Fills the screen rectangle that anchors the popup; the base version leaves rectF as passed,
     * so callers get an empty rectangle at the origin unless a subclass fills it.
     */
    protected void getSelectBounds(RectF rectF) {

    }

    public GraphicsNode[] getSelectedGraphicsNode() {
        // ArrayList.toArray returns a new array, so changing it does not alter the selection.
        return mSelectionState.mSelectedElements.toArray(new GraphicsNode[0]);
	}

    public boolean isSelected() {
    	return mSelectionState.isSelected();
    }

    /**
     * 将选择状态设置在参数所指定的图形元素之上
     *
     * @param node 所要选择的图形元素
     */
    public void selectGraphicNode(GraphicsNode node) {
        // A single selection empties the list first and calls onClearSelected; the flag is then
        // fired once and reset so the next touch does not report it again.
        handleSelection(node, false);
        if (mSelectionState.isStateChanged()) {
            mSelectionState.fireSelectedChanged();
            mSelectionState.setStateUnchanged();
        }
    }

    /**
     * 将输入的图形节点置为选择状态
     *
     * @param nodes 图形节点的集合，NodeSequence
     */
    public void selectGraphicsNodes(NodeSequence nodes) {
        // These nodes are appended to the current selection; ones already selected are skipped.
        List<GraphicsNode> nodeList = ArraysUtil.toList(nodes);
        handleSelection(nodeList);
        if (mSelectionState.isStateChanged()) {
            mSelectionState.fireSelectedChanged();
            mSelectionState.setStateUnchanged();
        }
    }

    /**
     * 清除选择，使视图脱离选择状态。
     */
    public void clearSelection() {
    	// The popup is hidden before the list is emptied; no change event fires here, so the set
    	// flag is reported by the next fire, as onEmptySelected.
    	hideCopyPasteEntendButton();
        mSelectionState.clearSelected();
        refreshSelection();
    }

    /**
     * 选择变化回调，在用户选择的对象发生改变时，会激活这个回调
     * @see OnSelectedChangedListener
     */
    public static interface OnSelectedChangedListener {
    	
    	/**
    	 * Receives the filtered sequence when two or more nodes remain after char nodes are
    	 * collapsed and audio nodes dropped.
    	 */
    	void onMutipleSelected(NodeSequence mutipleSelectedElements);
    	
    	/**
    	 * Receives the only node left after filtering.
    	 */
    	void onSingleSelected(GraphicsNode singleSelectedElement);
    	
    	/**
    	 * Called when filtering leaves nothing, e.g. after a clear or when only audio nodes were
    	 * selected.
    	 */
    	void onEmptySelected();

        // Called as soon as the selection is cleared
        void onClearSelected();
    }
    
    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnSelectedChangedListener mListener = null;

    /**
     * 设置选择变化监听者
     */
    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
    	mListener = listener;
    }

    /**
     * Returns true for every action, so the view always consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFirstPoint.set(x, y);
                break;

            case MotionEvent.ACTION_UP:
            	// The dashed rectangle is removed on every release, before deciding what the
            	// gesture selects.
            	eraseSelectionZone();
            	// A drag beyond the click threshold selects by rectangle when the pointer is not a
            	// finger, or when a long press already fired; the bounds are the last ones drawn
            	// by ACTION_MOVE.
            	if (!isClick(x, y) && (event.getToolType(0) !=
                      MotionEvent.TOOL_TYPE_FINGER || mHasPerformedLongPress)) {
	            	RectF bounds = new RectF();
	            	mSelectionZonePainter.getShapeBounds(bounds);
	            	handleSelection(bounds, true);

                } else if (!mHasPerformedLongPress) {

	            	// Taps, and finger drags without a long press, pick the single node under the
	            	// point; if none is there the selection is cleared.
	            	handleSelection(x, y, false);
                }
                // After a long press SimpleDealForOnTouch has already fired the change and shown
                // the popup, so release adds nothing more.
                if (!mHasPerformedLongPress) {
                    if (mSelectionState.isStateChanged()) {
                        mSelectionState.fireSelectedChanged();
                        mSelectionState.setStateUnchanged();
                    }
                    if (mSelectionState.isSelected()) {
                        // Posting to the view's handler places the popup after the current event
                        // finishes; without a view it is placed at once.
                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                RectF rectF = new RectF();
                                getSelectBounds(rectF);
                                showCopyPasteExtendButton(1, rectF);
                           }
                        };
                        InkView inkView = getInkView();
                        if (inkView != null) {
                            inkView.getHandler().post(r);
                        }else {
                            RectF rectF = new RectF();
                            getSelectBounds(rectF);
                            showCopyPasteExtendButton(1, rectF);
                        }
                    }else if (isClick(x, y)) {
                         // A 1x1 rectangle at the tap anchors the popup; a tap at (40,60) gives
                         // (40,60,41,61).
                         RectF rectF = new RectF();
                         rectF.left = x;
                         rectF.top = y;
                         rectF.right = rectF.left + 1;
                         rectF.bottom = rectF.top + 1;
                         // Mode 4 is used for a tap with nothing selected, mode 1 above when
                         // something is selected.
                         showCopyPasteExtendButton(4, rectF);
                    }
                }
                break;
             case MotionEvent.ACTION_MOVE:
                 // Same test as the rectangle branch on release, so a finger dragging without a
                 // long press never draws a rectangle.
                 if (!isClick(x, y) && (event.getToolType(0) !=
                                MotionEvent.TOOL_TYPE_FINGER || mHasPerformedLongPress))
                             {
                     	    drawSelectionZone(x, y);
                 }
                break;
            default:
        }
        return true;
    }

    private boolean isClick(float x, float y) {
        return Math.abs(x - mFirstPoint.x) <= SELECTION_ZONE_MIN_DISTANCE
                && Math.abs(y - mFirstPoint.y) <= SELECTION_ZONE_MIN_DISTANCE;
    }

    private void drawSelectionZone(float x, float y) {
        InkCanvas canvas = getInkCanvas();
        if (canvas == null) {
            return;
        }
        canvas.addDrawable(InkCanvas.SELECTION_LAYER, mSelectionZonePainter);
        // The rectangle spans the down point and the current point, and feeds the painter's shape
        // bounds.
        final RectF rect = Helper.getComputedRectangle(mFirstPoint.x, mFirstPoint.y, x, y);
        mSelectionZonePainter.invalidateSelf();
        mSelectionZonePainter.setShapeBounds(rect);
        mSelectionZonePainter.invalidateSelf();
    }
    
    private void eraseSelectionZone() {
        InkCanvas canvas = getInkCanvas();
        if (canvas == null) {
            return;
        }
        canvas.removeDrawable(mSelectionZonePainter);
    }
    
    private void handleSelection(float x, float y, boolean isMultiSelection) {
        final Selection selection = getSelection();
        if (selection == null) {
            return;
        }
        PointF point = new PointF();
        point.set(x, y);
        // getPointSelectFilter lets subclasses change which node kinds a tap can pick.
        GraphicsNode element = selection.getNode(point, getPointSelectFilter());
        if (element != null) {
            handleSelection(element, isMultiSelection);
        } else {
            clearSelection();
        }
    }

    /**
     * Nodes mostly inside the rectangle that pass RECT_SELECT_FILTER are appended to the
     * selection; multiSelection is not read.
     */
    public void handleSelection(RectF rectangle, boolean multiSelection) {
        final Selection selection = getSelection();
        if (selection == null) {
            return;
        }
        List<GraphicsNode> elements = new ArrayList<GraphicsNode>();
        // All nodes that mostly lie in this area
        NodeSequence seq = selection.getMostlyInAreaNodes(rectangle, RECT_SELECT_FILTER);
        if (seq != null) {
            // Both branches copy every node of the sequence into the list.
            if (seq.length() != 1) {
                for (int i = 0; i < seq.length(); i++) {
                    GraphicsNode node = seq.nodeAt(i);
                    elements.add(node);
                }
            } else {
                elements.add(seq.nodeAt(0));
            }
        }
        handleSelection(elements);
    }

    private void handleSelection(List<GraphicsNode> elements) {
        // addSelecteds never empties the list, so rectangle selections accumulate.
        mSelectionState.addSelecteds(elements);
        refreshSelection();
    }
    
    private void handleSelection(GraphicsNode element, boolean multiSelection) {
        mSelectionState.addSelected(element, multiSelection);
        refreshSelection();
    }
    
    /**
     * Returns false for text blocks and char nodes, true for every other node kind.
     */
    protected boolean suppportMultipleSelect(GraphicsNode node) {
    	if ((node instanceof TextBlockNode) 
    	 || (node instanceof CharNode) ) {
    		return false;
    	}else {
        	return true;
    	}
    }









    /**
     * An inner class, so it reaches mListener and getInkView. The flag is set by each mutation and
     * stays set until a caller fires and resets it.
     */
    protected class SelectionState {
    	
        private List<GraphicsNode> mSelectedElements = 
        		new ArrayList<GraphicsNode>();
        
        private boolean mStateChanged = false;
        
        boolean isSelected() {
        	return !mSelectedElements.isEmpty();
        }
        
        boolean isStateChanged() {
            return mStateChanged;
        }

        void setStateUnchanged() {
            mStateChanged = false;
        }

        void addSelected(GraphicsNode node,boolean isMultiSelection) {
            // A null node leaves the list and flag untouched.
            if (node == null) {
                return;
            }
            if (isMultiSelection) {
                if (!mSelectedElements.contains(node)) {
                    mSelectedElements.add(node);
                    mStateChanged = true;
                }
            }else {
                // before a single select, clear last selected area
                mSelectedElements.clear();
                if (mListener != null) {
                	mListener.onClearSelected();
                }

                mSelectedElements.add(node);
                mStateChanged = true;
            }
        }





        /**
         * An empty list, or one holding only selected nodes, leaves the flag unset and nothing
         * fires.
         */
        void addSelecteds(List<GraphicsNode> nodes) {
            for (GraphicsNode node : nodes) {
                if (!mSelectedElements.contains(node)) {
                    mSelectedElements.add(node);
                    mStateChanged = true;
                }
            }
        }
        
        void clearSelected() {
            // The list is also cleared, marked changed and reported when the view's current
            // pattern is 1, even if nothing was selected.
            if (isSelected()
                || (getInkView() != null && getInkView().getCurrentPattern() == 1)) {
                mSelectedElements.clear();
                mStateChanged = true;
                if (mListener != null) {
                	mListener.onClearSelected();
                }
            }
        }
        
        void fireSelectedChanged() {
            // Example: two CharNodes in one text block plus an audio node filter down to that text
            // block alone, giving onSingleSelected.
            NodeSequence seq = new ArrayNodeSequence(mSelectedElements);
            seq = filterSelectedCharNode(seq);
            // The subclass hook receives the same filtered sequence as the listener.
            onSelectedChanged(seq);
            if (mListener != null) {
                int size = seq.length();
                if (size == 1) {
                    mListener.onSingleSelected(seq.nodeAt(0));
                } else if (size == 0) {
                    mListener.onEmptySelected();
                } else {
                    mListener.onMutipleSelected(seq);
                }
            }
        }

        /**
         * Char nodes sharing a text block root collapse to one entry; other non-audio nodes pass
         * as they are.
         */
        private NodeSequence filterSelectedCharNode(NodeSequence seq) {
            List<GraphicsNode> list = new ArrayList<GraphicsNode>();
            for (int i = 0; i < seq.length(); i++) {
                GraphicsNode node = seq.nodeAt(i);
                if (node instanceof CharNode) {
                    GraphicsNode root = getCharNodeRoot(node);
                    if (root != null && !list.contains(root)) {
                        list.add(root);
                    }
                } else if (node instanceof AudioNode) {
                    // audio nodes are left out
                } else {
                    list.add(node);
                }
            }
            return new ArrayNodeSequence(list);
        }

        /**
         * Walks up to the nearest TextBlockNode ancestor; if there is none, the char node itself
         * is returned and kept.
         */
        private GraphicsNode getCharNodeRoot(GraphicsNode dn) {
            GraphicsNode parent = dn.getParent();
            while (parent != null) {
                if (parent instanceof TextBlockNode) {
                    return parent;
                } else {
                    parent = parent.getParent();
                }
            }
            return dn;
        }
    }

    /**
     * 获取InkCanvas
     * @return InkCanvas或者若获取不到时null
     * @see InkCanvas
     */
    private InkCanvas getInkCanvas() {
        final InkView inkView = getInkView();
        return inkView != null
                ? inkView.getInkCanvas()
                : null;
    }
    
    private Selection getSelection() {
        // Null when no view is attached, which makes the selection handlers return early.
        final InkView inkView = getInkView();
        return inkView != null
                ? inkView.getInkEditor().getInkRenderer().getSelection()
                : null;
    }

    /**
     * 获取点选时使用的过滤器。
     * @return 点选过滤器
     * @see Selection.Filter
     */
    protected Selection.Filter getPointSelectFilter() {
        return POINT_SELECT_FILTER;
    }
	

    /**
     * Accepts text blocks unless their TextBlockStyle value is 2, plus audio and image nodes; span
     * text, strokes and all other kinds are rejected.
     */
    static final Selection.Filter POINT_SELECT_FILTER = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            if (node instanceof SpanTextNode) {
                return false;
            } else if (node instanceof TextBlockNode) {
                TextBlockStyle bS = node.getAttribute(TextBlockStyle.class);
                if (bS != null && (bS.getValue().intValue() == 2)) {
                    return false;
                } else {
                    return true;
                }
            } else if ((node instanceof AudioNode) || (node instanceof ImageNode)) {
                return true;
            } else {
                return false;
            }
        }

    };

    /**
     * Adds strokes to what a point tap accepts, so a rectangle can select ink as well.
     */
    public static final Selection.Filter RECT_SELECT_FILTER = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            if (node instanceof StrokesNode || POINT_SELECT_FILTER.onSelect(node)) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Type codes matched by getNodeFilter.
     */
    private int TEXTBLOCK_TYPE = 1;
    private int AUDIO_TYPE = 2;

    /**
     * Accepts text blocks only.
     */
    static final Selection.Filter POINT_TEXTBLOCK_FILTER = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            if ((node instanceof SpanTextNode) || (node instanceof ImageNode)) {
                return false;
            } if (node instanceof TextBlockNode) {
            	return true;
            }else {
                return false;
            }
        }
    };

    /**
     * Accepts audio nodes only.
     */
    static final Selection.Filter POINT_AUDIO_FILTER = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            if ((node instanceof SpanTextNode) || (node instanceof ImageNode) || (node instanceof TextBlockNode)) {
                return false;
            } if (node instanceof AudioNode) {
            	return true;
            }else {
                return false;
            }
        }
    };
    
    /**
     * Any type other than the two codes yields null, which is passed on as the filter.
     */
    protected Selection.Filter getNodeFilter(int type) {
        if (type == TEXTBLOCK_TYPE) {
            return POINT_TEXTBLOCK_FILTER;
        } else if (type == AUDIO_TYPE) {
            return POINT_AUDIO_FILTER;
        }
    	return null;
    }

	private CopyPasteAndExtendView mCopyPasteButton;

    /**
     * No-op when copy and paste is disabled or there is no view. The popup and its listener are
     * built once; later calls only change the mode and position.
     */
    public void showCopyPasteExtendButton(int attrs_value, RectF bounds) {
        if (!isAcceptCopyPaste())
            return;
        if (mCopyPasteButton == null) {
            mCopyPasteButton = new CopyPasteAndExtendView(getInkView());
            mCopyPasteButton.setOnClickButtonListener(new CopyPasteAndExtendView.OnClickButtonListener() {
                @Override
                public void doCopy() {
                    getInkView().clipboardCopy();
                    mCopyPasteButton.dismiss();
                }

                @Override
                public void doPaste() {
                    // Removes the current selection so the pasted content takes its place.
                    getSelectAreaToReplaceByPaste();
                    // The paste rectangle comes from the popup, which
                    // getSelectAreaToReplaceByPaste may have just moved onto the removed
                    // selection.
                    RectF pasteRectF = mCopyPasteButton.getPasteRectF();
                    int viewWidth = getInkView().getWidth();
                    // Indicates the Rect of clipboard's content
                    Rect pasteRect = getInkView().getRectFromClipboard(getInkView().clipboardPaste());
                    // Content wider than the space right of the paste point is shifted so its
                    // right edge ends 30 pixels inside the view; e.g. width 1000, left 900,
                    // content 300 gives left 670, right 970.
                    if (viewWidth - pasteRectF.left < pasteRect.width()) {
                        pasteRectF.left = getInkView().getWidth() - pasteRect.width() - 30;
                        pasteRectF.right =  pasteRectF.left + pasteRect.width();
                    }
                    // Shifting by the button height drops the pasted content below the popup row.
                    pasteRectF.top += mCopyPasteButton.getButtonHeight();
                    pasteRectF.bottom += mCopyPasteButton.getButtonHeight();
                    getInkView().paste(getInkView().clipboardPaste(), pasteRectF);
                    mCopyPasteButton.dismiss();
               }

                @Override
                public void doCut() {
                    getInkView().clipboardCut();
                    mCopyPasteButton.dismiss();
                }
            });
        }
        mCopyPasteButton.setShowButton(attrs_value);
        mCopyPasteButton.setPosition(bounds);
    }

    public void hideCopyPasteEntendButton() {
        if (!isAcceptCopyPaste())
            return;
        if (mCopyPasteButton != null) {
            mCopyPasteButton.dismiss();
        }
    }

    /**
     * Moves the popup to the selection bounds and removes the selected nodes; nothing is removed
     * unless a selection exists and the popup was created.
     */
    public void getSelectAreaToReplaceByPaste() {
        if (mSelectionState.isSelected()) {
            RectF rectF = new RectF();
            getSelectBounds(rectF);
            if (mCopyPasteButton != null) {
                mCopyPasteButton.setPosition(rectF);
                getInkView().removeSelectedNodes();
            }
        }
    }

    public boolean isAcceptCopyPaste() {
        InkView inkView = getInkView();
        // False when no view is attached, so the popup methods do nothing.
        return inkView != null ? inkView.isCopyPasteEnable() : false;
    }

    /**
     * Set when the delayed long-press check runs; reset by checkForLongClick,
     * resetLongPressCallback and a finger moving too far. onTouch reads it to let fingers draw a
     * rectangle.
     */
    public boolean mHasPerformedLongPress;
    /**
     * Set by isSelectionAndFingle for finger events and consumed by the next ACTION_UP in
     * longPressDeal.
     */
    private boolean mIsSelectAction = false;

    /**
     * Make a simple selection, to get select area.
     * @param x the touch point
     * @param y the touch point
     */
    public void SimpleDealForOnTouch(final float x, final float y) {
        // Performs a point selection and fires any change, then shows the popup: at the selection
        // bounds (mode 1) when the point is on a text block or image, otherwise at a 1x1 rectangle
        // (mode 4) if the clipboard holds content.
        mFirstPoint.set(x, y);
        handleSelection(x, y, false);
        if (mSelectionState.isStateChanged()) {
            mSelectionState.fireSelectedChanged();
            mSelectionState.setStateUnchanged();
        }

        RectF rectF = new RectF();
        rectF.left = x;
        rectF.top = y;
        rectF.right = rectF.left + 1;
        rectF.bottom = rectF.top + 1;
        if (!isSelectionInTextBlockOrImageNode(mFirstPoint)) {
            if (getInkView() != null) {
                if (ClipBoardUtils.paste(getInkView().getContext(),
                        0) != null) {
                    showCopyPasteExtendButton(4,
                            rectF);
                }
            }

        } else {
            RectF rectFSelect = new RectF();
            getSelectBounds(rectFSelect);
            showCopyPasteExtendButton(1,
                    rectFSelect);

        }
    }

    /**
     * Indicates whether the finger went down on a selected
     * text block or image.
     */
	private boolean mFingleInSelected = true;

	/**
	 * One runnable is reused; its position is overwritten on each down.
	 */
	private CheckForLongPress mPendingCheckForLongPress;
	
	/**
	 * Indicates that a point using finger where to touch down.
	 */
	private PointF fingleFirstPointF = new PointF();

    /**
     * Indicates that the move point when use finger where to 
     * touch down and move on selection.
     */
	private PointF movePointF = new PointF();

    /**
     * Distance for fingle motion. Set the value of moved distance, 
     * this will be compared with the value of motion every time.
     */
	private float DISTANCE_FOR_DEVIATION = 10;

	public  boolean isFingleLongPressEnable() {
		InkView inkView = getInkView();
		return inkView != null ? inkView.isFingleLongPressEnable() : false;
	}
	
    /**
     * Judge whether the finger press or not.
     * If use mouse is pressed will return false.
     */
	public  boolean isFinglePress(MotionEvent event) {
        // Only the first pointer's tool type is checked.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
			return true;
		}
		return false;
	}
	
	public void resetLongPressCallback(View v) {
		removeLongPressCallback(v);
		mHasPerformedLongPress = false;
	}

    private void removeLongPressCallback(View v) {
        if (mPendingCheckForLongPress != null) {
        	v.removeCallbacks(mPendingCheckForLongPress);
        	mPendingCheckForLongPress = null;
        }
    }
	
	/**
	 * The flag is cleared before posting so a stale long press cannot leak into the new gesture;
	 * the check runs after the system long-press timeout.
	 */
	private void checkForLongClick(View v, float x, float y) {
		mHasPerformedLongPress = false;
		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
        mPendingCheckForLongPress.rememberLongClickPosition(x, y);
        v.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
	}

	class CheckForLongPress implements Runnable {
		private float X;
		private float Y;
		    public void run() {
		    	// performLongClick always returns true, so the flag is always set once the check
		    	// runs.
		    	if (performLongClick(X, Y)) {
		            mHasPerformedLongPress = true;
		        }
		    }
		    /**
		     *Remember the point where to touch down
		     */
		    public void rememberLongClickPosition(float x, float y) {
		    	X = x;
		    	Y = y;
		    }
	}
	
    private boolean performLongClick(float x, float y) {
        SimpleDealForOnTouch(x, y);
        return true;
    }

    public void handleSetPointTranslate(float pointX,
                                        float pointY, PointF pointF) {
        // With no renderer the identity matrix maps the point unchanged; with no view pointF is
        // left as passed.
        Matrix viewTransform = new Matrix();
		InkView view = getInkView();
		if (view != null) {
			if (view.getInkEditor().getInkRenderer() != null) {
				view.getInkEditor().getInkRenderer()
				.getDocTransform(viewTransform);
			}
			if(viewTransform != null){
				Helper.mapPoint(pointX, pointY,
						viewTransform, pointF);
			}
		}
	}

   /**
     * @param v
     * @param event
     * @return true means we need not process continue.
     */
	protected boolean longPressDeal(View v, MotionEvent event) {
		// Only finger touches take part, and only when the view enables finger long press; both
		// cases return false so normal handling continues.
		if (!isFinglePress(event)) {
			return false;
		}
        if (!isFingleLongPressEnable()) {
			return false;
		}
        PointF result = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), result);
        // The caller's event is rewritten into document coordinates, so later handlers of this
        // event see the mapped position.
        event.setLocation(result.x, result.y);
		switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
            removeLongPressCallback(v);
            fingleFirstPointF.x = event.getX();
            fingleFirstPointF.y = event.getY();
            // With a selection, a long press is armed only when the finger lands on a text block
            // or image; otherwise mFingleInSelected keeps its earlier value.
            if (isSelected()) {
                if (isSelectionInTextBlockOrImageNode(fingleFirstPointF)) {
                   mFingleInSelected = false;
                   checkForLongClick(v, event.getX(), event.getY());
                }
            }else {
                mFingleInSelected = false;
                checkForLongClick(v, event.getX(), event.getY());
            }
            break;
	    case MotionEvent.ACTION_UP:
	    	removeLongPressCallback(v);
	    	// A release that follows a long press is consumed so onTouch does not select again.
	    	if (mHasPerformedLongPress) {
				return true;
			}
            hideCopyPasteEntendButton();
            if (mIsSelectAction) {
                mIsSelectAction = false;
                return true;
            } else {
                mFingleInSelected = true;
            }

            break;
	    case  MotionEvent.ACTION_MOVE:
	    	movePointF.x = event.getX();
	    	movePointF.y = event.getY();
	    	// Moving more than 10 pixels cancels the pending long press and hides the popup;
	    	// staying within returns true so small jitter is consumed while the press is timed.
	    	if (!isDeviationForFingle(fingleFirstPointF, movePointF)) {
                hideCopyPasteEntendButton();
                mHasPerformedLongPress = false;
                removeLongPressCallback(v);
	    		// A finger that did not start on a selected text block or image returns false,
	    		// letting the move fall through to other handling.
	    		if (!mFingleInSelected) {
	    			return false;
				} else{
                    if (mIsSelectAction) {
                        return true;
                    }
                }
                break;
			}
	    	return true;
	    case MotionEvent.ACTION_CANCEL:
            // A long press that already fired keeps its callback state; mFingleInSelected returns
            // to its default.
            if (!mHasPerformedLongPress) {
                removeLongPressCallback(v);
            }
            mFingleInSelected = true;
	    	break;
		}
        return false;
	}

    /**
     * Checks whether the move point is still within the allowed
     * distance of the first point.
     * @param firstPointF the first point
     * @param movePontF the move point
     * @return true if both distances are within the limit
     */
	private boolean isDeviationForFingle(PointF firstPointF, PointF movePontF) {
		// Inclusive on both axes; moving from (0,0) to (10,3) still counts as within the limit.
		if (Math.abs(firstPointF.x - movePontF.x)
				           <= DISTANCE_FOR_DEVIATION &&
				           Math.abs(firstPointF.y - movePontF.y)
				           <= DISTANCE_FOR_DEVIATION) {
			return true;
		}
		return false;
	}

    /**
     * Indicates that a selected action delivered by mouse
     * or finger. Will take some different actions.
     * @param event
     */
	public void isSelectionAndFingle(MotionEvent event) {
		// Marks any finger event as a select action; on a down it also records whether the finger
		// hit a text block or image.
		if (!isFinglePress(event)) {
			return;
		}
		mIsSelectAction = true;
		PointF point = new PointF(event.getX(), event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (isSelectionInTextBlockOrImageNode(point)) {
				mFingleInSelected = true;
			} else {
				mFingleInSelected = false;
			}
		}
	}

	private boolean isSelectionInTextBlockOrImageNode(PointF point) {
		final Selection selection = getSelection();
	    if (selection == null) {
	            // Returns true when no Selection exists, so callers treat that case as a hit.
	            return true;
	    }
	    GraphicsNode element = selection.getNode(point, getPointSelectFilter());
	    if (element instanceof TextBlockNode
	    		                  || element instanceof ImageNode) {
			return true;
		}
		return false;
	}
	
	/**
	 * The result is written back into intersect. While a node of the given type lies entirely
	 * inside the rectangle and its top is at least distance, the rectangle is moved up by distance
	 * and checked again. E.g. top 300, bottom 400, distance 100, with a node fully inside, next
	 * tries 200 to 300.
	 */
	public void  getIntersectingNode(RectF intersect, int type, float distance) {
        RectF interRectF = new RectF(intersect);
        final Selection selection = getSelection();
        if (selection == null) {
                // Early returns leave intersect unchanged.
                return;
        }
           NodeSequence intersectNodes = selection.getIntersectingNodes(intersect, getNodeFilter(type));
            if (intersectNodes == null || intersectNodes.length() == 0) {
            	return;
            }
            for (int i = 0; i < intersectNodes.length(); i++) {
            	if (selection.isNodeEntirelyInArea(intersectNodes.nodeAt(i), intersect)) {
    		        interRectF.set(intersect);
            		if (interRectF.top >= distance) {
                       interRectF.top = interRectF.top - distance;
                       interRectF.bottom = interRectF.bottom - distance;
                       // The recursive call leaves its final rectangle in interRectF, which is
                       // copied back into intersect below.
                       getIntersectingNode(interRectF, type, distance);
                       break;
            		}
            	}
            }
            intersect.set(interRectF);
    }
}
