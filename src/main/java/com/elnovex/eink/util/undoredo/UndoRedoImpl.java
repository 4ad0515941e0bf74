/*
 * Keeps two bounded deques of actions. A new action goes to the back of the undo deque and empties
 * the redo deque. undo and redo each move the newest action from one deque to the other and then
 * run it. When a deque already holds depth entries, its oldest entry at the front is dropped
 * first. The action last taken by each direction is kept for the package-private isLastUndo and
 * isLastRedo checks.
 */
package com.elnovex.eink.util.undoredo;

import java.util.ArrayDeque;

public final class UndoRedoImpl implements UndoRedo {
    private final int mDepth;
    private ArrayDeque<UndoRedo.Action> mRedo;
    private ArrayDeque<UndoRedo.Action> mUndo;
    private Action mLastUndo;
    private Action mLastRedo;

    public UndoRedoImpl(int depth) {
        // A depth of zero or less is rejected, so each deque can hold at least one action.
        if (depth <= 0) throw new IllegalArgumentException();
        mDepth = depth;
        mRedo = new ArrayDeque<UndoRedo.Action>();
        mUndo = new ArrayDeque<UndoRedo.Action>();
    }

    @Override public void clear() {
        mRedo.clear();
        mUndo.clear();
    }

    public void addAction(Action action) {
        // With depth 3 and undo holding [a, b, c], adding d drops a and leaves [b, c, d].
        if (mUndo.size() >= mDepth) mUndo.pollFirst();
        mUndo.addLast(action);
        mRedo.clear();
    }

    public void addAndDoAction(Action action) {
        addAction(action);
        // The action is queued before it runs, so it stays on the undo deque even if redo throws.
        action.redo();
    }

    @Override public void undo() {
        Action act = mUndo.pollLast();
        // This is stored even when null, so after undo on an empty deque isLastUndo returns false
        // for every argument.
        mLastUndo = act;
        if (act != null) {
            if (mRedo.size() >= mDepth) mRedo.pollFirst();
            mRedo.addLast(act);
            act.undo();
        }
    }

    @Override public void redo() {
        Action act = mRedo.pollLast();
        mLastRedo = act;
        if (act != null) {
            if (mUndo.size() >= mDepth) mUndo.pollFirst();
            mUndo.addLast(act);
            act.redo();
        }
    }

    @Override public boolean canUndo() {
        if (mUndo.size() > 0) return true;
        return false;
    }

    @Override public boolean canRedo() {
        if (mRedo.size() > 0) return true;
        return false;
    }

    /**
     * Compares with equals, not identity, so an action that overrides equals can match an equal
     * but different instance.
     */
    boolean isLastUndo(Action a) {
        if(mLastUndo!=null){
            if(mLastUndo.equals(a)) return true;
            else return false;
        }else{
            return false;
        }
    }
    boolean isLastRedo(Action a) {
        if(mLastRedo!=null){
            if(mLastRedo.equals(a)) return true;
            else return false;
        }else{
            return false;
        }
    }
}
