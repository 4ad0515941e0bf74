/*
 * Routes touch and hover events on the ink canvas to a Selection. Hover is passed on only when the
 * canvas has a browser, the layout allows writing and is editable, and the ink is ready. A touch
 * event first goes through the selection's filter, which can refuse it. Accepted down, move and
 * up/cancel events then go to the three mouse methods. The press decides the mode for the whole
 * gesture: eraser, secondary-button zone selection, or the normal path chosen by the selection's
 * sub-mode. Move and release reuse the flags the press stored, and none of the three acts while
 * the manager's selection mode is 0.
 */
package com.elnovex.widget.inkEditor.selection;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.inkEditor.canvas.InkCanvas;

public final class SelectionListener implements View.OnTouchListener, View.OnHoverListener {

    static final boolean TRACE_MOUSE = false, TIMING_MOUSE = false;
    static final boolean TIMING_DRAW = false;
    private SelectionInfoManager selectionManager;
    /**
     * Set on every press and read by the move and release events that follow in the same gesture.
     * mAltDown is checked first, so eraser mode wins over the side button.
     */
    private boolean mShiftDown = false,mAltDown=false;
    private InkCanvas mCanvas;
    private boolean mEraserEnable = false;
    private boolean mSideKeyEnable = true;
    /**
     * The selection manager is fetched once from the canvas's ink context and kept for the
     * listener's lifetime.
     */
    public SelectionListener(Selection selection) {
        this.selection = selection;
        this.mCanvas = selection.svgCanvas;
        selectionManager = mCanvas.getInkContext().getSelectionManager();
    }
    public void setEraserMode(boolean modeEraser){
        this.mEraserEnable = modeEraser;
    }
    public void setSideKey(boolean sideKeyEnable){
        this.mSideKeyEnable = sideKeyEnable;
    }
    @Override
    public boolean onHover(View target, MotionEvent evt) {
        if (mCanvas.getSvgBrowser() != null && selection != null && mCanvas.getPennableLayout().allowWritting() && mCanvas.getPennableLayout().isEditable() && mCanvas.getInk().isReady()) {
            return this.selection.hoveringAction(evt);
        }
        return false;
    }
    
    private Selection selection;
    long startTime;

    /**
     * Called on the listener when a touch event is dispatched to a view. This
     * allows listeners to get a chance to respond before the target view.
     * 
     * @param v The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about the
     *        event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SelectionFilter filter = this.selection.getSelectionFilter();
        boolean eatEvent = filter.eatEvent(event);
        if (!eatEvent) {
            return false;
        }
        // Called before the dispatch, so every handler gets the event after the filter's
        // modifyEvent has run.
        filter.modifyEvent(event);
        // getAction() keeps the pointer index bits, so pointer-down and pointer-up events for
        // extra fingers fall into default. In that case eatEvent stays true and the event is
        // consumed without any handling.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eatEvent = this.mousePressed(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                eatEvent = this.mouseReleased(event);
                break;
            case MotionEvent.ACTION_MOVE:
                eatEvent = this.mouseDragged(event);
                break;
            default:
                break;
        }
        
        return eatEvent;
    }

    public boolean mousePressed(MotionEvent evt) {
        int selectionMode = selectionManager.getSelectionMode();
        boolean eatEvent = true;
        if (selectionMode != 0) {
            int subMode = this.selection.mSelectionSubMode;
            // True only when the button state is exactly BUTTON_SECONDARY. If any other button is
            // held at the same time, it is false.
            mShiftDown = (evt.getButtonState()==MotionEvent.BUTTON_SECONDARY);
            // Eraser behaviour comes either from setEraserMode or from the first pointer reporting
            // the eraser tool type.
            mAltDown = this.mEraserEnable || (evt.getToolType(0)==MotionEvent.TOOL_TYPE_ERASER); 
            if(!mSideKeyEnable) mShiftDown = false;
            // In sub-mode 0 the eraser sends drawing code 6 on each phase. In other sub-modes
            // eraser events do nothing but are still consumed.
            if (mAltDown) {
                if (subMode == 0)
                    selection.drawingAction(evt, 6);
            } else
            if (mShiftDown) {
                this.selection.handleSelectionZone(evt.getX(),
                        evt.getY(), MotionEvent.ACTION_DOWN,true);
            } else {
                // Sub-mode 0 draws, using codes 0 on press, 2 on move and 1 on release. Every
                // other sub-mode passes the raw coordinates to doAction.
                switch (subMode) {
                    case 0:
                        selection.drawingAction(evt, 0);
                        break;
    
                    default:
                        this.selection.doAction(evt.getX(), evt.getY());
                        break;
                }
            }
        }
        return eatEvent;
    }

    public boolean mouseDragged(MotionEvent evt) {
        boolean eatEvent = true;
        int selectionMode = selectionManager.getSelectionMode();
        if (selectionMode != 0) {
            int subMode = this.selection.mSelectionSubMode;
            if (mAltDown) {
                if (subMode == 0)
                    selection.drawingAction(evt, 6);
            } else
            if (mShiftDown) {
                this.selection.handleSelectionZone(evt.getX(),
                        evt.getY(), MotionEvent.ACTION_MOVE,true);
            } else {
                switch (subMode) {
                    case 0:
                        selection.drawingAction(evt, 2);
                        break;
    
                    default:
                        this.selection.doAction(evt.getX(), evt.getY());
                        break;
                }
            }
        }
        return eatEvent;
    }

    public boolean mouseReleased(MotionEvent evt) {
        boolean eatEvent = true;
        int selectionMode = selectionManager.getSelectionMode();
        if (selectionMode != 0) {

            
            //Get Selection Mode
            int subMode=this.selection.mSelectionSubMode;
            if(mAltDown) {
                if (subMode == 0)
                    selection.drawingAction(evt, 6);
            } else
            if(mShiftDown) {
                this.selection.handleSelectionZone(evt.getX(),evt.getY(), MotionEvent.ACTION_UP,true);
            } else {
                switch(subMode) {
                    case 0:
                        // This is the only branch where a release can return false: it returns
                        // whatever drawingAction reports.
                        eatEvent = selection.drawingAction(evt, 1);
                        break;
                        
                    case 1:
                        this.selection.setSelection(evt.getX(), evt.getY(), false);
                        break;
                        
                    default:
                        float x = evt.getX();
                        float y = evt.getY();
            
                        // Read before validateAction or setSelection runs, so it holds the item
                        // that was active before this release changed anything.
                        SelectionItem actionItem = this.selection.getCurrentSelectionItem();
            
                        //Validate Selection
                        boolean isValidateSelection = this.selection.validateAction(x, y);
                        
                        // If the action does not validate at the release point, a new selection is
                        // made there instead.
                        if(!isValidateSelection) {
                            this.selection.setSelection(x, y, false);
                        }
            
                        //Zero selection zone
                        if(actionItem != null && 
                                actionItem.mPosition==SelectionItem.NORTH_WEST) {
                            SelectionItem item = this.selection.getSelectionItem(evt.getX(), evt.getY());
                            if(item != null && 
                                    item.mPosition == SelectionItem.NORTH_WEST) {
                                this.selection.erasingSelections();
                            }
                        }
                        break;
                }
            }
        }
        return eatEvent;
    }
}
