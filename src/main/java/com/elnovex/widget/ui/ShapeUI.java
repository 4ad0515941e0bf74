/*
 * Manages the editing handles of a selection on the ink canvas. When the selection changes, it
 * wraps the selected nodes in a single-node or multi-node shape, asks that shape for its handles,
 * and keeps their drawables on the canvas through the inner painter. onTouch routes input: a down
 * on a handle starts a drag that doAction previews on each move and, on release, may turn into an
 * undo action. A down elsewhere goes to the base selection handling or, if nothing consumes it,
 * clears the selection. mActiveShape, mSelectedItems and the painter are shared state, and
 * refreshSelection rebuilds the last two after the shape changes.
 */
package com.elnovex.widget.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.widget.Attributes;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.shape.AbstractShape;
import com.elnovex.widget.ui.shape.MultipleShape;
import com.elnovex.widget.ui.shape.SelectionItem;
import com.elnovex.widget.ui.shape.SingleShape;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Registered in onLoad as the change listener of the view's Attributes; its onChange does nothing
 * with the changes.
 */
public class ShapeUI extends SelectionUI implements Attributes.AttributesChangeListener {
    /**
     * 基本的操作点。
     */
    private HashSet<SelectionItem> mSelectedItems = null;

    /**
     * Created in onLoad and set to null in onUnload; setBlockSelectionItemsPaint uses it without a
     * null check, so dragging only works between those two calls.
     */
    private SelectionItemsCanvasPainter mSelectionItemsPainter;

    /**
     * A SingleShape when exactly one node is selected, a MultipleShape for two or more, and null
     * when nothing is selected or after endEdit or clearSelection.
     */
    private AbstractShape mActiveShape;

    // 标志是否在action的范围。
    private boolean mOnAction = false;

    // 标志是否在选择的范围内。
    private boolean mOnSelection = false;

    // Selection 得到每次move事件选中的item。
    private SelectionItem mSelectionItem = null;

    // 操作开始的位置。
    private PointF mFirstPointF = new PointF();

    // 表示选择item显示出来的边界值。
    private float mMinShowSize;

    // 标识是否为平移意图
    private boolean mIntentTranslate = false;

    // 保存当前viewport的值
    private Rect mShapeViewPort = new Rect();

    // 若beforeClick返回true，则不再处理该操作点的事件。
    private OnSelectionItemClickListener mClickListener;

