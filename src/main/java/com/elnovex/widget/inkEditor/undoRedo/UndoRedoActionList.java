/*
 * Named, ordered list of undo/redo actions that also carries a flag telling whether its actions
 * should run on the UI thread; the flag is only stored and read back here.
 */
package com.elnovex.widget.inkEditor.undoRedo;

import java.util.LinkedList;

public class UndoRedoActionList extends LinkedList<UndoRedoAction> {
	private String name = "";
	private boolean invokeInUIThread = false;

	public UndoRedoActionList(String name, boolean invokeInUIThread) {
		super();
		this.name = name;
		this.invokeInUIThread = invokeInUIThread;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isInvokeInUIThread() {
		return invokeInUIThread;
	}

	/**
	 * Lists the action names in order, each followed by ", ", e.g. move=[a, b, ].
	 */
	public synchronized String toString() {
		String s = getName() + "=[";
		for (UndoRedoAction uraction : this) {
			s += uraction.toString() + ", ";
		}
		s += "]";
		return s;
	}
}
