package com.elnovex.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.util.Disposable;

/**
 * User Interface. OnKeyListener, OnTouchListener will be invoked by the
 * {@link InkView}, about onTouch and onKey, see {@link View#onTouchEvent(android.view.MotionEvent)}
 * , {@link View#onKeyDown(int, android.view.KeyEvent)}, {@link View#onKeyUp(int, android.view.KeyEvent)}
 * , {@link View#onKeyMultiple(int, int, android.view.KeyEvent)}.
 */
public interface UI extends View.OnTouchListener, View.OnKeyListener, View.OnHoverListener, Disposable {

    /**
     * A UI where every callback does nothing, for use where a UI is required but none is wanted.
     */
    public static final UI NULL = new AbstractUI(){
    };

    /**
     * Draws the foreground of the current ink canvas. The canvas was offset
     * to the {@link InkView} already.
     *
     * @param canvas the canvas
     * @param paint the paint
     */
    void draw( Canvas canvas,  Paint paint);

    /**
     * Sets attribute to the UI
     * @param attribute the attribute
     */
    void setAttribute( Object attribute);

    /**
     * The size of the {@link InkView} has changed.
     * @see View#onSizeChanged(int, int, int, int)
     *
     * @param w the new width
     * @param h the new height
     */
    void onViewSizeChanged(int w, int h);

    /**
     * Specify the port of the {@link InkView}.
     *
     * @param oldPort
     * @param newPort
     */
    void onViewPortChanged( Rect oldPort,  Rect newPort);

    /**
     * Called when the this UI was added to the InkView.
     *
     * @param inkView the InkView
     */
    void onLoad( InkView inkView);

    /**
     * Called when this UI was removed from the InkView.
     */
    void onUnload();

    /**
     * Called when the attribute values was changed for the {@link InkView}.
     *
     * @param key new key
     * @param oldValue old value
     * @param newValue new value
     */
    void onAttributeValueChanged(String key, Object oldValue, Object newValue);

    /**
     * Ends this edit,to do some recycle work or something
     */
    void endEdit();

    /**
     * Measures the size of the view. Also maybe set the size of the child views here.
     *
     * @param wdwMeasureSpec the size
     * @param heightMeasureSpec the size
     * @see View#onMeasure(int, int)
     */
    void onMeasure(int wdwMeasureSpec, int heightMeasureSpec);

    /**
     * Layouts the updated Ink view with the updated size. Also maybe set the
     * size of the child views here.
     *
     * @param changed If the InkView size is changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @see View#onLayout(boolean, int, int, int, int)
     */
    void onLayout(boolean changed, int left, int top, int right, int bottom);

    /**
     * Builtin implementation for {@link UI}.
     */
    public abstract class AbsUI implements UI {
        /**
         * Subclasses supply the view. The helper methods below throw NullPointerException while it
         * is null.
         */
        public abstract InkView getInkView();

        public boolean onTouch( View v,  MotionEvent event) {
            return false;
        }

        public boolean onKey( View v, int keyCode,  KeyEvent event) {
            return false;
        }

        public boolean onHover( View v,  MotionEvent event) {
            return false;
        }

        public void onLoad( InkView v) {
        }

        /**
         * Unloading always ends the current edit first, so subclasses can clean up in endEdit.
         */
        public void onUnload() {
            endEdit();
        }

        public void onMeasure(int wdwMeasureSpec, int heightMeasureSpec) {}

        public void onLayout(boolean changed, int left, int top, int right, int bottom) {}

        public void draw( Canvas canvas,  Paint paint) {
        }

        public void setAttribute( Object attribute) {
        }

        public void onAttributeValueChanged(String key, Object oldValue, Object newValue) {
        }

        public void onViewSizeChanged(int w, int h) {
        }

        public void onViewPortChanged( Rect oldPort,  Rect newPort) {
        }

        public void endEdit() {
        }

        public void dispose() {
        }

        /**
         * Records the action for undo without running it; submitAction records it and runs it.
         */
        protected void recordAction( UndoRedo.Action a) {
            getInkView().addAction(a);
        }

        protected void submitAction( UndoRedo.Action a) {
            getInkView().addAndDoAction(a);
        }

        protected void invalidateView() {
            getInkView().invalidate();
        }

        protected void invalidateRect( Rect dirtyRegion) {
            getInkView().invalidate(dirtyRegion);
        }

        protected void invalidateArea(int left, int top, int right, int bottom) {
            getInkView().invalidate(left, top, right, bottom);
        }

        protected void invalidateRectF( RectF dirtyRegion) {
            invalidateAreaF(dirtyRegion.left, dirtyRegion.top, dirtyRegion.right, dirtyRegion.bottom);
        }

        protected void invalidateAreaF(float left, float top, float right, float bottom) {
            // Left and top are truncated, and right and bottom are truncated then increased by 1.
            // For example, 2.7..5.2 becomes 2..6, which covers the fractional edge pixels.
            invalidateArea((int) (left), (int) (top), (int) right + 1, (int) bottom + 1);
        }
    }

    /**
     * Builtin implementation for {@link UI}.
     */
    public abstract class AbstractUI extends AbsUI {
        /**
         * Valid only between onLoad and onUnload.
         */
        private InkView inkView;

        @Override
        public InkView getInkView() {
            return inkView;
        }

        @Override
        public void onLoad( InkView inkView) {
            this.inkView = inkView;
        }

        @Override
        public void onUnload() {
            // The parent's endEdit runs first, while inkView is still set.
            super.onUnload();
            this.inkView = null;
        }
    }
}
