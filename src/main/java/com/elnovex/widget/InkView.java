/*
 * A FrameLayout that holds an InkEditor's node tree and draws it through the editor's InkRenderer.
 * Touch, hover, key and IME input go to a replaceable UI object, usually a CompositeUI made of
 * ShapeUI, erase, audio, scrawl or text-input parts. Content changes go through an UndoRedoImpl as
 * append or delete actions. Reordering nodes for focus, and handling the recognizer-style text
 * block, work directly on the Editable. When a text block is chosen for editing, a
 * TextBlockInputUI is stacked into the composite, and the inner InkInputConnection feeds IME
 * composing and committed text into it. Viewport, size, density and view-transform changes are
 * pushed to the renderer, whose invalidate callbacks are mapped back to view coordinates, and
 * files are read and written as zip streams through HandInkBuilder.
 */
package com.elnovex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.elnovex.cache.TempCache;
import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.builder.InkInputStream;
import com.elnovex.eink.builder.InkOutputStream;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.clip.ClipBoard;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.FlattenableNode;
import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.renderer.impl.GraphicsNodeRI;
import com.elnovex.eink.style.AudioDuration;
import com.elnovex.eink.style.AudioProgressBar;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.TextBlockBackground;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextIndentType;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.style.Underline;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.EmptyArray;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.WindowUtils;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.eink.util.undoredo.UndoRedoImpl;
import com.elnovex.epen.Libraries;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.util.Disposable;
import com.elnovex.utils.latest.IOUtils;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.ui.AudioOnlyUI;
import com.elnovex.widget.ui.CompositeUI;
import com.elnovex.widget.ui.ConnectionOfNodeWithView;
import com.elnovex.widget.ui.EraseOnlyUI;
import com.elnovex.widget.ui.InsertNodeValidCheck;
import com.elnovex.widget.ui.ScrawlOnlyUI;
import com.elnovex.widget.ui.SelectionUI;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.SpanTextUI;
import com.elnovex.widget.ui.TextBlockInputUI;
import com.elnovex.widget.ui.TextBlockScrollController;
import com.elnovex.widget.ui.WordSelection;
import com.elnovex.widget.ui.shape.SelectionItem;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * InkView是本Demo的一个根本类，它的功能是编辑手写内容和手写识别.
 */
public class InkView extends FrameLayout implements Disposable {

    /**
     * 选取图形矩形框时，凡是包含在矩形框中或被矩形框所包含的图形对象，都视为选中.
     */
    public static final int SELECT_INTERSECT = 0;
    /**
     * 选取图形矩形框时，只有被矩形框包含的图形对象，超过一半面积，才视为选中.
     */
    public static final int SELECT_MOSTLY_IN = 1;
    /**
     * 选取图形矩形框时，只有完全包含在矩形框中图形对象，才视为选中.
     */
    public static final int SELECT_ALL_IN = 2;

    private static final String TAG = "InkView";

    /**
     * Registered on the ViewTreeObserver while the view is attached. Layout passes and scrolls
     * both recompute the visible part of this view, but only while the view is shown.
     */
    private class ViewTreeListener implements ViewTreeObserver.OnGlobalLayoutListener,
            ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onGlobalLayout() {
            if (isShown()) {
                calcViewport();
            }
        }

        @Override
        public void onScrollChanged() {
            if (isShown()) {
                calcViewport();
            }
        }

