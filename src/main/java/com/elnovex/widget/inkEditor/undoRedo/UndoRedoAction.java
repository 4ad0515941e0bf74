/*
 * Wraps one undoable edit as three optional callbacks, a display name and the set of graphics
 * nodes it touches. execute, undo and redo each run their own callback only when it is non-null,
 * so any of the three can be left out.
 */
package com.elnovex.widget.inkEditor.undoRedo;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.HashSet;

public class UndoRedoAction {
	private String name = "";
	private Runnable executeRunnable, undoRunnable, redoRunnable;
	private HashSet<GraphicsNode> elements = null;

	public UndoRedoAction(String name, Runnable execRunnable, Runnable undoRunnable, Runnable redoRunnable, HashSet<GraphicsNode> elements) {
		this.name = name;
		this.executeRunnable = execRunnable;
		this.redoRunnable = redoRunnable;
		this.undoRunnable = undoRunnable;
		this.elements = elements;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the set stored in this action rather than a copy, so changes made through it are
	 * seen by every later caller.
	 */
	public HashSet<GraphicsNode> getElements( ){
		return elements;
	}

	public void execute() {
		if (executeRunnable != null) {
			executeRunnable.run();
		}
	}

	public void undo() {
		if (undoRunnable != null) {
			undoRunnable.run();
		}
	}

	public void redo() {
		if (redoRunnable != null) {
			redoRunnable.run();
		}
	}

	public String toString() {
		return getName();
	}

	public Runnable getExecuteRunnable() {
		return executeRunnable;
	}
	
}
