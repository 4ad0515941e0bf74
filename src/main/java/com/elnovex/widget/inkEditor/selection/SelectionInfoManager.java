/*
 * Holds the current selection mode (none or regular) and the shape being drawn. Each mode setter
 * resets the canvas selection's sub-mode to 0. Only setSelectionMode first notifies the selection
 * that the mode changed. setDrawingShape replaces the shape alone and touches neither the mode nor
 * the selection.
 */
package com.elnovex.widget.inkEditor.selection;

import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;

public class SelectionInfoManager {
	
	public static final int NONE_MODE = 0;
	
	public static final int REGULAR_MODE = 1;

	private InkContext mInkContext; 
    
    private int selectionMode = REGULAR_MODE;
    
    private AbstractShape drawingShape;
    
    public SelectionInfoManager(InkContext context) {
		mInkContext = context;
	}

    /**
     * Notifies the selection of the change before resetting its sub-mode to 0.
     */
    public void setSelectionMode(int selectionMode, AbstractShape drawingShape) {
		this.selectionMode = selectionMode;
		this.drawingShape = drawingShape;
		InkCanvas handle = mInkContext.getInkCanvas();
		handle.getSelection().selectionModeChanged();
		handle.getSelection().setSelectionSubMode(0);
	}

	public void setDrawingShape(AbstractShape drawingShape) {
		this.drawingShape = drawingShape;
	}

	public AbstractShape getDrawingShape() {
		return drawingShape;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	/**
	 * Also clears the drawing shape, unlike setSelectionMode, which takes a new one.
	 */
	public void setToNoneMode() {
		this.selectionMode = NONE_MODE;
		this.drawingShape = null;
		InkCanvas handle = mInkContext.getInkCanvas();
		handle.getSelection().setSelectionSubMode(0);
	}
	
	public void setToRegularMode() {
		this.selectionMode = REGULAR_MODE;
		this.drawingShape = null;
		InkCanvas handle = mInkContext.getInkCanvas();
		handle.getSelection().setSelectionSubMode(0);
	}
    
}