    /**
     * Read only in onSelectedChanged, so a new value reaches the next shape built there, not the
     * shape already active.
     */
    public void setMinShowSize(float minShowSize) {
        mMinShowSize = minShowSize;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns
     * interception off.
     */
    public void setOnSelectionItemClickListener(OnSelectionItemClickListener l) {
        mClickListener = l;
    }

    /*
     * Overrides.
     */
    @Override
    public void onLoad(InkView inkView) {
        // The painter is created here, so handles can only be drawn from this point until
        // onUnload.
        super.onLoad(inkView);
        inkView.getAttributes().setAttributesChangeListener(this);
        mSelectionItemsPainter = new SelectionItemsCanvasPainter();
    }

    @Override
    public void onUnload () {
        // The shape is cleared here while mActiveShape still refers to it, because the endEdit
        // reached through super.onUnload sets that field to null.
        if (mActiveShape != null) {
            mActiveShape.clear();
        }
        // endEdit (through super) takes the handles off the canvas; the painter is dropped after,
        // so later refreshes or clears skip the drawing work.
        super.onUnload();
        mSelectionItemsPainter = null;
    }

    /**
     * 将所有标志位各自归位。
     */
    @Override
    public void endEdit() {
        // The painter is cleaned before mSelectedItems is set to null because clean walks that set
        // to take each handle drawable off the canvas; in the opposite order, the drawables would
        // stay on the canvas.
        super.endEdit();
        mActiveShape = null;
        if (mSelectionItemsPainter != null) {
            mSelectionItemsPainter.clean();
        }
        mSelectedItems = null;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        // 选中后总是消耗掉hover事件。
        return isSelected() ? true : super.onHover(view, event);
    }

    /**
     * Each event passes a fixed sequence: the pattern check, the eraser filter, the non-stylus
     * long-press path, down handling, then either the handle drag (mOnAction) or base selection
     * handling (mOnSelection). A down that neither path consumes clears an existing selection and
     * is consumed. The long-press flag is reset on each stylus down and, once set, makes every
     * event consumed; up and cancel remove the pending long-press callback.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!acceptEventInCurrPattern()) {
            return false;
        }
        
        // 如果选中后接收到橡皮擦事件,那么不做处理,直接返回true
        if (isSelected()) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                return true;
            }
        }
        
        // 这里第一步是判断是否为手指或是无效事件(无效事件时,返回值应为false)
        if(!acceptEvent(event)) {
            // Non-stylus input reaches this point only while nothing is selected. If longPressDeal
            // accepts it, a down records the handle under the finger and enables base selection
            // handling, and a move only updates the recorded handle. Such events are consumed
            // without reaching the drag code below.
            if (longPressDeal(view, event)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    doFingleActionDown(event);
                    mOnSelection = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    doFingleActionDown(event);
                }
                
                return true;
            } else {
                return false;
            }
        }

        isSelectionAndFingle(event);

        float x = event.getX();
        float y = event.getY();

        boolean eatEvent = false;
        int action = event.getAction();

        // 如果是down事件,且不能处理,那么放弃掉整个事件序列,直接返回false
        if (action == MotionEvent.ACTION_DOWN) {
            // doActionDown resets mOnAction and mOnSelection on every down, so flags from the
            // previous gesture never carry into this one.
            if (doActionDown(event)) {
                return false;
            }
        }
        
        PointF currentPointF = new PointF(x, y);
        
        // doActionDown sets at most one of the two flags, and a handle drag takes precedence over
        // base selection handling.
        if (mOnAction) {
            doAction(event, currentPointF);
            eatEvent = true;
        } else if (mOnSelection) {
            eatEvent = super.onTouch(view, event);
        }

        // 如果是ACTION_DOWN并且事件为false,那么清楚所有选中,否则不处理
        if ((action == MotionEvent.ACTION_DOWN) && (!eatEvent)) {
            if (isSelected()) {
                clearSelection();
                eatEvent = true;
            }
        }
        
        // 笔按下时重置长按标志位
        if ((action == MotionEvent.ACTION_DOWN) && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)) {
            mHasPerformedLongPress = false;
        }
        
        // 已执行长按时消耗事件
        if (mHasPerformedLongPress) {
            eatEvent = true;
        }

        // ACTION_UP 处理完成后移除长按事件
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            resetLongPressCallback(view);
        }

        return eatEvent;
    }
    

    /*
     * 当前模式为1时返回false，否则返回true。
     */
    private boolean acceptEventInCurrPattern() {
        // A missing InkView is treated like any other pattern, so events are accepted.
        InkView inkView = getInkView();
        if (inkView == null || inkView.getCurrentPattern() != 1) {
            return true;
        }
        
        return false;
    }
    

    // 长按时记录手指按下处的操作点
    private void doFingleActionDown(MotionEvent event) {
        // Stores null when no handle lies under the finger.
        SelectionItem  selectionItem = getSelectionItem(event.getX(), event.getY());
        mSelectionItem = selectionItem;
    }
    
    /**
     * 这里是对down事件进行处理,
     * 一,如果down时点击到了操作点,那么就选中此操作点
     * @param event
     * @return 如果监听器拦截了此次点击则返回true
     */
    private boolean doActionDown(MotionEvent event) {
        // Both flags are cleared first, so when the listener intercepts, the method returns with
        // neither flag set, and mSelectionItem and mFirstPointF keep their previous values.
        mOnSelection = false;
        mOnAction = false;
        SelectionItem  selectionItem = getSelectionItem(event.getX(), event.getY());
        if (selectionItem != null) {
            if (mClickListener != null) {
                if (mClickListener.beforeClick(selectionItem)) {
                    return true;
                }
            }

            mOnAction = true;
            // Don't draw the item in action.
            if (selectionItem.mPosition != SelectionItem.BOUND) {
                // For a corner or edge handle, the grabbed handle stays drawn in its pressed state
                // while the other non-persistent handles are removed; grabbing the BOUND item
                // removes every handle through hide(null).
                setBlockSelectionItemsPaint(true, selectionItem);
            } else {
                setBlockSelectionItemsPaint(true, null);
            }
        } 
        mSelectionItem = selectionItem;
        // mFirstPointF is the fixed origin of the whole drag; doAction measures every preview and
        // the final commit from it, not from the previous event.
        mFirstPointF.set(event.getX(), event.getY());
        
        isIntentTranslate(mSelectionItem);
        
        // isSelection is consulted only when no handle was hit. For example, a secondary-button
        // press with the side key enabled starts base selection handling even outside selected
        // mode.
        if (!mOnAction) {
            mOnSelection = isSelection(event);
        }
        
        return false;
    }

    // 侧键可用且按下右键时返回true，否则返回是否处于选择模式
    private boolean isSelection(MotionEvent event) {
        // The mask test still matches when other buttons are held at the same time.
        if (getInkView().isSideKeyEnable() && (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY) {
            return true;
        }
        
        return getInkView().isSelectedMode();
    }

    /**
     * 每次进来都是同一个操作点,由与down,move,up,cancel是一个一直循环的序列,所以在进来调用前可以保证传进来
     * 的是同一个操作点!
     * @param event
     * @param currentPointF
     */
    private void doAction(MotionEvent event, PointF currentPointF) {
        // The masked action is used so pointer events that carry an index bit still reach their
        // own cases.
        int action = event.getActionMasked();
        switch (action) {
        // ACTION_DOWN has no break: after startAction and hiding the button, it falls into the
        // MOVE case, so a preview is drawn for the down point itself, where the current point
        // equals mFirstPointF.
        case MotionEvent.ACTION_DOWN:
            startAction();
            hideCopyPasteEntendButton();
        case MotionEvent.ACTION_MOVE:
            if (mSelectionItem != null) {
                //这一步表示由于用户最后做了什么操作而使选择域有所或大或小的改变
                mActiveShape.showAction(mSelectionItem, mFirstPointF, currentPointF);
            }
            break;
        // Extra pointers going down are ignored; the drag keeps following pointer 0, because getX
        // and getY read index 0.
        case MotionEvent.ACTION_POINTER_DOWN:
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Another pointer lifting is ignored; the drag's own pointer (index 0) lifting first
            // commits here, at its own point.
            if (event.getActionIndex() != 0) {
                break;
            }
        default:
            // Reached by ACTION_UP, ACTION_CANCEL, a primary POINTER_UP and any other masked
            // action, so a cancelled drag is committed the same way as a released one.
            if (mSelectionItem != null) {
            	
                // validateAction turns the drag from mFirstPointF to the last point into an undo
                // action, or null when nothing should change; the listener's afterClick runs only
                // when an action was added.
                UndoRedo.Action action2 = mActiveShape.validateAction(mSelectionItem, mFirstPointF, currentPointF);
                if (action2 != null) {
                    addAndDoAction(action2);
                    // If it's deleted, then clear select.
                    if (mSelectionItem.mPosition == SelectionItem.LEFT_TOP) {
                        clearSelection();
                    }

                    if (mClickListener != null) {
                        mClickListener.afterClick(mSelectionItem);
                    }
                } 
                
                // The shape's bounds may have changed, so the handles are rebuilt before the
                // copy-paste button is placed from the selection rectangle.
                refreshSelection();
                
                // Posting delays the button until the current event has been handled; the selected
                // state and the bounds are checked again when it runs, and an empty rectangle
                // shows no button.
                Runnable r = new Runnable() {
                    public void run() {
                        if (mSelectionState.isSelected()) {
                            RectF bounds = new RectF();
                            mActiveShape.getSelectRectF(bounds);
                            if(!bounds.isEmpty()) {
                                showCopyPasteExtendButton(2, bounds);
                            }
                        }
                    }
                };
                
                InkView inkView = getInkView();
                if (inkView != null) {
                    inkView.getHandler().post(r);
                } else if (mSelectionState.isSelected()) {
                    RectF bounds = new RectF();
                    mActiveShape.getSelectRectF(bounds);
                    if(!bounds.isEmpty()) {
                        showCopyPasteExtendButton(2, bounds);
                    }
                }
            } 
            
            // mActiveShape can already be null at this point when the LEFT_TOP branch cleared the
            // selection.
            if (mActiveShape != null) {
                mActiveShape.resetShapeBitmap();
            }  
            endAction();
            // The drag is over: pointers still down must not preview or commit it again.
            mOnAction = false;
            break;
        }
    }

    @Override
    public void onViewSizeChanged(int w, int h) {
        // A size change moves the handles, so they are rebuilt after the base class has processed
        // the new size.
        super.onViewSizeChanged(w, h);
        refreshSelection();
    }

    @Override
    public void onViewPortChanged(Rect oldViewport, Rect newViewport) {
        // Stored before delegating so the value is current for any shape built later in
        // onSelectedChanged, which passes it to setViewPort.
        mShapeViewPort.set(newViewport);
        super.onViewPortChanged(oldViewport, newViewport);
    }
    
    // 笔事件或已选中时接收事件
    protected boolean acceptEvent(MotionEvent event) { 
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || isSelected()) {
            return true;
        }
        
        return false;
    }


    /**
     * Empty hook called on the drag's down event before the first preview; endAction is the
     * matching hook called after the commit.
     */
    protected void startAction() {
    }

    protected void endAction() {

    }

    /*
     * Public.
     */
    /**
     * Refresh SelectionItem's position and matrix.
     */
    @Override
    public void refreshSelection() {
        // Clean firstly.
        if (mSelectionItemsPainter != null) {
            mSelectionItemsPainter.clean();
        }
        // The old handle set is dropped only after clean has removed its drawables; with no shape,
        // the method stops here and leaves no handles drawn.
        mSelectedItems = null;
        if (mActiveShape == null) {
            return;
        }

        // Set the new position and transform.
        mActiveShape.setViewMatrix();
        mActiveShape.updateWindowBound();

        // Get the SelectionItems and reinitialize it.
        mSelectedItems = mActiveShape.getSelectionItems();
        // reinitialize puts every new handle on the canvas and marks the painter visible and not
        // hidden.
        if (mSelectionItemsPainter != null) {
            mSelectionItemsPainter.reinitialize();
        }
    }

    @Override
    public void clearSelection() {
        // The shape's bitmap is cleared while the reference still exists; super.clearSelection
        // then updates the base selection state.
        if (mActiveShape != null) {
            mActiveShape.clearShapeBitmap();
        }
        mActiveShape = null;
        super.clearSelection();
    }

    /*
     * Protected.
     */
    @Override
    protected void onSelectedChanged(NodeSequence nodeSequence) {
        // An empty or null sequence leaves no shape, one node gets a SingleShape, and two or more
        // get a MultipleShape whose bitmap is reset right away. When no shape results or the shape
        // offers no handles, the selected state is cleared instead of drawing handles.
        mActiveShape = null;

        if (nodeSequence != null) {
            //如果只存在一项，则新建一个SingleShape。
            if (nodeSequence.length() == 0) {
            }else {
                if (nodeSequence.length() == 1) {
                    SingleShape singleShape = new SingleShape(this);
                    singleShape.setElements(nodeSequence.toArray());
                    mActiveShape = singleShape;
                    mActiveShape.setViewPort(mShapeViewPort);
                } else {
                    MultipleShape multiShape = new MultipleShape(this);
                    multiShape.setElements(nodeSequence.toArray());
                    mActiveShape = multiShape;
                    mActiveShape.setViewPort(mShapeViewPort);
                    mActiveShape.resetShapeBitmap();
                }
            }
        }

        if (mActiveShape == null || mActiveShape.getSelectionItems() == null) {
            mSelectionState.clearSelected();
        } else {
            mActiveShape.setMinShowSize(mMinShowSize);
            refreshSelection();
        }
    }

    @Override
    protected void getSelectBounds(RectF r) {
        // 如果已经选中，则取选中区域的边界。
        if (mActiveShape != null && mSelectionState.isSelected()) {
            // r is left unchanged when nothing is selected, so callers keep whatever values they
            // passed in.
            RectF bounds = new RectF();
            bounds = mActiveShape.getSelectedBoundForOut();
            r.set(bounds);
        }
    }
    
    /**
     * Attribute changes are received but have no effect here.
     */
    @Override
    public void onChange(String key, Object oldValue, Object newValue) {
    }

    /*
     * Private.
     */
    /**
     * 找到对应的触摸点
     * @param x
     * @param y
     * @return
     */
    private SelectionItem getSelectionItem(float x, float y) {
        // Handles can overlap: the first intersecting item wins, except that a BOUND item is
        // replaced by any later intersecting item. For example, a point on both the BOUND area and
        // a corner handle returns the corner handle whatever the set's order. If two non-BOUND
        // handles both hit, the one iterated first wins, and HashSet order is not defined. Returns
        // null when there are no handles or nothing is hit.
        SelectionItem selectedItem = null;
        if (mSelectedItems != null) {

            Iterator<SelectionItem> iter = mSelectedItems.iterator();

            /**
             * 查询此触摸点是属于里面的哪个操作点
             */
            while (iter.hasNext()) {
                SelectionItem si = iter.next();

                if (si.intersectsItem(x, y)) {
                    // If more than one item is intersected with the point, then
                    // choose the best item to active.
                    if (selectedItem == null || (selectedItem.mPosition == SelectionItem.BOUND)) {
                        selectedItem = si;
                    } //否则不作任何改变,即 如果selectedItem.mPosition != 9
                      //则不作修改
                }
            }
        }
        return selectedItem;
    }

    /**
     * Blocking with a null item removes every handle; blocking with an item keeps that item
     * pressed and persistent items drawn; unblocking adds all handles again.
     */
    public void setBlockSelectionItemsPaint(boolean block, SelectionItem actionItem) {
        if (block) {
            mSelectionItemsPainter.hide(actionItem);
        } else {
            mSelectionItemsPainter.reinitialize();
        }
    }

    /*
     * Children.
     */
    /**
     * The class following provides a SelectionItems' Canvas paint( draw select
     * items in canvas).
     */
    protected class SelectionItemsCanvasPainter {
        /**
         * mVisible is true from reinitialize until clean; mHide is true from a partial hide until
         * the next reinitialize, so repeated hide calls during one drag do nothing.
         */
        boolean mVisible = false;
        boolean mHide = false;

        // Clean SelectionItems.
        protected void clean() {
            // The pressed state is reset before removal so a handle added again later starts
            // unpressed; the flag is cleared even when the view or the handle set is missing.
            if (mVisible) {
                InkView inkView = getInkView();
                if (inkView != null && mSelectedItems != null) {
                    InkCanvas canvas = inkView.getInkCanvas();
                    for (SelectionItem item : mSelectedItems) {
                        Drawable drawable = item.getDrawable();
                        setPressState(drawable, false);
                        canvas.removeDrawable(drawable);
                    }
                }
                mVisible = false;
            }// If is Visible.
        }

        private void setPressState(Drawable drawable, boolean isDown) {
            // Down selects child 1 of a StateListDrawable and up selects child 0; other drawable
            // types are left as they are.
            if (drawable instanceof StateListDrawable) {
                StateListDrawable sd = (StateListDrawable) drawable;
                if (isDown) {
                    sd.selectDrawable(1);
                } else {
                    sd.selectDrawable(0);
                }
            }
        }

        // Hide the selectionItems.
        protected void hide(SelectionItem exceptItem) {
            /*
             * If exceptItem is null then clean all .
             */
            if (exceptItem == null) {
                clean();
            } else {
                // A partial hide needs the handles drawn and not already hidden; otherwise nothing
                // changes.
                if (mVisible && !mHide) {
                    InkView inkView = getInkView();
                    if (inkView != null && mSelectedItems != null) {
                        InkCanvas canvas = inkView.getInkCanvas();

                        for (SelectionItem item : mSelectedItems) {
                            // Persistent items stay on the canvas during a drag, as does the item
                            // being dragged.
                            if (item == exceptItem || item.isPersistent()) {
                                continue;
                            }
                            canvas.removeDrawable(item.getDrawable());
                        }
                        
                        setPressState(exceptItem.getDrawable(), true);
                    }
                    mHide = true;
                }
            }
        }

        // Reinitialize all the selectionItems.
        protected void reinitialize() {
            InkView inkView = getInkView();
            if (inkView != null && mSelectedItems != null) {
                for (SelectionItem item : mSelectedItems) {
                    InkCanvas canvas = inkView.getInkCanvas();
                    // BOUND items go on the bottom layer beneath the others, and every other
                    // handle goes on the selection layer.
                    if (item.mPosition == SelectionItem.BOUND) {
                        canvas.addDrawable(InkCanvas.BOTTOM_LAYER, item.getDrawable());
                    } else {
                        canvas.addDrawable(InkCanvas.SELECTION_LAYER, item.getDrawable());
                    }
                }
            }
            // The flags are set even when nothing could be added, for example with no InkView.
            mVisible = true;
            mHide = false;
        }
    }

    // 当前点是否属于选中了Selection Item中的移动点
    public void isIntentTranslate(SelectionItem selectionItem) {
        // The null test reads mSelectionItem while the position test reads the argument;
        // doActionDown passes mSelectionItem, so both refer to the same item. Only BOUND and
        // RIGHT_TOP count as a translate intent; other handles and a miss give false.
        if (mSelectionItem == null) {
            mIntentTranslate = false;
            return;
        }
       

        if (selectionItem.mPosition != SelectionItem.BOUND && selectionItem.mPosition != SelectionItem.RIGHT_TOP) {
            mIntentTranslate = false;
        } else {
            mIntentTranslate  = true;
        }
    }

    /**
     * Reflects the gesture started by the most recent down.
     */
    public boolean getIntentTranslate() {
        return mIntentTranslate;
    }

    /**
     * Returns the field itself, so the caller sees its value change on the next down.
     */
    public PointF getIntentPoint() {
        return mFirstPointF;
    }
    
    /**
     * This listener is used to listen the Shape's Click on SelectionItem.
     */
    public interface OnSelectionItemClickListener {
        /**
         * Call a method if you want to do something when a SelectionItem get click.
         * 
         * @param item
         * Using it to perform different operations
         * @return
         * If it interrupt the shape's following operation in click.
         */
        boolean beforeClick(SelectionItem item);

        /**
         * Called only after validateAction produced an action and it was added, and after the
         * selection was cleared for a LEFT_TOP item.
         */
        void afterClick(SelectionItem item);
    }
}
