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
public interface UI extends View.OnTouchListener, View.OnHoverListener, View.OnKeyListener,
        Disposable {

    /**
     * This is a shared no-op UI. Its onLoad stores the view, so this single instance holds
     * whichever view was last loaded into it. Use it where a UI is required but none is wanted.
     */
    public static final UI NULL = new AbstractUI() {
    };

    /**
     * UI被加载时的消息,在这里,UI可以开始对InkView中的内容进行编辑
     * (called when this UI was added to the InkView)
     */
    public void onLoad(InkView view);

    /**
     * UI被卸载时的消息 (called when this UI was removed from the InkView)
     */
    public void onUnload();

    /**
     * 重绘时的消息,在这里,UI可以将一些UI绘制在InkView的内容上.
     * Draws the foreground of the current ink canvas. The canvas was offset
     * to the {@link InkView} already.
     * 
     * @param canvas
     *            画布
     * @param paint
     *            Paint对象
     */
    public void draw(Canvas canvas, Paint paint);

	/**
	 * 设置一些额外的属性配置
	 * 
	 * @param obj
	 */
	public void setAttribute(Object obj);

    /**
     * 当InkView的大小发生变化时的消息。
     * @see View#onSizeChanged(int, int, int, int)
     * 
     * @param oldW
     *            变化前的宽度
     * @param oldH
     *            变化前的高度
     */
    public void onViewSizeChanged(int oldW, int oldH);

    /**
     * 当InkView的可见区域发生变化时的消息。
     * 
     * @param oldRect
     *            变化前的可见区域
     * @param newRect
     *            变化后的可见区域
     */
    public void onViewPortChanged(Rect oldRect, Rect newRect);

    /**
     * 当某项属性的值发生变化时的消息。
     * 
     * @param key
     *            属性名
     * @param old
     *            旧值
     * @param val
     *            新值
     */
    public void onAttributeValueChanged(String key, Object old, Object val);

    /**
     * Measures the size of the view. Also maybe set the size of the child views here.
     * @see View#onMeasure(int, int)
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * Layouts the updated Ink view with the updated size. Also maybe set the
     * size of the child views here.
     * @see View#onLayout(boolean, int, int, int, int)
     */
    public void onLayout(boolean changed, int l, int t, int r, int b);

    /**
     * 结束编辑时,应该将编辑操作进行提交 (ends this edit, to do some recycle work)
     */
    public void endEdit();
    
    
    
    /**
     * The default handlers do nothing and return false, so touch, hover and key events are left
     * for other listeners. Builtin implementation for {@link UI}.
     */
    public abstract class AbsUI implements UI {

        /**
         * 获取InkView. Subclasses supply the view. The helper methods below throw
         * NullPointerException while it is null.
         * 
         * @return InkView
         */
        public abstract InkView getInkView();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onHover(View v, MotionEvent event) {
            return false;
        }

        @Override
        public void onLoad(InkView view) {

        }

        /**
         * UI被卸载时的消息. Unloading always ends the current edit first, so subclasses can
         * clean up in endEdit.
         */
        @Override
        public void onUnload() {
            // Unloading commits pending edits through endEdit before anything else.
            endEdit();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {

        }

        /**
         * 重绘时的消息,在这里,UI可以将一些UI绘制在InkView的内容上
         * 
         * @param canvas
         *            画布
         * @param paint
         *            Paint对象
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {

        }

		/**
		 * 设置一些额外的属性配置
		 * 
		 * @param obj
		 */
		@Override
		public void setAttribute(Object obj) {

		}

        /**
         * 当InkView的大小发生变化时的消息。
         * 
         * @param oldW
         *            变化前的宽度
         * @param oldH
         *            变化前的高度
         */
        @Override
        public void onViewSizeChanged(int oldW, int oldH) {

        }

        /**
         * 当InkView的可见区域发生变化时的消息。
         * 
         * @param oldRect
         *            变化前的可见区域
         * @param newRect
         *            变化后的可见区域
         */
        @Override
        public void onViewPortChanged(Rect oldRect, Rect newRect) {

        }

        /**
         * 当某项属性的值发生变化时的消息。
         * 
         * @param key
         *            属性名
         * @param old
         *            旧值
         * @param val
         *            新值
         */
        @Override
        public void onAttributeValueChanged(String key, Object old, Object val) {

        }

        /**
         * 结束编辑时,应该将编辑操作进行提交
         */
        @Override
        public void endEdit() {

        }

        /**
         * 析构
         */
        @Override
        public void dispose() {

        }

        /**
         * 向撤销堆栈中添加一项操作
         * 
         * @param act
         *            操作
         */
        protected void addAction(UndoRedo.Action act) {
            // getInkView must be non-null here. In AbstractUI that holds only between onLoad and
            // onUnload.
            getInkView().addAction(act);
        }

        /**
         * 向撤销堆栈中添加一项操作，同时执行它
         * @param act  操作
         */
        protected void addAndDoAction(UndoRedo.Action act) {
            getInkView().addAndDoAction(act);
        }

        /**
         * 使InkView画布失效
         */
        protected void invalidate() {
            getInkView().invalidate();
        }

        protected void invalidate(Rect dirty) {
            getInkView().invalidate(dirty);
        }

        protected void invalidate(int l, int t, int r, int b) {
            getInkView().invalidate(l, t, r, b);
        }

        protected void invalidate(RectF dirty) {
            invalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
        }

        protected void invalidate(float l, float t, float r, float b) {
            // The cast truncates, then one is added to right and bottom, e.g. 2.7..5.2 becomes
            // 2..6, so the far edge pixel is included. Casting truncates toward zero, so negative
            // coordinates move right or down instead of outward.
            invalidate((int) l, (int) t, (int) r + 1, (int) b + 1);
        }

        /**
         * Records the action for undo without running it; submitAction records it and runs it.
         */
        protected void recordAction(UndoRedo.Action a) {
            addAction(a);
        }

        protected void submitAction(UndoRedo.Action a) {
            addAndDoAction(a);
        }

        protected void invalidateView() {
            invalidate();
        }

        protected void invalidateRect(Rect dirtyRegion) {
            invalidate(dirtyRegion);
        }

        protected void invalidateArea(int left, int top, int right, int bottom) {
            invalidate(left, top, right, bottom);
        }

        protected void invalidateRectF(RectF dirtyRegion) {
            invalidate(dirtyRegion);
        }

        protected void invalidateAreaF(float left, float top, float right, float bottom) {
            invalidate(left, top, right, bottom);
        }
    }

    /**
     * This keeps the InkView passed to onLoad and returns it from getInkView (valid only between
     * onLoad and onUnload).
     */
    public abstract class AbstractUI extends AbsUI {

        /**
         * 获取InkView
         * 
         * @return InkView
         */
        @Override
        public InkView getInkView() {
            return mInkView;
        }

        /**
         * UI被加载时的消息,在这里,UI可以开始对InkView中的内容进行编辑
         */
        @Override
        public void onLoad(InkView view) {
            mInkView = view;
        }

        /**
         * UI被卸载时的消息
         */
        @Override
        public void onUnload() {
            // super runs first so endEdit still sees the view before it is cleared.
            super.onUnload();

            mInkView = null;
        }

        private InkView mInkView;

    }
}
