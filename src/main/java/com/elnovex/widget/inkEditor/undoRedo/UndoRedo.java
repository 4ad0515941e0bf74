package com.elnovex.widget.inkEditor.undoRedo;

import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.LinkedList;

/**
 * The editor's history: each added list is executed at once and kept as one undo step. Every
 * action runs through InkCanvas.enqueue, so the area of its nodes before and after is repainted.
 */
public class UndoRedo {

	private InkCanvas mCanvas;

	private final LinkedList<UndoRedoActionList> mUndoList = new LinkedList<UndoRedoActionList>();

	private final LinkedList<UndoRedoActionList> mRedoList = new LinkedList<UndoRedoActionList>();

	public UndoRedo(InkCanvas canvas) {
		mCanvas = canvas;
	}

	/**
	 * Executes the actions of the list in order and records them; a new step drops what could be
	 * redone.
	 * 
	 * @param postWork passed to InkCanvas.enqueue: off the UI thread the actions run later on it
	 */
	public void addActionList(UndoRedoActionList list, boolean postWork) {
		if (list == null || list.isEmpty()) {
			return;
		}
		mRedoList.clear();
		mUndoList.addLast(list);
		for (final UndoRedoAction action : list) {
			mCanvas.enqueue(new Runnable() {
				public void run() {
					action.execute();
				}
			}, action.getElements(), postWork);
		}
	}

	public boolean canUndo() {
		return !mUndoList.isEmpty();
	}

	public boolean canRedo() {
		return !mRedoList.isEmpty();
	}

	/**
	 * The selection is ended first, so an edit in progress is committed as its own step and no
	 * handle stays on a node that the undo moves or removes.
	 */
	public void undoLastAction() {
		mCanvas.getSelection().clearSelection();
		if (mUndoList.isEmpty()) {
			return;
		}
		UndoRedoActionList list = mUndoList.removeLast();
		// Undone from the last action of the list back to the first.
		for (int i = list.size() - 1; i >= 0; i--) {
			final UndoRedoAction action = list.get(i);
			mCanvas.enqueue(new Runnable() {
				public void run() {
					action.undo();
				}
			}, action.getElements(), list.isInvokeInUIThread());
		}
		mRedoList.addLast(list);
	}

	public void redoLastAction() {
		mCanvas.getSelection().clearSelection();
		if (mRedoList.isEmpty()) {
			return;
		}
		UndoRedoActionList list = mRedoList.removeLast();
		for (final UndoRedoAction action : list) {
			mCanvas.enqueue(new Runnable() {
				public void run() {
					action.redo();
				}
			}, action.getElements(), list.isInvokeInUIThread());
		}
		mUndoList.addLast(list);
	}

	public void reset() {
		mUndoList.clear();
		mRedoList.clear();
	}

	public void dispose() {
		reset();
		mCanvas = null;
	}
}
