/*
 * Builds UndoRedo actions as anonymous classes that capture an Editable or GraphicsNode with the
 * arguments needed to replay or reverse an edit. Append and insert actions add a sequence on redo
 * and delete that same sequence on undo. Delete actions record the node's index when they are
 * built, so undo can reinsert the node there. Attribute actions switch between the old and new
 * attribute objects they were given. Creating an action does not run it; the caller must invoke
 * redo.
 */
package com.elnovex.eink.undoredo;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.util.undoredo.UndoRedo;

public class ActionHelper {

    private ActionHelper() {
    }

    public static UndoRedo.Action createAppendAction(final Editable editable, final NodeSequence seq) {
        UndoRedo.Action action = new UndoRedo.Action() {

            public void redo() {
                if (editable != null) {
                    editable.append(seq);
                }
            }

            public void undo() {
                if (editable != null) {
                    editable.delete(seq);
                }
            }

        };
        return action;
    }

    /**
     * Wraps the single node in a one-element sequence so the sequence form does the work.
     */
    public static UndoRedo.Action createAppendAction(Editable editable, final GraphicsNode node) {
        return createAppendAction(editable, new ArrayNodeSequence(node));
    }

    public static UndoRedo.Action createInsertAction(final Editable editable, final int where,
            final NodeSequence seq) {
        UndoRedo.Action action = new UndoRedo.Action() {

            public void redo() {
                if (editable != null) {
                    editable.insert(where, seq);
                }
            }

            public void undo() {
                if (editable != null) {
                    editable.delete(seq);
                }
            }

        };
        return action;
    }

    public static UndoRedo.Action createInsertAction(Editable editable, final int where,
            final GraphicsNode node) {
        return createInsertAction(editable, where, new ArrayNodeSequence(node));
    }

    public static UndoRedo.Action createDeleteAction(final Editable editable, final GraphicsNode node) {
        // The index is read at creation, before redo removes the node, so this must be called
        // while the node is still in the editable for undo to restore it in place.
        final int where = editable.indexOf(node);
        UndoRedo.Action action = new UndoRedo.Action() {

            public void redo() {
                if (editable != null) {
                    editable.delete(node);
                }
            }

            public void undo() {
                if (editable != null) {
                    editable.insert(where, node);
                }
            }

        };
        return action;
    }

    public static UndoRedo.Action createDeleteAction(Editable editable, NodeSequence seq) {
        UndoRedo.ActionList actions = new UndoRedo.ActionList();
        // Each child's index is read now from the unchanged editable; adding children from last to
        // first puts the delete of the sequence's last node first in the list.
        for (int i = seq.length() - 1; i >= 0; i--) {
            GraphicsNode node = seq.nodeAt(i);
            UndoRedo.Action action = createDeleteAction(editable, node);
            actions.addAction(action);
        }
        return actions;
    }

    /**
     * The action never reads the node's current attribute, so oldAttribute must be what the node
     * held before the change for undo to restore the prior state.
     */
    public static UndoRedo.Action createSetAttributeAction(final GraphicsNode node, final Object oldAttribute,
            final Object newAttribute) {
        UndoRedo.Action action = new UndoRedo.Action() {

            public void redo() {
                if (node != null) {
                    node.setAttribute(newAttribute);
                }
            }

            public void undo() {
                if (node != null) {
                    node.setAttribute(oldAttribute);
                }
            }

        };
        return action;
    }
}
