/*
 * Base for undo/redo actions that act on one Editable, which is kept for subclasses as mEditable.
 */
package com.elnovex.eink.undoredo;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.util.undoredo.UndoRedo;

public abstract class AbstractInkAction implements UndoRedo.Action{

	protected final Editable mEditable;
	
	public AbstractInkAction(Editable editable){
		mEditable = editable;
	}
}
