/*
 * Defines the undo/redo contract, a NULL instance that does nothing and whose queries always
 * return false, and ActionList. ActionList is a composite action that redoes its children in the
 * order they were added and undoes them in reverse.
 */
package com.elnovex.eink.util.undoredo;

import java.util.ListIterator;
import java.util.Vector;

/**
 *
 * 严格按照栈后进先出的先后顺序弹出
 */
public interface UndoRedo {

    public interface Action {
        public void undo();
        public void redo();
    }

    public void undo();
    public void redo();
    public boolean canUndo();
    public boolean canRedo();
    public void clear();

    public static final UndoRedo NULL = new UndoRedo(){
        @Override public boolean canRedo() { return false; }
        @Override public boolean canUndo() { return false; }
        @Override public void clear() {}
        @Override public void redo() {}
        @Override public void undo() {}
    };

    public static class ActionList implements Action {
        protected final Vector<Action> mAction;

        public ActionList() {
            mAction = new Vector<UndoRedo.Action>();
        }

        public ActionList(int capacity) {
            mAction = new Vector<UndoRedo.Action>(capacity);
        }

        public void addAction(Action action) {
            mAction.add(action);
        }

        @Override public void redo() {
            for (Action action: mAction)
                action.redo();
        }

        @Override public void undo() {
            // Starting the iterator at size() lets hasPrevious walk from the last child back to
            // the first, so a list [a, b, c] undoes c, then b, then a.
            ListIterator<Action> it = mAction.listIterator(mAction.size());
            while (it.hasPrevious())
                it.previous().undo();
        }

    }
}