        /**
         * Copies the previous viewport before getLocalVisibleRect overwrites mViewport, then gives
         * the UI and the renderer new Rect copies so neither can change mViewport itself. The full
         * invalidate afterwards redraws with the new visible area.
         */
        private void calcViewport() {
            final Rect oldviewport = new Rect(mViewport);
            getLocalVisibleRect(mViewport);
            Log.print(TAG, "calcViewport() oldviewport = " + oldviewport.toString() + ", newViewPort = " + mViewport.toString());
            mUI.onViewPortChanged(oldviewport, new Rect(mViewport));
            if (mInkEditor != null) {
                mInkEditor.getInkRenderer().setViewPort(new Rect(mViewport)); // 设置inkview的可见窗口
            }
            Log.v(TAG, "onScrollChanged...........................invalidate");
            invalidate();
        }
    }

    /**
     * The local visible rectangle of this view. ViewTreeListener keeps it current and passes it to
     * the UI and the renderer only as copies.
     */
    protected Rect mViewport = new Rect(); // 窗体长度

    private ViewTreeListener mViewTreeListener = null;

    protected InkCanvas mInkCanvas;

    /**
     * Created before init() runs, because field initializers run ahead of the constructor body, so
     * the renderer setup in init() always finds an editor.
     */
    protected InkEditor mInkEditor = new BasicInkEditor(false);

    protected Attributes mAttributes = new Attributes();

    protected ResourceManager mRmanager = new ResourceManager();

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int DEFAULT_UNDO_REDO_DEPATH = 30;

    /**
     * UI.NULL stands for "no UI", so the event methods can call mUI without null checks; getUI()
     * reports it as null. mPrevUI keeps the UI to restore when setEnabled(true) follows
     * setEnabled(false).
     */
    private UI mUI = UI.NULL;
    private UI mPrevUI = mUI;

    private UndoRedoImpl mUndoRedo = new UndoRedoImpl(DEFAULT_UNDO_REDO_DEPATH);

    /**
     * Whether mKeyListener is non-null is what onCheckIsTextEditor reports, so it also decides
     * whether an input connection is offered to the IME.
     */
    private InkKeyListener mKeyListener = null;
    private InkInputConnection mInputConnection = null;

    /**
     * Set true by the ShapeUI selection listener on a single or multiple selection, and false on
     * an empty or cleared selection.
     */
    protected boolean mIsSelectionNode = false;

    private Scrawl.HandwritingEventListener mHandListener;

    protected boolean mSideKeyEnabled = true;
    protected boolean mOnlySelected;
    protected boolean mOnlyEarse;
    /**
     * mScreenDes is the display density from setWindowdensity; mTransValue is the horizontal scale
     * entry of the last matrix given to setTransValue.
     */
    public float mScreenDes = 1.0f;
    public float mTransValue = 1.0f;

    /**
     * Latched true by isDataModeifed once undo is possible, and reset only by setInkData; clear()
     * saves and restores it around its own setInkData call.
     */
    private boolean mIsDataModified = false;
    protected boolean mCopyPasteEnabled = false;
    protected boolean mFingLongPressEnable = false;
    protected boolean mIsOnlyDispatchTouch = false;

    private boolean mIsModifiedNotUnRedo = false;

    /**
     * 构造函数
     * @param context
     *            上下文语境
     */
    public InkView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * @param context
     *            上下文语境
     * @param attrs
     *            属性
     */
    public InkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     * @param context
     *            上下文语境
     * @param attrs
     *            属性
     * @param defStyle
     *            风格
     */
    public InkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init() runs after all field initializers, so mInkEditor, mUI and the default text
        // settings already exist when it calls setScrawlUI and the renderer setters. The input
        // connection is created last and key events are enabled, which makes onCheckIsTextEditor
        // return true.
        init();
    }

    /**
     * 初始化函数
     */
    protected void init() {
        // 安装所以的库
        Libraries.install(getContext());

        // 初始化打印标志
        initPrintFlag();

        // 设置是否对draw()函数进行优化
        setWillNotDraw(false);

        // 设置View是否可以获得焦点
        setFocusableInTouchMode(true);

        // 设置刷新事件
        setRenderRefreshListener();

        // 设置窗口的边界
        setWindowBound();

        // 设置窗口的密度
        setWindowdensity();

        // 设置Ink资源
        setUpResource();

        // 设置Scrawl属性
        setScrawlUI();

        // 初始化输入管道
        mInputConnection = new InkInputConnection(this, false);

        // 允许接收按键事件
        receiveKeyEvent(true);
    }

    /**
     * 得到InkEditor
     * @return InkEditor的值
     */
    public InkEditor getInkEditor() {
        return mInkEditor;
    }

    /**
     * 设置标志，如果是true，触摸事件不再由本View处理
     * @param flag
     */
    public void setIsOnlyDispatchTouch(boolean flag) {
        this.mIsOnlyDispatchTouch = flag;
    }

    /**
     * 返回触摸事件是否不由本View处理
     */
    public boolean IsOnlyDispatchTouch() {
        return this.mIsOnlyDispatchTouch;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change of state does anything. Disabling ends the current edit, remembers
        // the active UI and swaps in UI.NULL before the view is disabled; enabling re-enables
        // first and then reloads the remembered UI. Calling it with the current state leaves both
        // the UI and the enabled flag untouched.
        if (isEnabled() && !enabled) {
            mUI.endEdit();
            mPrevUI = mUI;
            setUI(UI.NULL);
            super.setEnabled(enabled);
        } else if (!isEnabled() && enabled) {
            super.setEnabled(enabled);
            setUI(mPrevUI);
        }
    }

    /**
     * 设置编辑状态侧键启动标志，忽略侧键,默认是true
     * @param enabled
     */
    public void setSideKeyEnable(boolean enabled) {
        mSideKeyEnabled = enabled;
    }

    /**
     * 得到侧键状态是否启动编辑状态
     * @return 侧键状态
     */
    public final boolean isSideKeyEnable() {
        return mSideKeyEnabled;
    }

    /**
     * 得到是否选择图形节点
     * @return 是否选择图形节点的标志
     */
    public boolean isSelectionNode() {
        return mIsSelectionNode;
    }

    /**
     * 得到是否选择模式
     * @return boolean 是否选择模式
     */
    public boolean isSelectedMode() {
        return mOnlySelected;
    }

    public void setSelectedMode(boolean selected) {
        this.mOnlySelected = selected;
        // Turning selection mode on turns erase mode off and passes 2 to ScrawlOnlyUI.accept when
        // that UI is present; turning it off changes nothing else.
        if (this.mOnlySelected) {
            mOnlyEarse = false;
            setScrawlAccept(2);
        }
    }

    public boolean isEarseMode() {
        return this.mOnlyEarse;
    }

    public void setEarseMode(boolean earse) {
        this.mOnlyEarse = earse;
        // Erase and selection modes exclude each other only when a mode is switched on; switching
        // erase off leaves selection mode as it was.
        if (this.mOnlyEarse) {
            mOnlySelected = false;
        }
    }

    public void setCopyPasteEnable(boolean copyPasteEnabled) {
        this.mCopyPasteEnabled = copyPasteEnabled;
    }

    public final boolean isCopyPasteEnable() {
        return this.mCopyPasteEnabled;
    }

    public void setFingLongPressEnable(boolean fingLongPressEnable) {
        this.mFingLongPressEnable = fingLongPressEnable;
    }

    public final boolean isFingleLongPressEnable() {
        return this.mFingLongPressEnable;
    }

    /**
     * Forwards to the ScrawlOnlyUI found by getUI(Class), and does nothing when the current UI has
     * none.
     */
    public void setScrawlAccept(int accept) {
        ScrawlOnlyUI scrawlUI = getUI(ScrawlOnlyUI.class);
        if (scrawlUI != null) {
            scrawlUI.accept(accept);
        }
    }

    public void setAutoSelect() {
        ScrawlOnlyUI scrawlUI = getUI(ScrawlOnlyUI.class);
        if (scrawlUI != null) {
            scrawlUI.setAutoSelect();
        }
    }

    /**
     * 得到一个UI的实例
     * @param uiClass
     * @return UI的实例
     */
    public <T> T getUI(Class<T> uiClass) {
        // Checks the current UI itself first, then asks a CompositeUI to search its parts;
        // UI.NULL, or a UI of another type, gives null. The unchecked cast is preceded by the
        // isInstance test.
        UI ui = getUI();
        if (ui == null) {
            return null;
        }
        if (uiClass.isInstance(ui)) {
            return (T) ui;
        }

        if (ui instanceof CompositeUI) {
            return ((CompositeUI) ui).getUI(uiClass);
        }
        return null;
    }

    /**
     * 设置书写事件监听器
     * @param listener
     */
    public void setHandwritingEventListener(Scrawl.HandwritingEventListener listener) {
        mHandListener = listener;
    }

    /**
     * 得到手写事件监听器
     * @return 手写事件监听器
     */
    public Scrawl.HandwritingEventListener getHandwritingEventListener() {
        return mHandListener;
    }

    /**
     * 设置事件监听器
     * @param listener
     */
    public void setEventListener(EventListener listener) {
        // The listener is added to the root with true as the second argument; without loaded data,
        // or after dispose(), nothing is registered.
        RootGraphicsNode root = getInkData();
        if (root == null) {
            return;
        }
        ((EventTarget) root).addEventListener(listener, true);
    }

    /**
     * 设置编辑提供者
     * @param inkEditor
     */
    public void setInkEditor(InkEditor inkEditor) {
        // Undo history built against the previous editor's data is dropped, the invalidate
        // callback is rewired to the new renderer, and the current UI is reloaded so it binds to
        // the new editor.
        mInkEditor = inkEditor;
        if (mUndoRedo != null) {
            mUndoRedo.clear();
        }
        setRenderRefreshListener();
        mUI.onLoad(this);
    }

    /**
     * 设置根节点
     * @param rootNode
     */
    public void setInkData(RootGraphicsNode rootNode) {
        // Replacing the data clears the undo history and both modified flags, and reloads the UI
        // so it works on the new tree.
        InkEditor ie = getInkEditor();
        ie.setInkData(rootNode);
        if (mUndoRedo != null) {
            mUndoRedo.clear();
        }
        mUI.onLoad(this);
        mIsDataModified = false;
        mIsModifiedNotUnRedo = false;
    }

    /**
     * 获取跟节点
     * @return 跟节点
     */
    public RootGraphicsNode getInkData() {
        if (mInkEditor != null) {
            return mInkEditor.getInkData();
        }

        return null;
    }

    /**
     * 设置UI，先卸载原来的UI，然后重新加载自己的UI
     * @param ui
     */
    public void setUI(UI ui) {
        // Setting the same instance again is ignored, so onUnload and onLoad do not run twice;
        // null falls back to UI.NULL. The old UI is always unloaded before the new one is loaded.
        if (ui == mUI) {
            return;
        }
        if (mUI != null) {
            mUI.onUnload();
        }

        mUI = ui;
        if (mUI == null) {
            mUI = UI.NULL;
        }
        mUI.onLoad(this);
    }

    public UI getUI() {
        if (mUI == UI.NULL) {
            return null;
        }
        return mUI;
    }

    /**
     * 得到重做回退实例
     * @return 重做回退实例
     */
    public UndoRedo getUndoRedo() {
        // Recreated with the default depth if the field is ever null, so callers never get null.
        if (mUndoRedo == null) {
            mUndoRedo = new UndoRedoImpl(DEFAULT_UNDO_REDO_DEPATH);
        }

        return mUndoRedo;
    }

    /**
     * 设置是否接收按键事件
     * @param enble
     */
    public void receiveKeyEvent(boolean enble) {
        // Enabling installs an InkKeyListener only the first time; repeated calls keep the
        // existing one.
        if (enble) { // 允许接受按键事件
            if (mKeyListener == null) {
                mKeyListener = new InkKeyListener();
                this.setOnKeyListener(mKeyListener);
            }
        } else { // 不允许接受事件
            // The field is cleared and the listener is detached from the view.
            mKeyListener = null;
            this.setOnKeyListener(null);
        }
    }

    public void setInputConnection(InkInputConnection inputConnection) {
        mInputConnection = inputConnection;
    }

    /**
     * Created lazily on first request; onDraw paints it only after it exists.
     */
    public InkCanvas getInkCanvas() {
        if (mInkCanvas == null) {
            mInkCanvas = new InkCanvas(this);
        }

        return mInkCanvas;
    }

    /**
     * 初始化打印标志
     */
    private void initPrintFlag() {
        Log.mIsPrint = false;
    }

    /**
     * 设置窗口边界
     */
    private void setWindowBound() {
        Rect windowBound = WindowUtils.getWindowBound(this.getContext());
        mInkEditor.getInkRenderer().setWindowBound(windowBound);
    }

    /**
     * 加载资源
     */
    private void setUpResource() {
        mRmanager.setupResource(this.getContext());
    }

    /**
     * 设置窗口的密度
     */
    public void setWindowdensity() {
        // Reads the density from the default display (for example 2.0 on a 2x screen), gives it to
        // the renderer and stores it in mScreenDes.
        WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        getInkEditor().getInkRenderer().setScreenDensity(dm.density);
        mScreenDes = dm.density;
    }

    /**
     * 得到窗口的密度
     * @return 密度
     */
    public float getWindowdensity() {
        return mScreenDes;
    }

    /**
     * 设置变换值
     * @param viewTransform
     */
    public void setTransValue(Matrix viewTransform) {
        // Only index 0 of the matrix values, the horizontal scale entry, is kept, so a matrix
        // scaled by 1.5 gives 1.5. A null matrix leaves the array at zeros, so mTransValue becomes
        // 0.
        float[] values = new float[9];
        if (viewTransform != null) {
            viewTransform.getValues(values);
        }
        mTransValue = values[0];
    }

    /**
     * 得到变换值
     * @return 变换值
     */
    public float getTransValue() {
        return mTransValue;
    }

    /**
     * 是否使用缓存进行绘制
     * @param flag
     *            用于标志是否使用缓存
     */
    public void setCacheEnable(boolean flag) {
        // Does nothing when there is no editor or renderer, for example after dispose().
        InkEditor inkeEditor = getInkEditor();
        if (inkeEditor == null) { // 没有Edit
            return;
        }
        InkRenderer render = inkeEditor.getInkRenderer();
        if (render == null) { // 没有Render
            return;
        }
        render.setCacheEnable(flag);
    }

    /**
     * Reused by every invalidate callback to receive the renderer's view transform, instead of
     * allocating a new Matrix each time.
     */
    private Matrix viewTransform = new Matrix();

    /**
     * 设置渲染刷新
     */
    private void setRenderRefreshListener() {
        InkRenderer render = mInkEditor.getInkRenderer(); // 获取渲染器
        if (render != null) { // 渲染器存在
            // 放入一个监听器进去
            render.setOnInvalidateListener(new OnInvalidateListener() {
                @Override
                public boolean onInvalidate(RectF rect) {
                    // A non-empty dirty rect is in document coordinates. It is mapped through the
                    // current view transform and rounded outward to whole pixels before a partial
                    // invalidate: a rect (10.2, 10, 20, 20) under a scale of 2 maps to (20.4, 20,
                    // 40, 40) and rounds out to (20, 20, 40, 40). A null or empty rect invalidates
                    // the whole view, which setTransform relies on.
                    if (rect != null && !rect.isEmpty()) {
                        Rect r = new Rect();
                        RectF rf = new RectF(rect);
                        // 获取渲染器,【说明刷新在渲染】
                        InkRenderer render = getInkEditor().getInkRenderer();
                        render.getViewTransform(viewTransform);
                        viewTransform.mapRect(rf);
                        rf.roundOut(r);
                        // 通用消息更新方法
                        invalidate(r);
                    } else {
                        // 通用消息更新方法
                        invalidate();
                    }

                    return true;
                }

            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private TempCache mTempCache = new TempCache();

    /**
     * SHAPE_PADDING sets the default text padding (half of it on the left, a quarter on the right
     * and bottom) and is added to ShapeUI's minimum show size.
     */
    private static final float SHAPE_PADDING = 20.0f;
    private static final float DEFAULT_LINE_HEIGHT = 40.0f;
    private static final int DEFAULT_TEXT_SIZE = 30;
    private static final String DEFAULT_TEXT_FONT = "DroidSansMono.ttf";
    private static final int DEFAULT_TEXT_BACKGROUND_COLOR = 0xfffef8e5;

    @Override
    protected void onDraw(Canvas canvas) {
        // The renderer draws the document first; the InkCanvas overlay is painted on top only
        // after it is created and only when it reports needPaint.
        if (mInkEditor != null) {
            mInkEditor.getInkRenderer().draw(canvas);
        }

        if (mInkCanvas != null && mInkCanvas.needPaint()) {
            mInkCanvas.paintComponent(canvas);
        }
    }

    /**
     * Forwards every key event to whichever mUI is current at the time, so swapping the UI needs
     * no re-registration.
     */
    private class InkKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return mUI.onKey(v, keyCode, event);
        }

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // A connection is offered only while a key listener is installed, and the IME is asked for
        // plain text with a Next action. Without an InkInputConnection, as after dispose(), a
        // non-editor BaseInputConnection is returned instead.
        if (onCheckIsTextEditor()) {
            outAttrs.actionLabel = null;
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
            outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
            return mInputConnection != null ? mInputConnection : new BaseInputConnection(this,
                    false);
        }

        return null;
    }

    public boolean onCheckIsTextEditor() {
        if (mKeyListener != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps repeated attach calls from registering the same listener twice. The
        // UI is loaded again on every attach and unloaded on every detach.
        ViewTreeObserver vto = getViewTreeObserver();
        if (mViewTreeListener == null) {
            mViewTreeListener = new ViewTreeListener();
            vto.addOnGlobalLayoutListener(mViewTreeListener);
            vto.addOnScrollChangedListener(mViewTreeListener);
        }
        mUI.onLoad(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewTreeObserver vto = getViewTreeObserver();
        if (mViewTreeListener != null) {
            // Both listeners added in onAttachedToWindow are removed from the observer here.
            vto.removeGlobalOnLayoutListener(mViewTreeListener);
            vto.removeOnScrollChangedListener(mViewTreeListener);
            mViewTreeListener = null;
        }
        mUI.onUnload();
        super.onDetachedFromWindow();
    }

    /**
     * 设置Doc尺寸大小
     * @param width
     *            宽度
     * @param height
     *            高度
     */
    public void setDocSize(int width, int height) {
        // Only forwarded to the renderer; does nothing when no editor is set.
        Log.print("docSize", "InkFramework setDocSize() w = " + width + ", h = " + height);
        InkEditor editor = getInkEditor();
        if (editor != null) {
            editor.getInkRenderer().setDocSize(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The UI is told the previous size, the window bound is measured again, and the renderer's
        // cache is resized to the new w and h before a full redraw.
        mUI.onViewSizeChanged(oldw, oldh);
        setWindowBound();

        Log.print("docSize", "InkFramework onSizeChanged():　w = " + w + ", h = " + h);
        InkEditor editor = getInkEditor();
        if (editor != null) {
            editor.getInkRenderer().setCacheSize(w, h);
        }

        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With mIsOnlyDispatchTouch set, false is returned at once, so the event goes back to the
        // parent unprocessed. Otherwise the superclass handles the event first, any audio node's
        // selected state is cleared through setOtherSelectedStatus(null), and a true from the UI
        // overrides the superclass result.
        if (this.mIsOnlyDispatchTouch) {
            return false;
        }
        boolean consume = super.onTouchEvent(event);
        setOtherSelectedStatus(null);
        if (mUI.onTouch(this, event)) {
            return true;
        }
        return consume;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover events reach the UI after the superclass; a true from the UI is returned even if
        // the superclass ignored the event.
        boolean consume = super.onHoverEvent(event);
        if (mUI.onHover(this, event)) {
            return true;
        }
        return consume;
    }

    /**
     * 获取属性
     * @return 当前属性
     */
    public Attributes getAttributes() {
        return mAttributes;
    }

    /**
     * 设置属性
     * @param attr
     *            传入的属性值
     */
    public void setAttributes(Attributes attr) {
        this.mAttributes = attr;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for any drawable lets invalidations from any Drawable reach this view.
        return true;
    }

    /**
     * 设置画笔宽度
     * @param width
     *            画笔的宽度
     */
    public void setStrokeWidth(float width) {
        // Stroke settings live in the shared Attributes map under string keys; the getters fall
        // back to opaque black and width 1 when nothing is set.
        mAttributes.putValue("KEY_STROKE_WIDTH", width);
    }

    /**
     * 设置画笔的颜色
     * @param color
     *            画笔的颜色
     */
    public void setStrokeColor(int color) {
        mAttributes.putValue("KEY_STROKE_COLOR", color);
    }

    /**
     * 获取画笔的颜色
     * @return 画笔的颜色
     */
    public int getStrokeColor() {
        return mAttributes.getInt("KEY_STROKE_COLOR", 0xff000000);
    }

    /**
     * 获取画笔的宽度
     * @return 画笔的宽度
     */
    public float getStrokeWidth() {
        return mAttributes.getFloat("KEY_STROKE_WIDTH", 1);
    }

    protected void addAction(UndoRedo.Action action) {
        // Only records the action, for a change that is already applied; addAndDoAction applies
        // and records in one step.
        mUndoRedo.addAction(action);
    }

    public void addAndDoAction(UndoRedo.Action action) {
        mUndoRedo.addAndDoAction(action);
    }

    public void insertGraphicNodes(NodeSequence nodes) {
        // The whole sequence becomes one append action, so a single undo removes all of it.
        // Nothing happens when the focus node's sequence is not editable.
        Editable editable = getEditable();
        if (editable == null) {
            return;
        }
        UndoRedo.Action action = ActionHelper.createAppendAction(editable, nodes);
        addAndDoAction(action);
    }

    public void insertImage(float x, float y, Bitmap bitmap) {
        if (bitmap == null) { // 图像
            return;
        }

        // The translate matrix places the image's origin at (x, y). The node is then added as an
        // undoable append and selected, which ends any current edit.
        Matrix matrix = new Matrix();
        matrix.setTranslate(x, y);

        ImageNode imageNode = GraphicsNodeFactory.newImageNode();
        imageNode.setBitmap(bitmap);
        imageNode.setAttribute(new Transform(matrix)); // 设置变换

        addGraphicNode(imageNode); // 图形的新节点，是一个图像
    }

    public void insertTextBlock(RectF rect) {
        int aligment = 0;
        if (getCurrentPattern() != TEXT_INK_PATTERN) {
            SelectionUI selectUI = getUI(SelectionUI.class);
            if(selectUI != null){
                // 获取相交的节点，结果未使用
                selectUI.getIntersectingNode(rect, 1, 50.0f);
            }
        }

        // The block takes the current font, size, padding, background and style, with alignment 0.
        // Style and background are then reset to their defaults, so setTextBlockStyle and
        // setTextBackground affect only the next block inserted. The block gets one empty
        // paragraph with indent type 1 and indent 0, ready for its first character.
        TextBlockNode textBlockNode = GraphicsNodeFactory.newTextBlockNode();
        textBlockNode.setAttribute(new LayoutRectF(rect));
        textBlockNode.setAttribute(new TextFont(mTextFont));
        textBlockNode.setAttribute(new TextSize(mTextSize));
        textBlockNode.setAttribute(new ParagraphAlignmentSpan(aligment));
        textBlockNode.setAttribute(new Padding(mPadding));
        textBlockNode.setAttribute(new TextBlockBackground(mTextBackgroundColor));
        textBlockNode.setAttribute(new TextBlockStyle(mTextBlockStyle));
        mTextBlockStyle = DEFAULT_TEXTBLOCK_STYLE;
        mTextBackgroundColor = DEFAULT_TEXT_BACKGROUND_COLOR;

        ParagraphNode paragraphNode = GraphicsNodeFactory.newParagraphNode();
        paragraphNode.setAttribute(new TextIndentType(1)); // 文本缩进类型
        paragraphNode.setAttribute(new TextIndent(0.0f)); // 文本缩进长度

        GraphicsNodeFactory.addChildren(textBlockNode, ArraysUtil.toList(paragraphNode));
        addGraphicNode(textBlockNode);
    }

    public void insertTextBlock(RectF rect, String text) {
        // The text reaches the block only if a TextBlockInputUI is present in the current UI after
        // the insert and its selection; otherwise only the empty block is added.
        insertTextBlock(rect);
        TextBlockInputUI textInputUI = getUI(TextBlockInputUI.class);
        if (textInputUI != null) {
            textInputUI.inputText(text);
        }
    }

    public boolean save(String fileName, String application) {

        RootGraphicsNode rootNode = getInkData();
        InkOutputStream ios = null;
        try {
            // HandInkBuilder writes the whole root tree to a zip stream labelled with the given
            // application name. Only IOException is caught and turned into false, and the stream
            // is closed in every case.
            HandInkBuilder builder = new HandInkBuilder();
            ios = new ZipInkOutputStream(fileName, application);
            builder.serialize(rootNode, ios);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(ios);
        }
        return true;
    }

    public boolean save(String file) {
        // Uses "enote" as the application name.
        return save(file, "enote");
    }

    public boolean load(String file) {

        InkInputStream iis = null;
        // The file is built into a new root first, so a failed read leaves the current data,
        // selection and edit state as they were. Builder margins come from setMargins when they
        // are set.
        RootGraphicsNode inkData = GraphicsNodeFactory.newEditableRootGraphicsNode();
        try {
            HandInkBuilder builder = new HandInkBuilder();
            if (mMargins != null) {
                builder.setMargins(mMargins.left, mMargins.top, mMargins.right, mMargins.bottom);
            }
            iis = new ZipInkInputStream(file);
            builder.buildInkData(iis, inkData);
            // As in clear(): a selection or text edit of the old data ends before it is replaced.
            clearSelection();
            endEdit();
            setInkData(inkData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(iis);
        }
        return true;
    }

    public void clear() {
        // The modified state is worked out before anything is reset, because setInkData below
        // clears mIsDataModified. A document with no undo history but with nodes on its canvas
        // still counts as modified: with three loaded strokes, isModify turns true and is restored
        // after the new empty root with one canvas node is set.
        boolean isModify = isDataModeifed();
        if (!mIsDataModified) {
            GraphicsNode[] nodes = getCanvasGraphicsNodeData();
            if (nodes.length > 0) {
                isModify = true;
            }
        }

        clearSelection();
        endEdit();
        clearUnodRedo();

        RootGraphicsNode rootNode = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvasNode = GraphicsNodeFactory.newCanvasGraphicsNode();

        GraphicsNodeFactory.addChildren(rootNode, ArraysUtil.toList(canvasNode));
        setInkData(rootNode);
        mIsDataModified = isModify;
    }

    @Override
    public void dispose() {
        // Ends selection and editing while the UI and editor still exist, then disposes the editor
        // and drops references; afterwards getInkData and getSelection return null. mUndoRedo is
        // cleared but kept.
        clearSelection();
        endEdit();
        clearUnodRedo();
        if (mInkEditor != null) {
            mInkEditor.dispose();
        }
        mInkEditor = null;
        mViewTreeListener = null;
        mInkCanvas = null;

        mAttributes = null;
        mRmanager = null;
        mUI = UI.NULL;
        mPrevUI = UI.NULL;

        mKeyListener = null;
        mInputConnection = null;

        mHandListener = null;
    }

    public boolean canUndo() {
        return getUndoRedo().canUndo();
    }

    public void undo() {
        // In text pattern mode the selection and edit stay active, so undo acts inside the open
        // text block; in every other mode both end first.
        if (getCurrentPattern() != TEXT_INK_PATTERN) {
            clearSelection();
            endEdit();
        }
        UndoRedo undoRedo = getUndoRedo();
        if (undoRedo != null && undoRedo.canUndo()) { // 之前有东西要发生更改
            undoRedo.undo();
        }
    }

    public boolean canRedo() {
        return getUndoRedo().canRedo();
    }

    public void redo() {
        // Same rule as undo: outside text pattern mode, selection and editing end before the redo.
        if (getCurrentPattern() != TEXT_INK_PATTERN) {
            clearSelection();
            endEdit();
        }
        UndoRedo undoRedo = getUndoRedo();
        if (undoRedo != null && undoRedo.canRedo()) {
            undoRedo.redo();
        }
    }

    public boolean isDataModeifed() {
        // The flag is sticky: once an undo becomes possible it stays true even if everything is
        // undone later, until setInkData resets it.
        if (!mIsDataModified) {
            if (canUndo()) {
                mIsDataModified = true;
            }
        }

        return mIsDataModified;
    }

    /**
     * Kept apart from the undo-based flag; besides this setter, only setInkData resets it.
     */
    public void setModifyForNotUnRedo(boolean isModify) {
        this.mIsModifiedNotUnRedo = isModify;
    }

    public boolean isModifyForNotUnRedo() {
        return this.mIsModifiedNotUnRedo;
    }

    public Bitmap exportBitmap() {
        InkEditor inkEditor = getInkEditor();
        if (inkEditor != null) {
            InkRenderer inkRender = inkEditor.getInkRenderer();
            if (inkRender != null) {
                // Exports the view's area at its current size, from (0, 0) to its width and
                // height; returns null without an editor or renderer.
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                return inkRender.exportBitmap(rect);
            }
        }

        return null;
    }

    public Bitmap exportBitmap(int width, int height) {
        // The same view area, handed to the renderer with the requested output width and height.
        return exportBitmap(new Rect(0, 0, getWidth(), getHeight()), width, height);
    }

    public Bitmap exportBitmap(Rect rect, int width, int height) {
        InkEditor inkEditor = getInkEditor();
        if (inkEditor != null) {
            InkRenderer inkRender = inkEditor.getInkRenderer();
            if (inkRender != null) {
                return inkRender.exportBitmap(rect, width, height);
            }
        }

        return null;
    }

    /**
     * 选择图形的节点
     * @param graphicsNodes
     *            图形节点
     */
    public void selectGraphicNodes(NodeSequence graphicsNodes) {
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI == null) {
            return;
        }
        // The previous selection is cleared, so only the given nodes end up selected.
        shapeUI.clearSelection();
        shapeUI.selectGraphicsNodes(graphicsNodes);
    }

    /**
     * 获取选择的图形节点
     * @return 选择的图形节点
     */
    public GraphicsNode[] getSelectedGraphicsNodes() {
        ShapeUI shapeUI = getUI(ShapeUI.class);
        // Returns null, not an empty array, when no ShapeUI is loaded.
        return shapeUI != null ? shapeUI.getSelectedGraphicsNode() : null;
    }

    /**
     * 变换
     * @param nodes
     *            节点
     * @param deltaX
     *            变化横轴长度
     * @param deltaY
     *            变化纵轴长度
     */
    public void translateNodes(NodeSequence nodes, float deltaX, float deltaY) {
        // The shift is post-concatenated, so nodes move in the space their current transform maps
        // into: with a scale of 2 followed by a shift of (10, 0), the local point (1, 0) lands at
        // (12, 0). Attributes are changed directly and no undo action is recorded.
        for (int i = 0; i < nodes.length(); i++) {
            GraphicsNode node = nodes.nodeAt(i);
            Matrix matrix = new Matrix();
            Transform transform = node.getAttribute(Transform.class);
            if (transform != null) {
                matrix = transform.getValue();
            }
            matrix.postTranslate(deltaX, deltaY);
            node.setAttribute(new Transform(matrix));
        }
    }

    /**
     * 得到选择的pen节点
     * @return 选择的pen节点
     */
    public GraphicsNode[] getSelectedStrokeNodes() {
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI == null) {
            return null;
        }

        // Filters the selection by removing text blocks and images; every other node type, not
        // only StrokesNode, stays in the result.
        GraphicsNode[] nodes = shapeUI.getSelectedGraphicsNode();
        List<GraphicsNode> mListElements = ArraysUtil.toList(nodes);
        List<GraphicsNode> mSelectedListElements = ArraysUtil.toList(nodes);
        for (GraphicsNode node : mListElements) {
            if (node instanceof TextBlockNode || node instanceof ImageNode) {
                mSelectedListElements.remove(node);
            }
        }
        return mSelectedListElements.toArray(new GraphicsNode[0]);
    }

    /**
     * 获取需要选择的pen的绘图视图
     * @return 需要选择的pen的绘图视图
     */
    public Rect getStrokeSelectionBounds() {
        // Bounds of the filtered nodes from getSelectedStrokeNodes, measured by the renderer; an
        // empty Rect when nothing remains.
        return computeBounds(null, getSelectedStrokeNodes());
    }

    /**
     * 复制pen节点
     * @return pen的统一资源标识符
     */
    public Uri strokeCopy() {
        // Returns null when there is no ShapeUI, nothing is left after filtering, or ClipBoard.set
        // throws.
        GraphicsNode[] nodes = getSelectedStrokeNodes();
        Uri uri = null;
        try {
            if (nodes != null && nodes.length > 0) {
                uri = ClipBoard.set(nodes, getStrokeSelectionBounds());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 判断是否有图形的笔触（pen）节点
     * @return 是否有pen
     */
    public boolean isSelectedStrokesNode() {
        boolean selectedStrokeNodeFlag = false;
        // True as soon as one selected node is a StrokesNode.
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI == null) {
            return false;
        }

        GraphicsNode[] nodes = shapeUI.getSelectedGraphicsNode();
        for (GraphicsNode node : nodes) {
            if (node instanceof StrokesNode) {
                selectedStrokeNodeFlag = true;
                break;
            }
        }
        return selectedStrokeNodeFlag;
    }

    public boolean isHasShapeNode() {
        RootGraphicsNode root = getInkData();
        // True for any ShapeNode that root.select finds; requires loaded data.
        NodeSequence seq = root.select(ShapeNode.class);
        if (seq != null && seq.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * These text defaults are read when a text block, SpanTextUI or ShapeUI is created, so
     * changing them later affects only what is created afterwards.
     */
    private float mLineHeight = DEFAULT_LINE_HEIGHT;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private String mTextFont = DEFAULT_TEXT_FONT;
    private int mTextBackgroundColor = DEFAULT_TEXT_BACKGROUND_COLOR;

    /**
     * mMargins is passed to HandInkBuilder on load and to SpanTextUI in setRecognizeUI. mPadding
     * defaults to (10, 0, 5, 5) from SHAPE_PADDING of 20.
     */
    private Rect mMargins = new Rect(0, 0, 0, 0);
    private RectF mPadding = new RectF(SHAPE_PADDING / 2, 0, SHAPE_PADDING / 4,
            SHAPE_PADDING / 4);

    /**
     * 0 is the default mode. Any other value makes setCurrentPattern open the recognizer-style
     * block, while undo, redo and insertTextBlock test only for 1.
     */
    private int mCurrentInkPattern = DEFAULT_INK_PATTERN;
    private static final int DEFAULT_INK_PATTERN = 0;
    private static final int TEXT_INK_PATTERN = 1;

    /**
     * Value stored in TextBlockStyle. Blocks with RECOGNIZER_TEXTBLOCK_STYLE are what
     * getTextPatternNode looks for; they stay even when empty and are appended without an undo
     * entry.
     */
    private static final int DEFAULT_TEXTBLOCK_STYLE = 1;
    private static final int RECOGNIZER_TEXTBLOCK_STYLE = 2;

    private int mTextBlockStyle = DEFAULT_TEXTBLOCK_STYLE;

    private boolean mShowCandidate = true;
    /**
     * Layout used when the pattern block is first created; setPatternLayout can replace it until
     * that block exists.
     */
    private RectF mPatternRect = new RectF(0, 46, 768, 920);

    private boolean mRecognizerInputMode = true;
    private InkRecognizer mRecognizer;

    private TextBlockInputUI mInputUI;
    /**
     * The block currently being typed into; startEditTextBlock sets it, and endEditTextBlock or
     * resetTextBlock clears it.
     */
    private TextBlockNode mTextBlockNode = null;

    private AudioNode mAudioNode = null;

    /**
     * Initial attributes for audio nodes created by insertAudio(RectF, String).
     */
    private int mAudioStatus = 0;
    private int mAudioDuration = 0;
    private int mAudioProgressBar = 0;

    /**
     * Limits checked by checkInsertNodeNumValid on paste. mTextBlockNum holds the set count plus
     * one; see setTextBlockCount.
     */
    private int mImageNum = 5;
    private int mTextBlockNum = 0x3E8;
    private InsertNodeValidCheck mInsertValidListener;
    private ConnectionOfNodeWithView mNodeViewListener;

    public void setScrawlUI() {
        // The ShapeUI goes first in the composite, followed by the erase, audio and scrawl parts.
        // ScrawlOnlyUI.class is the class that a text or audio UI is stacked on when a selection
        // starts editing.
        ShapeUI shapeUI = createSelectUI(ScrawlOnlyUI.class);
        CompositeUI compositeUI = new CompositeUI();
        compositeUI.addUI(shapeUI);
        compositeUI.addUI(new EraseOnlyUI());
        compositeUI.addUI(new AudioOnlyUI());
        compositeUI.addUI(new ScrawlOnlyUI());
        setUI(compositeUI);
    }

    public void setRecognizeUI() {
        // SpanTextUI takes the recognizer, text size, font, line height and margins as they are
        // now; later setter calls do not reach it until this method runs again.
        ShapeUI shapeUI = createSelectUI(SpanTextUI.class);
        SpanTextUI spanTextUI = new SpanTextUI(mRecognizer);
        spanTextUI.setTextSize(mTextSize);
        spanTextUI.setTextFont(mTextFont);
        spanTextUI.setLineHeight(mLineHeight);

        if (mMargins != null) {
            spanTextUI.setMargin(mMargins.left, mMargins.top, mMargins.right, mMargins.bottom);
        }

        CompositeUI compositeUI = new CompositeUI();
        compositeUI.addUI(shapeUI);
        compositeUI.addUI(spanTextUI);
        setUI(compositeUI);
    }

    public void setLineHeight(float lineheight) {
        mLineHeight = lineheight;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextFont(String textFont) {
        mTextFont = textFont;
    }

    public void setTextBackground(int color) {
        mTextBackgroundColor = color;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        mMargins = new Rect(left, top, right, bottom);
    }

    /**
     * The recognizer is read when SpanTextUI or TextBlockInputUI is created, so it must be set
     * before setRecognizeUI or before a block is opened for editing.
     */
    public void setRecognizer(InkRecognizer recognizer) {
        mRecognizer = recognizer;
    }

    public Rect getMargins() {
        return mMargins;
    }

    public void setImageNum(int imageNum) {
        mImageNum = imageNum;
    }

    public int getImageCount() {
        return mImageNum;
    }

    public void setTextBlockCount(int textBlockCount) {
        // Stores one more than the given count, and the getter subtracts it again;
        // checkInsertNodeNumValid compares against the stored value. After setTextBlockCount(5), a
        // paste reaching 6 text blocks passes and one reaching 7 is refused.
        mTextBlockNum = textBlockCount + 1;
    }

    public int getTextBlockCount() {
        return mTextBlockNum - 1;
    }

    public void setInsertValidHandler(InsertNodeValidCheck insertValidListener) {
        this.mInsertValidListener = insertValidListener;
    }

    public InsertNodeValidCheck getInsertValidListener() {
        return this.mInsertValidListener;
    }

    public void setNodeViewHandler(ConnectionOfNodeWithView nodeViewListener) {
        this.mNodeViewListener = nodeViewListener;
    }

    public ConnectionOfNodeWithView getNodeViewListener() {
        return this.mNodeViewListener;
    }

    /**
     * Lets the AudioOnlyUI load its event collection from this view; does nothing without one.
     */
    public void loadAudioView() {
        AudioOnlyUI audioOnlyUI = getUI(AudioOnlyUI.class);
        if (audioOnlyUI != null) {
            audioOnlyUI.loadEventCollection(this);
        }
    }

    public void removeAudioNode(GraphicsNode graphicsNode) {
        AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.handleRemoveAudioNode(graphicsNode);
        }
    }

    public GraphicsNode getSelectedAudioNode() {
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI == null) {
            return null;
        }

        // The first AudioNode in the current selection, or null.
        GraphicsNode[] nodes = shapeUI.getSelectedGraphicsNode();
        for (GraphicsNode node : nodes) {
            if (node instanceof AudioNode) {
                return node;
            }
        }
        return null;
    }

    public boolean isSelectedAudioNode(GraphicsNode[] nodes) {
        // True for an audio node or for a recognizer-style text block; other text blocks and other
        // node types give false.
        for (GraphicsNode node : nodes) {
            if (node instanceof AudioNode) {
                return true;
            }else if(node instanceof TextBlockNode){
            	TextBlockStyle bS = ((TextBlockNode) node).getAttribute(TextBlockStyle.class);
            	if(bS != null && bS.getValue().intValue() == RECOGNIZER_TEXTBLOCK_STYLE){
            		return true;
            	}
            }
        }
        return false;
    }

    public NodeSequence getAllAudioNode() {
        // Requires loaded data.
        RootGraphicsNode root = getInkData();
        return root.select(AudioNode.class);
    }

    public void removeNodeView(GraphicsNode node) {
        // The node must be an AudioNode. The audio file it names is deleted from disk, the node is
        // removed from the editable directly with no undo action, and then the AudioOnlyUI is told
        // to drop it.
        if (node == null) {
            return;
        }
        Editable editable = getEditable();
        File f = new File(((AudioNode) node).getAudioName());
        if (f != null) {
            f.delete();
        }
        editable.delete(node);
        removeAudioNode(node);
    }

    public void setOtherSelectedStatus(GraphicsNode graphicsNode) {
        // Passes the node, with false, to AudioOnlyUI.setToSelected; onTouchEvent calls this with
        // null on every touch.
        AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.setToSelected(graphicsNode, false);
        }
    }

    public GraphicsNode getSelectedStatusAudioNode() {
        AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
        if (audioUI != null) {
            return audioUI.getSelectAudioNode();
        }
        return null;
    }

    public void insertAudio(RectF rect, String audioFileName) {
        // The node takes the audio status, duration and progress fields and is marked selected. It
        // is added as an undoable append, and the AudioOnlyUI is notified only after the node is
        // in the data.
        if (audioFileName == null) {
            return;
        }

        AudioNode audioNode = GraphicsNodeFactory.newAudioNode();
        audioNode.setAudioName(audioFileName);
        audioNode.setAttribute(new LayoutRectF(rect));
        audioNode.setAttribute(new AudioStatus(mAudioStatus));
        audioNode.setAttribute(new AudioDuration(mAudioDuration));
        audioNode.setAttribute(new AudioProgressBar(mAudioProgressBar));
        audioNode.setAttribute(new AudioSelected(1));

        addGraphicNode(audioNode);

        AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
        if (audioUI != null) { // 读取UI视图
            audioUI.handleAddAudioNode(audioNode, this);
        }
    }

    public void insertAudio(AudioNode audioNode) {
        // An already built node is added with its own attributes unchanged.
        addGraphicNode(audioNode);

        AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
        if(audioUI != null){
            audioUI.handleAddAudioNode(audioNode, this);
        }
    }

    public void reStartAudioOnlyUI(AudioNode audioNode, Class<?> uiClass) {
        // The node is recorded even when an AudioOnlyUI is already present, in which case nothing
        // else happens. Otherwise a new AudioOnlyUI is loaded and stacked on uiClass, with an
        // AudioInterceptUI stacked on it; the current UI must be a CompositeUI.
        mAudioNode = audioNode;
        CompositeUI compositeUI = (CompositeUI) getUI();
        AudioOnlyUI audioOnlyUI = compositeUI.getUI(AudioOnlyUI.class);
        if (audioOnlyUI != null) {
            return;
        }
        audioOnlyUI = new AudioOnlyUI();
        audioOnlyUI.onLoad(this);

        compositeUI.statckUI(uiClass, audioOnlyUI);
        compositeUI.statckUI(AudioOnlyUI.class, new AudioInterceptUI());
    }

    public void startAudioOnlyUI(Class<?> uiClass) {
        // Same stacking as reStartAudioOnlyUI, but no node is recorded.
        CompositeUI compositeUI = (CompositeUI) getUI();
        AudioOnlyUI audioOnlyUI = compositeUI.getUI(AudioOnlyUI.class);
        if (audioOnlyUI != null) {
            return;
        }
        audioOnlyUI = new AudioOnlyUI();
        audioOnlyUI.onLoad(this);

        compositeUI.statckUI(uiClass, audioOnlyUI);
        compositeUI.statckUI(AudioOnlyUI.class, new AudioInterceptUI());
    }

    public void endAudioUI() {
        // Clears the recorded node, unloads the AudioOnlyUI if present, and removes both stacked
        // parts from the composite.
        mAudioNode = null;
        CompositeUI compositeUI = (CompositeUI) getUI();
        AudioOnlyUI audioOnlyUI = compositeUI.getUI(AudioOnlyUI.class);
        if (audioOnlyUI != null) {
            audioOnlyUI.onUnload();
        }

        compositeUI.removeUI(AudioOnlyUI.class);
        compositeUI.removeUI(AudioInterceptUI.class);
    }

    /**
     * Stacked on the AudioOnlyUI by the start methods; it returns false for touches, so they are
     * not consumed, and ignores endEdit.
     */
    private class AudioInterceptUI extends UI.AbstractUI {

        @Override
        public InkView getInkView() {
            return InkView.this;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Log.d("III", "Audio.....onTouch..........................");
            return false;
        }

        @Override
        public void endEdit() {
        }

    }

    public void stopPatternModeAction() {
        AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.stopPatternAction();
        }
    }

    public void hideCopyPasteButton() {
        ShapeUI shaper = getUI(ShapeUI.class);
        if (shaper != null) {
            shaper.hideCopyPasteEntendButton();
        }
    }

    public void setTextBlockStyle(int style) {
        mTextBlockStyle = style;
    }

    public void setShowCandidateEditor(boolean show) {
        mShowCandidate = show;
    }

    public boolean getShowCandidateEditor() {
        return mShowCandidate;
    }

    public void setPatternLayout(Rect rect, Matrix matrix) {
        // Has no effect once the pattern block exists, because the rect is used only when that
        // block is created. With a matrix, the rect is mapped through it into mPatternRect.
        GraphicsNode patternNode = getTextPatternNode();
        if (patternNode != null) { // 存在有效的节点
            return;
        }

        if (matrix == null) {
            mPatternRect.set(rect);
        } else {
            RectF r = new RectF(rect);
            Helper.mapRect(r, matrix, mPatternRect);
        }
    }

    public void setCurrentPattern(int pattern) {

        // The mode is stored first, so insertTextBlock below already sees text mode. Mode 0 ends
        // text editing and moves the pattern block back to index 0. Any other value brings an
        // existing pattern block forward and opens it for editing; if none exists, it creates one
        // at mPatternRect with the recognizer style and background 0, appended without an undo
        // entry.
        mCurrentInkPattern = pattern;

        if (mCurrentInkPattern == DEFAULT_INK_PATTERN) {
            restoreNodeToFront();
        } else {

            GraphicsNode patternNode = getTextPatternNode();
            if (patternNode != null) { // 存在有性的标注模式
                setNodoFrontAndChangeToTop(patternNode, ScrawlOnlyUI.class);
            } else {
                setTextBlockStyle(RECOGNIZER_TEXTBLOCK_STYLE);
                setTextBackground(0);
                insertTextBlock(mPatternRect, "");
            }
        }
    }

    public int getCurrentPattern() {
        return mCurrentInkPattern;
    }

    public GraphicsNode getTextPatternNode() {

        RootGraphicsNode root = getInkData();
        // The first TextBlockNode carrying the recognizer style, in the order root.select returns;
        // null when there is none.
        NodeSequence textNodes = root.select(TextBlockNode.class);
        for (int i = 0; i < textNodes.length(); i++) {
            TextBlockNode node = (TextBlockNode) textNodes.nodeAt(i);
            TextBlockStyle bS = node.getAttribute(TextBlockStyle.class);
            if (bS != null && bS.getValue().intValue() == RECOGNIZER_TEXTBLOCK_STYLE) {
                return node;
            }
        }

        return null;
    }

    public boolean isTextPatternNode(NodeSequence nodeSequence) {
        // True if any node in the sequence is a recognizer-style text block.
        for (int i = 0; i < nodeSequence.length(); i++) {
            GraphicsNode node = nodeSequence.nodeAt(i);
            if (node instanceof TextBlockNode) {
                TextBlockStyle bS = node.getAttribute(TextBlockStyle.class);
                if (bS != null && bS.getValue().intValue() == RECOGNIZER_TEXTBLOCK_STYLE) {
                    return true;
                }
            }
        }

        return false;
    }

    public void resetTextBlock() {
        // Only drops references and resets the input UI's cursor node; it neither ends editing nor
        // unloads the input UI.
        mTextBlockNode = null;

        mSelectedNode = null;
        if (mInputUI != null) {
            mInputUI.resetCursorNode();
        }
    }

    public String getTextPatterString(){
        GraphicsNode textNode = getTextPatternNode();
        if(textNode != null){
            Flattenable patternNode = (Flattenable) textNode;
            NodeSequence paragraphSquence = patternNode.select(ParagraphNode.class);

            return getPatternString(paragraphSquence);
        }
        return null;
    }
    
    public String getPatternString(NodeSequence paragraphSquence) {
        
        // Joins the text of the CharNode children of each paragraph and ends every paragraph,
        // including the last, with a newline: paragraphs "ab" and "c" give "ab\nc\n". An empty
        // sequence gives "" and null gives null; children that are not CharNode add nothing.
        if(paragraphSquence == null){
            return null;
        }
        String str = "";
        for (int i = 0; i < paragraphSquence.length(); i++) {
            GraphicsNode node = paragraphSquence.nodeAt(i);
            ParagraphNode paragraphNode = (ParagraphNode) node;
            
            NodeSequence nodeSquence = paragraphNode.getNodeSequence();
            for (int j = 0; j < nodeSquence.length(); j++) {
                GraphicsNode graphicsNode = nodeSquence.nodeAt(j);
                if (graphicsNode instanceof CharNode) {
                    CharNode charNode = (CharNode) graphicsNode;
                    str += charNode.getText();
                }
            }
            str += "\n";
        }

        return str;
    }

    /**
     * Empty hooks for subclasses. onSetupActionBar runs after IME composing finishes; the action
     * bar and selection word hooks run when word selection starts or is cancelled;
     * onTextPatternScroll runs after a scroll-triggered undo.
     */
    public void onSetupActionBar() {

    }
    
    public void onStopActionBar() {
        
    }
    
    public void onStartActionBar() {
        
    }
    
    public void onStartSelectionWord(){
        
    }
    
    public void onStopSelectionWord(){
        
    }
    
    public void onTextPatternScroll(){
        
    }

    /**
     * mPos and mSelectedNode remember where a node selected for editing sat, so restoreNodeIndex
     * can put it back; -1 means no position was found.
     */
    private int mPos = -1;
    private GraphicsNode mSelectedNode = null;

    public void setNodoFrontAndChangeToTop(final GraphicsNode targetNode, final Class<?> uiClass) {

        // Any open text block is closed first. The target is then moved to index 0 by a direct
        // delete and insert, with no undo entry, and brought to the foreground; a text block is
        // opened for editing with its input UI stacked on uiClass. mPos ends as 0 after a move, or
        // stays -1 or 0 when no move was made.
        endEditTextBlock();

        Editable editable = getEditable();
        mPos = editable.posAt(targetNode);
        if (mPos != -1 && mPos != 0) { // 【mPos是标注数据的序号】
            editable.delete(targetNode); // 目标节点放到第一位
            editable.insert(0, targetNode);
            mPos = 0;
        }

        if (editable != null) {
            editable.bringForeground(targetNode);
        }

        if (targetNode instanceof TextBlockNode) {
            Log.d("III", "endEditTextBlock222");
            startEditTextBlock((TextBlockNode) targetNode, uiClass);
        }
    }

    public void restoreNodeToFront() {
        // Closes text editing and puts the pattern block back at index 0 of the focus sequence,
        // directly and without undo.
        endEditTextBlock();

        Editable editable = getEditable();
        if (editable != null) {
            GraphicsNode textPatternNode = getTextPatternNode();
            if (textPatternNode != null) {
                int patternPos = editable.posAt(textPatternNode);
                if (patternPos != -1 && patternPos != 0) {
                    editable.delete(textPatternNode);
                    editable.insert(0, textPatternNode);
                }
            }
        }
    }

    public void changeNodeIndexToTop(final GraphicsNode targetNode, final Class<?> uiClass) {
        // Unlike setNodoFrontAndChangeToTop, the node keeps its index: its position is only
        // recorded for restoreNodeIndex, and bringForeground raises it. Audio nodes are neither
        // recorded nor raised. Instead they get the audio UI stack through reStartAudioOnlyUI, are
        // marked selected through their AudioSelected attribute, and setToSelected is called on
        // the AudioOnlyUI with true and then false.
        endEditTextBlock();

        if (!(targetNode instanceof AudioNode)) {
            Editable editable = getEditable();
            mPos = editable.posAt(targetNode);
            mSelectedNode = targetNode;
            if (editable != null) {
                editable.bringForeground(targetNode); // 值放到列表前面去

            }
        }

        if (targetNode instanceof TextBlockNode) {
            Log.d("III", "endEditTextBlock222");
            startEditTextBlock((TextBlockNode) targetNode, uiClass);
        }
        if (targetNode instanceof AudioNode) {
            Log.d("III", "endAudioNode222");
            reStartAudioOnlyUI((AudioNode) targetNode, uiClass);

            CompositeUI ui = (CompositeUI) getUI();
            AudioOnlyUI audioOnlyUI = ui.getUI(AudioOnlyUI.class);

            if (audioOnlyUI != null) {

                AudioSelected sel = targetNode.getAttribute(AudioSelected.class);
                if (sel != null) {
                    sel.setSelected(1);
                } else {
                    targetNode.setAttribute(new AudioSelected(1));
                }
                audioOnlyUI.setToSelected(targetNode, true);
                audioOnlyUI.setToSelected(targetNode, false);
            }
        }
    }

    public void restoreNodeIndex() {
        // Reinserts the remembered node at the index recorded by changeNodeIndexToTop, for example
        // back at 3 after being raised from 3; a node no longer in the sequence is skipped. Called
        // when the selection is cleared.
        endEditTextBlock();

        if (mSelectedNode != null) {
            Editable editable = getEditable();
            if (editable != null) {
                int patternPos = editable.posAt(mSelectedNode);
                if (patternPos != -1) {
                    editable.delete(mSelectedNode);
                    editable.insert(mPos, mSelectedNode);
                }
            }
            mSelectedNode = null;
        }
    }

    private boolean isHaveTextBlockNode(NodeSequence nodes) {
        for (int i = 0; i < nodes.length(); i++) {
            GraphicsNode node = nodes.nodeAt(i);
            if (node instanceof TextBlockNode) {
                return true;
            }
        }
        return false;
    }

    private void endEditTextBlock() {
        // Pending IME composing text is committed into the block first, so a block holding only
        // composing text counts as non-empty. A block left without children is removed by an
        // undoable delete, unless it is the pattern block or has no style attribute. The input UI
        // is then unloaded and the keyboard hidden.
        if (mTextBlockNode == null) {
            return;
        }

        Log.d("III", "endEditTextBlock");

        if (mInputConnection != null) {
            mInputConnection.applyComposingText();
        }

        NodeSequence nodes = mTextBlockNode.getNodeSequence();

        if (nodes == null || nodes.length() == 0) {
            TextBlockStyle bS = mTextBlockNode.getAttribute(TextBlockStyle.class);
            if (bS != null && bS.getValue().intValue() != RECOGNIZER_TEXTBLOCK_STYLE) {
                removeGraphicNode(mTextBlockNode);
            }
        }
        mTextBlockNode = null;

        removeTextBlockInputUI();
    }

    private void startEditTextBlock(TextBlockNode node, final Class<?> uiClass) {
        // The block is recorded before the input UI is stacked, so endEditTextBlock can find it
        // later.
        mTextBlockNode = node;
        addTextBlockInputUI(node, uiClass);
    }

    private ShapeUI createSelectUI(final Class<?> uiClass) {
        ShapeUI shapeUI = new ShapeUI();

        // The smallest size ShapeUI shows is the text size plus left and right padding plus
        // SHAPE_PADDING: 30 + 10 + 5 + 20 = 65 with the defaults.
        shapeUI.setMinShowSize(mTextSize + mPadding.left + mPadding.right + SHAPE_PADDING);
        shapeUI.setOnSelectedChangedListener(new SelectionUI.OnSelectedChangedListener() {

            @Override
            public void onSingleSelected(GraphicsNode node) {
                changeNodeIndexToTop(node, uiClass);
                mIsSelectionNode = true;
            }

            @Override
            public void onMutipleSelected(final NodeSequence node) {
                // Bringing the nodes to the foreground and ending text editing are posted to the
                // view's handler, so they run after the current selection callback returns. Text
                // editing ends only when more than one node is selected and one of them is a text
                // block.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Editable editable = getEditable();
                        if (editable != null) {
                            editable.bringForeground(node);
                        }
                        if (isHaveTextBlockNode(node) && node.length() > 1) { //【判断里面是不是有文本】
                            endEditTextBlock();
                        }
                    }
                };
                mIsSelectionNode = true;
                getHandler().post(runnable);
            }

            @Override
            public void onEmptySelected() {
                mIsSelectionNode = false;
            }

            @Override
            public void onClearSelected() {
                restoreNodeIndex();
                mIsSelectionNode = false;
            }
        });

        shapeUI.setOnSelectionItemClickListener(new ShapeUI.OnSelectionItemClickListener() {
            @Override
            public boolean beforeClick(SelectionItem item) {
                // While a text block is being edited, clicking the BOUND item returns true; any
                // other item first hides the cursor, word selection and paste button, and
                // afterClick shows the cursor again. With an audio node active, BOUND also returns
                // true; every other case returns false.
                if (mTextBlockNode != null && item != null) {
                    if (item.mPosition == SelectionItem.BOUND) {
                        return true;
                    } else {
                        setCursorVisiable(false);
                        hideWordSelectionStatu();
                        hidePasteButton();
                    }
                }
                if (mAudioNode != null && item != null) {
                    if (item.mPosition == SelectionItem.BOUND) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void afterClick(SelectionItem item) {
                if (mTextBlockNode != null && item != null) {
                    if (item.mPosition != SelectionItem.BOUND) {
                        setCursorVisiable(true);
                    }
                }
            }

        });
        return shapeUI;
    }

    private void addTextBlockInputUI(TextBlockNode node, final Class<?> uiClass) {

        // The input UI is focused on the block before it loads. It is stacked on uiClass, and an
        // InterceptUI is stacked on it, which commits composing text on each touch it receives and
        // returns false.
        TextBlockInputUI textBlockInputUI = new TextBlockInputUI(mRecognizer);

        textBlockInputUI.focus(node);
        textBlockInputUI.onLoad(this);

        CompositeUI compositeUI = (CompositeUI) getUI();
        compositeUI.statckUI(uiClass, textBlockInputUI);
        compositeUI.statckUI(TextBlockInputUI.class, new InterceptUI());

        mInputUI = textBlockInputUI;
        mInputUI.setOnWordSelectionListener(new WordSelection.OnWordSelectionListener() {

            @Override
            public void onSelection() {
                onStartSelectionWord();
                onStartActionBar();
            }

            @Override
            public void cancleSelection() {
                onStopSelectionWord();
                onStopActionBar();
            }

        });

        mInputUI.setOnTextPatternScrollListener(new TextBlockScrollController.OnTextPatternScrollListener() {

            @Override
            public void onTextPatternAction(boolean canScroll) {
                // When the scroll controller reports a text pattern action, the last undoable
                // action is undone; if scrolling is possible, the cursor is anchored and the
                // onTextPatternScroll hook runs.
                UndoRedo undoRedo = getUndoRedo();
                if (undoRedo != null && undoRedo.canUndo()) {
                    undoRedo.undo();
                }
                if(canScroll){
                    mInputUI.getCursor().anchorCursor();
                    onTextPatternScroll();
                }
            }

        });


        // Shows the keyboard for the newly opened block.
        showSoftInput(true);
    }

    private void removeTextBlockInputUI() {
        // Reverses addTextBlockInputUI: unloads the input UI, removes it and its InterceptUI from
        // the composite, clears mInputUI and hides the keyboard. The current UI must be a
        // CompositeUI.
        CompositeUI compositeUI = (CompositeUI) getUI();
        TextBlockInputUI textBlockInputUI = compositeUI.getUI(TextBlockInputUI.class);
        if (textBlockInputUI != null) {
            textBlockInputUI.onUnload();
        }

        compositeUI.removeUI(TextBlockInputUI.class);
        compositeUI.removeUI(InterceptUI.class);

        mInputUI = null;

        showSoftInput(false);
    }

    public void hideWordSelectionStatu() {
        TextBlockInputUI textBlockInputUI = getUI(TextBlockInputUI.class);
        if (textBlockInputUI != null) {
            textBlockInputUI.setWordSelectionVisiable(false);
        }
    }

    public void hidePasteButton() {
        TextBlockInputUI textBlockInputUI = getUI(TextBlockInputUI.class);

        if (textBlockInputUI != null) {
            mInputUI.hidePasteButton();
        }
    }

    public void setCursorVisiable(boolean visiable) {
        TextBlockInputUI textBlockInputUI = getUI(TextBlockInputUI.class);
        if (textBlockInputUI != null) {
            textBlockInputUI.setCursorVisiable(visiable);
        }
    }

    private class InterceptUI extends UI.AbstractUI {

        @Override
        public InkView getInkView() {
            return InkView.this;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any IME composing text becomes committed text before the touch goes on; returning
            // false leaves the event unconsumed.
            if (mInputConnection != null) {
                Log.d("III", "inputCommitText444");
                mInputConnection.applyComposingText();
            }
            return false;
        }

        @Override
        public void endEdit() {
        }

    }

    /**
     * Connects the IME to mInputUI. Composing text is written into the block at once with an
     * Underline span, and it is kept in mComposingText so its length is known. Each new composing
     * or committed text first deletes that many characters again: composing "ni" and then "nih"
     * deletes 2 and inserts "nih" underlined; committing "hi" then deletes 3 and inserts plain
     * "hi".
     */
    private class InkInputConnection extends BaseInputConnection {

        private String mComposingText;

        public InkInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            // The old composing text is removed before the new one goes in; the word selection and
            // paste button are hidden and the cursor is shown.
            clearComposingText();
            inputComposingText(text);
            if(mInputUI != null){
                mInputUI.setWordSelectionVisiable(false);
                mInputUI.hidePasteButton();
                mInputUI.setCursorVisiable(true);
            }
            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {

            if (mInputUI != null) {
                Log.d("III", "commitText");
                clearComposingText();
                // With a word selected, the text replaces it; otherwise it is inserted at the
                // cursor. The superclass call runs in every case.
                if (mInputUI.isSelectWord()) {
                    mInputUI.replace(text.toString());
                    mInputUI.setWordSelectionVisiable(false);
                    mInputUI.setCursorVisiable(true);
                } else {
                    inputCommitText(text);
                }
                mInputUI.hidePasteButton();
            }
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean finishComposingText() {
            boolean finish = super.finishComposingText();
            onSetupActionBar();
            return finish;
        }
        
        @Override
        public boolean sendKeyEvent(KeyEvent event) {

            // Acts only on key-up, so each press is handled once. Delete removes the selected
            // word, or calls deleteText when nothing is selected; Enter breaks the line. Every
            // key-up hides the paste button.
            int type = event.getAction();
            int keyCode = event.getKeyCode();
            if (type == KeyEvent.ACTION_UP && mInputUI != null) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mInputUI.isSelectWord()) {
                        mInputUI.deleteSelection();
                        mInputUI.setWordSelectionVisiable(false);
                        mInputUI.setCursorVisiable(true);
                    } else {
                        mInputUI.deleteText();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mInputUI.breakLine();
                    mInputUI.setWordSelectionVisiable(false);
                    mInputUI.setCursorVisiable(true);
                }
                mInputUI.hidePasteButton();
            }
            return super.sendKeyEvent(event);
        }



        public void applyComposingText() {

            // Turns pending composing text into committed text: the underlined copy is deleted,
            // the same text is inserted again without the span, and the IME is restarted so it
            // drops its own composing state.
            if (mComposingText != null) {
                Log.d("III", "applyComposingText");
                String composText = mComposingText;
                clearComposingText();

                inputCommitText(composText);
                
                restartSoftInput();
            }

        }

        /**
         * Null or empty text is ignored, and without an input UI the text is dropped.
         */
        private void inputCommitText(CharSequence text) {
            if (text == null || text.length() == 0) {
                return;
            }

            if (mInputUI != null) {
                Log.d("III", "inputCommitText");
                mInputUI.inputText(text.toString());
            }
        }

        /**
         * Null or empty text is ignored. Otherwise the text is remembered for the next
         * clearComposingText, whether or not an input UI took it.
         */
        private void inputComposingText(CharSequence text) {
            if (text == null || text.length() == 0) {
                return;
            }

            if (mInputUI != null) {
                Log.d("III", "inputCommitText22");
                mInputUI.inputText(text.toString(), new Object[] { new Underline() }, false, true);

            }
            mComposingText = text.toString();
        }

        private void clearComposingText() {
            // Calls deleteText(false) once per character of the stored composing text, then
            // forgets it; nothing happens when none is stored.
            if (mComposingText == null || mComposingText.length() == 0) {
                return;
            }
            Log.d("III", "inputCommitText333");
            for (int i = 0; i < mComposingText.length(); i++) {
                if (mInputUI != null) {
                    mInputUI.deleteText(false);
                }
            }

            mComposingText = null;
        }

    }

    private void showSoftInput(boolean show) {
        Log.d("III", "showSoftInput:" + show);
        View view = this;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (show) {
            // If showSoftInput returns false, the keyboard is toggled with SHOW_FORCED through the
            // window token instead.
            if (!imm.showSoftInput(view, 0)) {
                imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED,
                        0);
            }
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    private void restartSoftInput() {
        View view = this;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        Log.d("III", "restartSoftInput");
        // restartInput makes the IME reconnect, dropping any composing state it still holds.
        imm.restartInput(view);
    }

    /**
     * 将图形节点项加入场景树中
     * @param node
     *            图形节点
     */
    private void insertGraphicNode(GraphicsNode node) {
        // Inserts at index 0 of the focus sequence directly, without an undo action, then selects
        // the node.
        Editable editable = getEditable();
        if (editable == null) {
            return;
        }
        // appRootNode里面加入node
        editable.insert(0, new ArrayNodeSequence(node));
        selectGraphicNode(node);
    }

    private void addGraphicNode(GraphicsNode node) {
        Editable editable = getEditable();
        if (editable == null) {
            return;
        }

        // A recognizer-style block is appended directly and leaves no undo entry that could remove
        // it; every other node is appended through an undo action. Either way the node is selected
        // afterwards.
        if (node instanceof TextBlockNode) {
            TextBlockStyle bS = ((TextBlockNode) node).getAttribute(TextBlockStyle.class);
            if (bS != null && bS.getValue().intValue() == RECOGNIZER_TEXTBLOCK_STYLE) {
                editable.append(node); // 添加一个有效的新节点
                selectGraphicNode(node);
                return;
            }
        }

        UndoRedo.Action action = ActionHelper.createAppendAction(editable, node);
        addAndDoAction(action);

        selectGraphicNode(node);
    }

    private void selectGraphicNode(GraphicsNode node) {

        // Only images, audio nodes and text blocks that are not SpanTextNode get selected; strokes
        // and span text are added without changing the selection. The current edit ends before the
        // ShapeUI selection is replaced.
        if (node instanceof ImageNode || node instanceof AudioNode
                || (node instanceof TextBlockNode && !(node instanceof SpanTextNode))) {
            UI ui = getUI();
            // getUI returns null while no real UI is loaded, for example when the view is disabled.
            if (ui != null) {
                ui.endEdit();
            }
            ShapeUI shapeUI = getUI(ShapeUI.class);
            if (shapeUI != null) {
                shapeUI.clearSelection();
                shapeUI.selectGraphicNode(node);
            }
        }
    }

    private void removeGraphicNode(GraphicsNode graphicsNode) {
        // Deletes from the root's own node sequence, not from the focus node's sequence that
        // getEditable uses, as one undoable action; nothing happens if that sequence is not
        // editable.
        RootGraphicsNode root = getInkData();
        NodeSequence nodeSequence = root.getNodeSequence();
        if (nodeSequence instanceof Editable) {
            Editable editable = (Editable) nodeSequence;
            UndoRedo.Action action = ActionHelper.createDeleteAction(editable, graphicsNode);
            addAndDoAction(action);
        }
    }

    /**
     * 删除图形节点
     * @param nodes
     *            去掉的节点
     */
    public void removeGraphicsNodes(NodeSequence nodes) {
        RootGraphicsNode root = getInkData();
        NodeSequence nodeSequence = root.getNodeSequence();
        if (nodeSequence instanceof Editable) { // 节点是可处理序列
            Editable editable = (Editable) nodeSequence;
            // 创建
            UndoRedo.Action action = ActionHelper.createDeleteAction(editable, nodes);
            addAndDoAction(action); // 添加动作
        }
    }

    /**
     * 获取需要操作的节点
     * @return 要操作的节点
     */
    protected Editable getEditable() {
        // Returns the node sequence of the root's focus node, which must be a FlattenableNode, or
        // null when that sequence is not Editable. Requires loaded data.
        RootGraphicsNode root = getInkData();
        FlattenableNode node = (FlattenableNode) root.getFocusNode();
        NodeSequence nodeSequence = node.getNodeSequence();
        if (nodeSequence instanceof Editable) {
            return (Editable) nodeSequence;
        }
        return null;
    }

    /**
     * 清除选择节点
     */
    public void clearSelection() {
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI != null) {
            shapeUI.clearSelection();
        }
    }

    /**
     * 停止编辑状态
     */
    public void endEdit() {
        UI ui = getUI();
        if (ui != null) {
            ui.endEdit();
        }
    }

    protected void clearUnodRedo() {
        UndoRedo undoRedo = getUndoRedo();
        undoRedo.clear();
    }

    /**
     * 剪切到系统剪贴板
     */
    public void clipboardCut() {
        // The copy runs first while the nodes are still selected; the removal then clears the
        // selection and can be undone.
        clipboardCopy();
        removeSelectedNodes();
    }

    /**
     * 删除选择的图形节点
     */
    public void removeSelectedNodes() {
        // All selected nodes are deleted as one undo action; exceptions are printed and swallowed.
        GraphicsNode[] nodes = getSelectedGraphicsNodes();
        try {
            if (nodes != null && nodes.length > 0) {
                ArrayNodeSequence g = new ArrayNodeSequence(nodes);
                removeGraphicsNodes(g);
                clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制到系统粘贴板
     */
    public void clipboardCopy() {

        GraphicsNode[] nodes = getSelectedGraphicsNodes();
        try {
            if (nodes != null && nodes.length > 0) {
                // The nodes and the selection bounds go to the system clipboard through
                // ClipBoardUtils.
                ClipBoardUtils.copy(getContext(), nodes, getSelectionBounds());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从系统剪贴板粘贴
     */
    public Uri clipboardPaste() {
        // Passes 0 to ClipBoardUtils.paste and returns its Uri, for use with paste(Uri).
        return ClipBoardUtils.paste(getContext(), 0);
    }

    public Rect getRectFromClipboard(Uri uri) { // 获取包含相关节点
        return ClipBoard.getClipboardRect(uri);
    }

    public void onAgentAction(GraphicsNode[] nodes) {
    }

    public void onAgentAction(String strPaste) {
    }

    public Uri copy() { // 复制Uri
        // The nodes go to ClipBoard with the selection bounds; null comes back when nothing is
        // selected or the call throws.
        GraphicsNode[] nodes = getSelectedGraphicsNodes();// 获取所有选择的节点
        Uri uri = null;
        try {
            if (nodes != null && nodes.length > 0) {
                // 剪贴板赋值
                uri = ClipBoard.set(nodes, getSelectionBounds());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public void paste(Uri pasteUri) { // 粘贴Uri
        paste(pasteUri, null);
    }

    public void paste(Uri pasteUri, RectF repasteDstRect) {
        if (pasteUri != null) {
            // Without a target rect, a shift of 0, 0 is passed to ClipBoard.get; with one, its
            // left and top are passed as the shift.
            float dx = repasteDstRect == null ? 0 : repasteDstRect.left;
            float dy = repasteDstRect == null ? 0 : repasteDstRect.top;
            GraphicsNode[] nodes = ClipBoard.get(pasteUri, dx, dy); // 获取剪贴板的图形数据
            if (nodes != null && nodes.length > 0) {
                int type = checkInsertNodeNumValid(nodes);
                // Any nonzero result abandons the paste and passes the reason code to the
                // insert-valid handler, when one is set.
                if(type != 0){
                    if (mInsertValidListener != null) {
                        mInsertValidListener.checkNodeInsertValid(type);
                    }
                    return;
                }
                // The nodes are inserted as one undoable append, made the only selection, and then
                // passed to the onAgentAction hook.
                ArrayNodeSequence g = new ArrayNodeSequence(nodes);
                insertGraphicNodes(g); // 添加一组图形节点
                selectGraphicNodes(g);
                onAgentAction(nodes);
            }
        }
    }
    
    //1--图片     2--文本     3---图片和文本
    public int checkInsertNodeNumValid(GraphicsNode[] nodes){
        // Counts the images and text blocks already in the data plus those in nodes, then compares
        // them with the limits: both over gives 3, images only gives 1, text blocks only gives 2,
        // and otherwise 0. With mImageNum 5 and 4 images present, pasting two images gives 6 > 5
        // and returns 1. Every TextBlockNode counts, including the pattern block.
        int imageNum = 0;
        int textNum = 0;
        int num = 0;
        RootGraphicsNode root = getInkData();
        //----------图片-------
        NodeSequence image = root.select(ImageNode.class);
        for (int i = 0; i < nodes.length; i++) {
            GraphicsNode node = nodes[i];
            if(node instanceof ImageNode){
                num += 1;
            }
        }
        imageNum = image.length() + num;
        //---------文本------
        num = 0;
        NodeSequence text = root.select(TextBlockNode.class);
        for (int i = 0; i < nodes.length; i++) {
            GraphicsNode node = nodes[i];
            if(node instanceof TextBlockNode){
                num += 1;
            }
        }
        textNum = text.length() + num;
        
        if(imageNum > mImageNum && textNum > mTextBlockNum){
            return 3;
        }else if(imageNum > mImageNum){
            return 1;
        }else if(textNum > mTextBlockNum){
            return 2;
        }else {
            return 0;
        }
    }

    /**
     * 设置视图变换并刷新
     * @param transform
     *            变换信息
     */
    public void setTransform(Matrix transform) {
        // Passing null to onInvalidate takes the full-invalidate branch of the listener set in
        // setRenderRefreshListener.
        InkRenderer r = getInkEditor().getInkRenderer();
        if (r != null) {
            r.setViewTransform(transform);
            r.onInvalidate(null);
        }
    }

    /**
     * 用于修正边界设置
     * @return 返回一个矩形
     */
    public Rect getSelectionBounds() { // 获取到边界
        return computeBounds(null, getSelectedGraphicsNodes());
    }

    protected Rect computeBounds(Rect dst, GraphicsNode[] nodes) {
        // The measured bounds of all nodes are unioned. The union starts empty, so the origin is
        // not included, and the result is rounded outward into dst: (10, 10, 20, 20) and (15, 5,
        // 30, 12.5) give (10, 5, 30, 13). Null or empty input, or a missing renderer, returns dst
        // as it was, which is a zero Rect when none was given.
        if (dst == null) {
            dst = new Rect();
        }

        if (nodes == null || nodes.length <= 0) {
            return dst;
        }

        InkRenderer ir = getInkEditor().getInkRenderer();
        if (ir == null) {
            return dst;
        }

        RectF rf = new RectF();
        for (GraphicsNode gn : nodes) {
            RectF r = ir.measure(gn, true);
            if (r != null) {
                rf.union(r);
            }
        }
        rf.roundOut(dst);
        return dst;
    }

    /**
     * 计算区域信息
     * @param rect
     *            长方形
     * @return 长方形
     */
    public Rect computeBounds(Rect rect) {
        // Measures the root's focus node as a whole; when it cannot be measured, the rect comes
        // back unchanged.
        if (rect == null) {
            rect = new Rect();
        }
        RootGraphicsNode root = getInkData();

        InkRenderer r = getInkEditor().getInkRenderer();
        if (root == null || r == null) {
            return rect;
        }

        RectF rectf = r.measure(root.getFocusNode(), true);
        if (rectf != null) {
            rectf.roundOut(rect);
        }
        return rect;
    }

    public GraphicsNode[] getCanvasGraphicsNodeData() {
        RootGraphicsNode root = getInkData();
        if (root == null) {
            return new GraphicsNode[0];
        }

        ArrayList<GraphicsNode> gn = new ArrayList<GraphicsNode>();

        // Only the root's first child is read, and it must be a CanvasGraphicsNode; its direct
        // children are returned. An empty root or missing data gives an empty array.
        ListIterator<GraphicsNode> it = root.listIterator();
        if (it.hasNext()) {
            GraphicsNode node = it.next();
            CanvasGraphicsNode cs = (CanvasGraphicsNode) node;
            for (ListIterator<GraphicsNode> iterator = cs.listIterator(); iterator.hasNext();) {
                gn.add(iterator.next());
            }
        }

        GraphicsNode[] nodes = new GraphicsNode[gn.size()];
        gn.toArray(nodes);
        return nodes;
    }

    /**
     * 將一个对象保存
     * @param appendObject
     *            对象
     */
    public void append(Object appendObject) { // 加入一个节点
        // The object must be a GraphicsNode; it is appended directly to the focus sequence, with
        // no undo action.
        getEditable().append((GraphicsNode) appendObject);
    }

    /**
     * 获取意图第一个点
     * @return 第一个点的坐标
     */
    public PointF getIntentFirstPointF() {
        // Falls back to a new (0, 0) point when no ShapeUI is loaded.
        PointF intentPointF = new PointF();
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI != null) {
            return shapeUI.getIntentPoint();
        }
        return intentPointF;
    }

    public boolean getIntentTranslate() {
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI != null) {
            return shapeUI.getIntentTranslate();
        }
        return false;
    }

    /**
     * 返回渲染器的变换
     * @return 变换
     */
    public com.elnovex.cache.Transform getTransform() {
        // The renderer itself is returned as the cache Transform.
        return getInkEditor().getInkRenderer();
    }

    /**
     * 获取选择
     * @return 选择
     */
    public Selection getSelection() {
        return (mInkEditor == null) ? null : getInkEditor().getInkRenderer().getSelection();
    }

    /**
     * 選擇
     * @param docBounds
     *            數據的尺寸
     * @param selectionMode
     *            選擇模式
     * @return 返回結果
     */
    public GraphicsNode[] select(RectF docBounds, int selectionMode) {
        // docBounds is mapped through the inverse of the renderer's document transform, and the
        // caller's rect is overwritten with the result. With a document transform of scale 2
        // followed by a shift of (100, 0), the rect (100, 0, 300, 200) becomes (0, 0, 100, 100).
        Selection selection = getSelection();
        if (selection == null) {
            return EmptyArray.GRAPHICS_NODES;
        }
        InkRenderer ir = getInkEditor().getInkRenderer();
        Matrix docTransform = new Matrix();
        ir.getDocTransform(docTransform);
        Matrix inv = new Matrix();
        docTransform.invert(inv);

        RectF docRectF = new RectF();
        Helper.mapRect(docBounds, inv, docRectF);
        docBounds.set(docRectF);

        NodeSequence seq = null;
        if (selectionMode == SELECT_MOSTLY_IN) {
            seq = selection.getMostlyInAreaNodes(docBounds, SelectionUI.RECT_SELECT_FILTER);
        } else if (selectionMode == SELECT_INTERSECT) {
            seq = selection.getIntersectingNodes(docBounds, SelectionUI.RECT_SELECT_FILTER);
        }

        return seq == null ? EmptyArray.GRAPHICS_NODES : seq.toArray();
    }

    public ExportData[] exportData(RectF area) {
        // Only StrokesNode results are exported. Each gets its outline renderer, its combined node
        // transform, and its color and width when those are set on its renderer. select overwrites
        // the area rect.
        GraphicsNode[] nodes = select(area, SELECT_INTERSECT);
        if (nodes.length == 0) {
            return new ExportData[0];
        }
        ArrayList<ExportData> dst = new ArrayList<ExportData>();
        InkRenderer ir = getInkEditor().getInkRenderer();
        int c = nodes.length;
        for (int i = 0; i < c; i++) {
            if (nodes[i] instanceof StrokesNode) {
                StrokesNode sn = (StrokesNode) nodes[i];
                ExportStrokes ed = new ExportStrokes(new Strokes(sn.getStrokeData()));
                GraphicsNodeRI gr = (GraphicsNodeRI) ir.getGraphicsNodeRenderer(sn);
                ed.setRenderer(gr.getOutline());
                ed.setTransform(getTransform(sn));

                ForegroundColor fc = gr.getAttribute(ForegroundColor.class);
                if (fc != null) {
                    ed.setColor(fc.getValue());
                }
                StrokeWidth sw = gr.getAttribute(StrokeWidth.class);
                if (sw != null) {
                    ed.setWidth(sw.getValue());
                }
                dst.add(ed);
            }
        }
        return dst.isEmpty() ? new ExportData[0] : dst.toArray(new ExportData[dst.size()]);
    }

    /**
     * With Transform attributes [A, B] the result is A·B, so B acts on points first: if A is a
     * shift of (10, 0) and B a scale of 2, the point (1, 0) goes to (12, 0).
     */
    private Matrix getTransform(StrokesNode strokesNode) {
        Matrix matrix = null;
        Transform[] ats = strokesNode.getAttributes(Transform.class);
        int c = (ats == null) ? 0 : ats.length;
        for (int i = 0; i < c; i++) {
            Matrix t = ats[i].getValue();
            if (matrix == null) {
                // A copy, so the caller's changes leave the attribute's own matrix alone.
                matrix = new Matrix(t);
            } else {
                // Several Transform attributes are combined in order with preConcat. The result is
                // null when the node has none.
                matrix.preConcat(t);
            }
        }
        return matrix;
    }

}
