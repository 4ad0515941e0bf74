/*
 * Implements UndoRedo.Action, so instances can be handed to the undo/redo mechanism.
 */
package com.elnovex.widget.ui.shape;

import com.elnovex.eink.util.undoredo.UndoRedo;

public class TransformAction implements UndoRedo.Action {

    @Override
    public void redo() {

    }

    @Override
    public void undo() {

    }

}
