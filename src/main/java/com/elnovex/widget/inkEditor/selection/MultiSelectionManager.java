/*
 * Manages selection of several nodes through a single MultipleShape, which supplies the handles
 * and the preview and commit of move and transform gestures. The do methods only preview a change.
 * The validate methods commit it: when the shape returns an undo action, they wrap it in a
 * one-entry list, push it onto the canvas undo/redo history and return true.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.PointF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.shapes.MultipleShape;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

public class MultiSelectionManager extends SelectionManager {

	/**
	 * Created once per manager and reused for every selection it handles.
	 */
	private MultipleShape manyShape;
	
	public MultiSelectionManager(Selection selection) {
		super(selection);
		manyShape = new MultipleShape(selection.svgCanvas.getInkContext());
	}
	
	@Override
	public int getNextSelectionLevel(HashSet<GraphicsNode> elements) {
		int currentSelectionLevel = selection.mSelectionLevel;
		int maokSelectionLevel = manyShape.getLevelCount();
		if(maokSelectionLevel>1){
			return (currentSelectionLevel+1)%maokSelectionLevel;
		} else {
			return 0;
		}
	}

	@Override
	public HashSet<SelectionItem> getSelectionItems(InkCanvas viewCanvas, HashSet<GraphicsNode> selectedNodes, int level){
		return manyShape.getSelectionItems(selectedNodes,level);
	}

	@Override
	public void doTranslateAction(
			HashSet<GraphicsNode> currentSelectedNodes, PointF currentPoint,
			PointF doc) {
		// Preview only: nothing is added to undo/redo here.
		manyShape.showTranslateAction(selection.svgCanvas, currentSelectedNodes, currentPoint, doc);
	}

	@Override
	public boolean validateTranslateAction(
			HashSet<GraphicsNode> currentSelectedNodes, PointF currentPoint,
			PointF doc) {
		UndoRedoAction action = manyShape.validateTranslateAction(selection.svgCanvas, currentSelectedNodes, currentPoint, doc);
		if(action!=null){
			// Each committed gesture becomes its own list named after the action, so it undoes as
			// a single step.
			UndoRedoActionList list = new UndoRedoActionList(action.getName(),false);
			list.add(action);
			selection.svgCanvas.getUndoRedo().addActionList(list, false);
			return true;
		}
		return false;
	}

	@Override
	public void doAction(
			HashSet<GraphicsNode> currentSelectedNodes, PointF currentPoint,
			PointF doc, SelectionItem item) {
		// Uses the selection's current level, so the same handle can act differently at different
		// levels.
		manyShape.showAction(selection.mSelectionLevel,currentSelectedNodes, item, currentPoint, doc);
	}

	@Override
	public boolean validateAction(
			HashSet<GraphicsNode> currentSelectedNodes, PointF currentPoint,
			PointF doc, SelectionItem item) {
		UndoRedoAction action = manyShape.validateAction(selection.mSelectionLevel,currentSelectedNodes, item, currentPoint, doc);
		if(action!=null){
			UndoRedoActionList list = new UndoRedoActionList(action.getName(),false);
			list.add(action);
			selection.svgCanvas.getUndoRedo().addActionList(list, false);
			return true;
		}
		return false;
	}
}
