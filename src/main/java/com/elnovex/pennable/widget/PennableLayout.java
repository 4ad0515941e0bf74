package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.util.TempCache;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.InkBrowserListener;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.selection.SelectionFilter;
import com.elnovex.widget.inkEditor.selection.SelectionListener;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.ImageShape;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.shapes.StrokeShape;
import com.elnovex.widget.inkEditor.shapes.TextBoxShape;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A FrameLayout that shows ink and lets the user write and edit it.
 */
public class PennableLayout extends FrameLayout {
    private static final String TAG = "PennableLayout";

    public enum DrawMode {
        Cache,
        NoCache,
    }

    enum SupportedShape {
        Stroke(StrokeShape.class),
        TextBox(TextBoxShape.class),
        Image(ImageShape.class), ;

        private Class mCls;

        SupportedShape(Class cls) {
            mCls = cls;
        }

        public Class getShapeClass() {
            return mCls;
        }
    }

    private DrawMode mDrawMode = DrawMode.Cache;

    /**
     * <p>
     * Creates a new, empty, PennableLayout object with a default placement
     * stacking order. Children are stacked such that the first child is on the
     * bottom.
     * </p>
     * 
     * @param context The context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public PennableLayout(Context context) {
        super(context);
    }

    /**
     * <p>
     * Creates a new, empty, PennableLayout object with a default placement
     * stacking order. Children are stacked such that the first child is on the
     * bottom.
     * </p>
     * 
     * @param context The context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * <p>
     * Creates a new, empty, PennableLayout object with a default placement
     * stacking order. Children are stacked such that the first child is on the
     * bottom.
     * </p>
     * 
     * @param context The context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *            reference to a style resource that supplies default values for
     *            the view. Can be 0 to not look for defaults.
     */
    public PennableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawMode(DrawMode mode) {
        mDrawMode = mode;
    }

    /**
     * Initialize the widget. Is called after inflation and on attaching to the
     * window, and may be called again later if required.
     * 
     * @return true if the ink canvas was created by this call
     */
    public boolean init() {
        boolean inited = false;
        // The ink canvas must exist before setupDrawingAttributes, whose monitor reads its
        // InkContext when created.
        if (mInkCanvas == null) {
            mInkCanvas = new InkCanvas(this);
            mInkCanvas.init();
            setupDrawingAttributes();
            setWillNotDraw(false);
            inited = true;
            mInkCanvas.getInkContext().setHandwritingEventListener(mHandwritingEventListener);
        }
        // Every later path that uses mInkBrowser relies on this creating one when none is
        // attached.
        if (mInkBrowser == null) {
            attachBrowser(createEmptyBrowser());
        }
        if (mInkBrowser != null) {
            mInkBrowser.setDrawMode(mDrawMode);
        }

        // Failures while setting the text box background are ignored so init still completes.
        try {
            UIResource.setTextBoxBackgrouond(Res.text_box_bg);
        } catch (Exception err) {
        }
        return inited;
    }

    public void setEditable(boolean flag) {
        if (mInkCanvas != null) {
            mInkCanvas.getSelection().getSelectionFilter().setEditable(flag);
        }
    }

    public boolean isEditable() {
        if (mInkCanvas != null) {
            return mInkCanvas.getSelection().getSelectionFilter().isEditable();
        }
        return false;
    }

    public void setEraserMode(boolean modeEraser) {
        if (mInkCanvas != null) {
            final Selection sel = mInkCanvas.getSelection();
            if (sel != null) {
                sel.setEraserMode(modeEraser);
            }
        }
    }

    public void setSideKey(boolean sideKeyEnable) {
        if (mInkCanvas != null) {
            final Selection sel = mInkCanvas.getSelection();
            if (sel != null) {
                sel.setSideKey(sideKeyEnable);
            }
        }
    }

    public void setWritableArea(RectF area) {
        if (mInkCanvas != null) {
            SelectionFilter filter = mInkCanvas.getSelection().getSelectionFilter();
            if (area == null) {
                // A null area opens writing to the whole float range; Float.MIN_VALUE is the
                // smallest positive float, not the most negative one, so the lower bound is just
                // above zero.
                filter.setWritableArea(Float.MIN_VALUE,
                        Float.MIN_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            } else {
                filter.setWritableArea(area);
            }
        }
    }

    public RectF getWritableArea() {
        if (mInkCanvas != null) {
            SelectionFilter filter = mInkCanvas.getSelection().getSelectionFilter();
            return filter.getWritableArea();
        }
        return null;
    }

    public void dispose() {
        if (mInkCanvas != null) {
            mInkCanvas.dispose();
            mInkCanvas = null;
        }
        if (mInkBrowser != null) {
            mInkBrowser.dispose();
            mInkBrowser = null;
        }
    }

    public Ink getInk() {
        if (mInkBrowser == null) {
            return null;
        }
        return mInkBrowser.getInk();
    }

    public DrawingAttributes getDrawingAttributes() {
        if (mDrawingAttributes == null) {
            mDrawingAttributes = new DrawingAttributesImpl();
        }
        return mDrawingAttributes;
    }

    public void setDrawingAttributes(DrawingAttributes attrs) {
        mDrawingAttributes = attrs;
        if (mInkCanvas != null) {
            setupDrawingAttributes();
        }
    }

    /**
     * @param flag whether writing is allowed
     */
    public void enableWritting(boolean flag) {
        if (mInkCanvas != null) {
            SelectionFilter filter = mInkCanvas.getSelection().getSelectionFilter();
            filter.setWritable(flag);
            // Turning writing off also ends any current edit, so no selection frame stays on
            // screen.
            if (!flag) {
                endEdit();
            }
        }
    }

    /**
     * @return TRUE if writing is allowed, FALSE otherwise
     */
    public boolean allowWritting() {
        if (mInkCanvas != null) {
            SelectionFilter filter = mInkCanvas.getSelection().getSelectionFilter();
            return filter.isWritable();
        }
        return false;
    }

    public void setInk(Ink ink) {
        if (mInkBrowser == null) {
            // init attaches a browser when none exists, so mInkBrowser is set by the next line.
            init();
        }
        mInkBrowser.setInk(ink);
    }

    public Renderer getRenderer() {
        // No null check here; calling before init or after dispose throws.
        return mInkBrowser.getRenderer();
    }

    public HandwritingEventListener getHandwritingEventListener() {
        return mHandwritingEventListener;
    }

    public void setHandwritingEventListener(HandwritingEventListener listener) {
        if (mHandwritingEventListener != listener) {
            mHandwritingEventListener = listener;
            if (mInkCanvas != null) {
                mInkCanvas.getInkContext().setHandwritingEventListener(listener);
            }
        }
    }
    
    @Override
    public void setOnHoverListener(OnHoverListener listener) {
        // The wrapper is installed on the superclass only once; later calls add to it, so a
        // SelectionListener and one other hover listener can be active together.
        if(onHoverListenerWrapper == null) {
            onHoverListenerWrapper = new OnHoverListenerWrapper();
            onHoverListenerWrapper.addOnHoverListener(listener);
            super.setOnHoverListener(onHoverListenerWrapper);
        } else {
            onHoverListenerWrapper.addOnHoverListener(listener);
        }
    }
    
    /**
     * Register a callback to be invoked when the size of this layout changes.
     */
    public void setOnSizeChangeListener(OnSizeChangedListener onSizeChangedListener) {
        mOnSizeChangedListener = onSizeChangedListener;
    }

    /**
     * Register a callback to be invoked when the Modification state changed.
     */
    public void setOnModifiedListener(OnModifiedListener ls) {
        mOnModifiedListener = ls;
    }

    /**
     * manage the draw method.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // The browser's ink is drawn first, so the canvas content from mInkCanvas always sits
        // above it.
        if (mInkBrowser != null) {
            mInkBrowser.draw(canvas);
        }

        if (mInkCanvas != null && mInkCanvas.needPaint()) {
            Canvas tempCanvas = null;
            // The offscreen bitmap is used only in Cache mode on a hardware-accelerated canvas
            // with a non-empty viewport; any other case paints straight onto the view canvas.
            if (mDrawMode == DrawMode.Cache
                    && canvas.isHardwareAccelerated() && !mViewport.isEmpty()) {
                tempCanvas = mTempCache.prepareTempBitmap(mViewport.width(),
                                                          mViewport.height());
            } 
            if (tempCanvas != null) {
                tempCanvas.save();
                tempCanvas.translate(-mViewport.left, -mViewport.top);
                // The reused bitmap still holds the previous frame, so it is cleared to
                // transparent before painting or old strokes would remain.
                tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                mInkCanvas.paintComponent(tempCanvas);
                tempCanvas.restore();

                canvas.save();
                canvas.translate(mViewport.left, mViewport.top); 
                canvas.drawBitmap(mTempCache.getTempBitmap(), 0, 0, null);
                canvas.restore();
            } else {
                mInkCanvas.paintComponent(canvas);
            }
        }
    }

    private TempCache mTempCache = new TempCache();

    /**
     * Define the saved state of this layout
     */
    public static class SavedState extends BaseSavedState {
        byte[] datas     = null;
        byte[] imageBuffer = null;
        String textBuffer  = null;

        SavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // The layout is a length, the data bytes, and then the image and text sections only
            // when the data length is positive; the reader in SavedState(Parcel) must follow this
            // same order and condition or the fields shift.
            int dataLength = datas == null ? 0 : datas.length;
            out.writeInt(dataLength);
            if (dataLength > 0) {
                out.writeByteArray(datas, 0, datas.length);

                int imageBufferLength = imageBuffer == null ? 0 : imageBuffer.length;
                out.writeInt(imageBufferLength);
                if (imageBufferLength > 0) {
                    out.writeByteArray(imageBuffer, 0, imageBufferLength);
                }

                // The text length written here is a presence flag only; the string itself carries
                // its own length through writeString.
                int textBufferLength = textBuffer == null ? 0 : textBuffer.length();
                out.writeInt(textBufferLength);
                if (textBufferLength > 0) {
                    out.writeString(textBuffer);
                }
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            Log.i(TAG, "SavedState()");
            // Image and text sections are read only when the data length is positive, mirroring
            // writeToParcel, so a zero-length state reads just one int.
            int len = in.readInt();
            if (len > 0) {
                datas = new byte[len];
                in.readByteArray(datas);

                int imageBufferLength = in.readInt();
                if (imageBufferLength > 0) {
                    imageBuffer = new byte[imageBufferLength];
                    in.readByteArray(imageBuffer);
                }

                int textBufferLength = in.readInt();
                if (textBufferLength > 0) {
                    textBuffer = in.readString();
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        if (!mSaveState) {
            return state;
        }//if mSaveState is false,.super return.

        if (mInkBrowser == null) {
            return state;
        }

        InkObject ink = mInkBrowser.getInk();
        // A SavedState holding the ink's data is returned only for non-empty ink; otherwise the
        // plain superclass state is kept, which onRestoreInstanceState then passes through
        // unchanged.
        if (ink != null && !ink.isEmpty()) {
            SavedState ss = new SavedState(state);
            Log.i(TAG, "onSaveInstanceState()");
            try {
                ss.datas = ink.save();
            } catch (Exception err) {
                // An ink that can't be stored leaves the state without its data.
                err.printStackTrace();
            }
            return ss;
        } else {
            return state;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // A SavedState is unwrapped only while mSaveState is true; with it false the wrapper
        // itself is handed to the superclass.
        if (state instanceof SavedState && mSaveState) {
            Log.i(TAG, "onRestoreInstanceState()");
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            if (ss.datas != null) {
                init();
                getInk().load(ss.datas, ss.imageBuffer, ss.textBuffer);
            }
            return;
        }

        super.onRestoreInstanceState(state);
    }

    public void setStoreSupported(boolean supported) {
        if (supported) {
            // Only enabling is forwarded; passing false changes nothing, and nothing happens while
            // no ink exists.
            InkObject ink = (InkObject) getInk();
            if (ink != null) {
                ink.setStoreSupported(true);
            }
        }
    }
    
    /**
     * @return true if redo operation can be made.
     */
    public boolean canRedo() {
        // These undo and redo methods assume the ink canvas exists, so they throw before init or
        // after dispose.
        return mInkCanvas.getUndoRedo().canRedo();
    }

    /**
     * @return true if undo operation can be made.
     */
    public boolean canUndo() {
        return mInkCanvas.getUndoRedo().canUndo();
    }

    /**
     * Redoes the last undone action, then calls onRedo().
     */
    public void redo() {
        mInkCanvas.getUndoRedo().redoLastAction();
        onRedo();
    }

    /**
     * Undoes the last action, then calls onUndo().
     */
    public void undo() {
        mInkCanvas.getUndoRedo().undoLastAction();
        onUndo();
    }

    private class InnerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The viewport is recomputed only while the view is shown, so a hidden view keeps its
            // last viewport.
            if (PennableLayout.this.isShown()) {
                PennableLayout.this.calcViewport();
            }
        }
    }

    private class InnerScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            if (PennableLayout.this.isShown()) {
                PennableLayout.this.calcViewport();
            }
        }
    }

    private void calcViewport() {
        if (mInkBrowser == null) {
            return;
        }

        // The local visible rectangle is what limits the cached bitmap size in onDraw.
        this.getLocalVisibleRect(mViewport);
        mInkBrowser.setViewport(mViewport);
        this.invalidate();
    }

    private InnerGlobalLayoutListener mGlobalLayoutListener = null;
    private InnerScrollChangedListener mScrollChangedListener = null;
    private Rect mViewport = new Rect();

    /** The ink browser that renders the ink of this view */
    protected InkBrowser mInkBrowser;

    /** Manager class of shape */
    protected InkCanvas mInkCanvas;

    /**
     * Listener notified when the size of this layout changes.
     */
    private OnSizeChangedListener mOnSizeChangedListener;

    /**
     * The listener interface for receiving modification change event. The class
     * that is interested in processing of this comp state change.
     */
    private OnModifiedListener mOnModifiedListener;

    /**
     * Event Listener of Handwriting Process
     */
    private HandwritingEventListener mHandwritingEventListener;

    /**
     * The DrawingAttributes used by this view
     */
    private DrawingAttributes mDrawingAttributes;

    /**
     * Invoked when a view is attached to its parent view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        init();

        final ViewTreeObserver treeObserver = getViewTreeObserver();

        // The null checks keep each listener registered only once while attached.
        if (mGlobalLayoutListener == null) {
            mGlobalLayoutListener = new InnerGlobalLayoutListener();
            treeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);            
        }
        
        if (mScrollChangedListener == null) {
            mScrollChangedListener = new InnerScrollChangedListener();
            treeObserver.addOnScrollChangedListener(mScrollChangedListener);            
        }
    }

    /**
     * Invoked when a view is detached from its parent view.
     */
    @Override
    protected void onDetachedFromWindow() {
        ViewTreeObserver treeObserver = getViewTreeObserver();

        // Listeners are removed and nulled so onAttachedToWindow registers fresh ones rather than
        // adding duplicates.
        if (mGlobalLayoutListener != null) {
            treeObserver.removeGlobalOnLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
        if (mScrollChangedListener != null) {
            treeObserver.removeOnScrollChangedListener(mScrollChangedListener);
            mScrollChangedListener = null;
        }

        // Disposing clears both the canvas and the browser; onAttachedToWindow calls init, which
        // builds new ones if the view is attached again.
        dispose();

        super.onDetachedFromWindow();
    }

    /**
     * Initializes the widget once the PennableLayout has been inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Lays out the children and, if the browser is not ready yet, creates a
     * new document of the laid-out size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A document is created only when the size changed and the browser has none yet, using the
        // laid-out width and height.
        if (changed && mInkBrowser != null && !mInkBrowser.isReady()) {
            mInkBrowser.newDocument(right - left, bottom - top);
        }
    }

    /**
     * Accepts every drawable, so that any drawable can invalidate this view.
     */
    protected boolean verifyDrawable(Drawable who) {
        // Returning true lets any drawable schedule redraws on this view, not only its own
        // background.
        return true;
    }

    /**
     * This is called during layout when the size of this view has changed. If
     * were just added to the view hierarchy, we call this with the old
     * parammeters as zero.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The ink canvas follows the view size, and the listener sees the same values including
        // zeros for the old size on first layout.
        if (mInkCanvas != null) {
            mInkCanvas.setCanvasSize(w, h);
        }
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void updateLayout() {
    }

    /**
     * Get the InkBrowser instance.
     * 
     * @return the InkBrowser of this view
     */
    public InkBrowser getBrowser() {
        return mInkBrowser;
    }

    /**
     * Create an empty InkBrowser.
     * 
     * @return InkBrowser An empty InkBrowser.
     */
    protected InkBrowser createEmptyBrowser() {
        return new InkBrowser();
    }

    /**
     * Attach the InkBrowser and some Listeners.
     * 
     * @param browser The InkBrowser attached to this layout.
     */
    protected void attachBrowser(InkBrowser browser) {
        // The old browser is detached from the listener first, so it no longer reports ink or
        // renderer changes to this layout.
        if (mInkBrowser != null) {
            mInkBrowser.setInkBrowserListener(null);
        }
        mInkBrowser = browser;
        mInkBrowser.setInkBrowserListener(mInkBrowserListener);
        // fireUpdate makes the new browser report its current state through the listener just set.
        mInkBrowser.fireUpdate();
    }

    /**
     * This method is called when a new Ink is set or loaded.
     * 
     * @param ink the new Ink.
     */
    protected void onNewInk(InkObject ink) {
        // A new ink starts with an empty undo history and no shapes on the canvas.
        if (mInkCanvas != null) {
            mInkCanvas.getUndoRedo().reset();
            mInkCanvas.clear();
        }
    }

    /**
     * Do something after all the shapes of the ink have been cleared.
     * 
     * @param ink The clean ink
     */
    protected void onClearInk(InkObject ink) {
    }

    /**
     * While Undo Operation end, we will hook the behavior and do something.
     * Overwrite this method for your own purpose
     */
    protected void onUndo() {
    }

    /**
     * While Redo Operation end, we will hook the behavior and do something.
     * Overwrite this method for your own purpose
     */
    protected void onRedo() {
    }

    /**
     * Call this method to fire the OnModifiedListener.
     */
    public void fireModifiedChange() {
        if (mOnModifiedListener != null) {
            mOnModifiedListener.onModifeidChanged();
        }
    }

    /**
     * Use this method to finish the editable mode, which cause the selection
     * frame disappear.
     */
    public void endEdit() {
        // Editing is ended only when the canvas, its context and the browser are all ready;
        // otherwise nothing happens.
        if (mInkCanvas != null
                && mInkCanvas.getInkContext() != null
                && mInkCanvas.getSvgBrowser().isReady()) {
            mInkCanvas.getInkContext().getSelectionManager().getDrawingShape().resetEdit();
        }
    }

    /**
     * @return the InkCanvas that manages the shapes of this view
     */
    public InkCanvas getInkCanvas() {
        return mInkCanvas;
    }

    AbstractShape getSupportedShape(SupportedShape shapeType) {
        if (mInkCanvas == null || mInkCanvas.getInkContext() == null)
            return null;
        Set<AbstractShape> allShapes = mInkCanvas.getInkContext().getShapeModules();
        for (AbstractShape shape: allShapes) {
            // The class must match exactly, so a subclass of the requested shape type is not
            // returned.
            if (shape.getClass().equals(shapeType.getShapeClass()))
                return shape;
        }
        return null;
    }

    protected boolean mSaveState = true;

    /**
     * Creates the DrawingAttributes if needed and connects them to the
     * InkContext.
     */
    protected DrawingAttributes setupDrawingAttributes() {
        if (mDrawingAttributes == null)
            mDrawingAttributes = new DrawingAttributesImpl();

        // The cast needs the attributes to be a DrawingAttributesImpl; any other DrawingAttributes
        // given to setDrawingAttributes throws here.
        DrawingAttributesImpl attrs = (DrawingAttributesImpl) mDrawingAttributes;
        // connect the monitor to the current InkContext, so that changes of the
        // DrawingAttributes reach its managers.
        attrs.setMonitor(new DrawingAttributesImpl.Monitor() {
            InkContext mContext;
            {
                // The context is captured once, so the monitor keeps pointing at the context
                // present when it was created even if the canvas is replaced later.
                mContext = mInkCanvas.getInkContext();
            }

            public void onColorChanged(int newColor) {
                // Only color and width changes are forwarded; flags, height and pen tip changes
                // are ignored.
                mContext.getColorManager().setShapeColor("StrokeShape", newColor);
            }

            public void onFlagsChanged(int newFlags) {
            }

            public void onHeightChanged(float newHeight) {
            }

            public void onPenTipChanged(int newPenTip) {
            }

            public void onWidthChanged(float newWidth) {
                mContext.getOptionsManager().setSrokeWidth(newWidth);
            }
        });

        return attrs;
    }

    private InkBrowserListener mInkBrowserListener = new InkBrowserListener() {
        public void onInkChange(InkBrowser browser,
                InkObject oldInk, InkObject newInk) {
            // The canvas is refreshed before the updator moves, so the old ink stops reporting
            // into the undo stack and the new ink reports into it from here on.
            getInkCanvas().updateInk();
            if (oldInk != null) {
                oldInk.setUpdator(null);
            }

            // newInk is used without a null check, so the browser is expected never to report a
            // null new ink.
            newInk.setUpdator(mUndoRedoUpdator);
            onNewInk(newInk);
        }

        public void onRendererChange(InkBrowser browser,
                RendererImpl oldRenderer, RendererImpl newRenderer) {
        }

        public void onRendererModified(InkBrowser browser) {
            getInkCanvas().updateViewMatrix();
            getInkCanvas().getSelection().refreshSelection(true);
        }

        public void invalidate(RectF rectF) {
            Rect rect = new Rect();
            // roundOut grows the rectangle to whole pixels, so a dirty area of 1.2 to 3.7
            // invalidates pixels 1 to 4 and no partly covered pixel is missed.
            rectF.roundOut(rect);
            PennableLayout.this.invalidate(rect);
        }
    };

    // Records node additions and removals as undoable actions; update type 1
    // adds nodes, 3 removes them and 0 clears the ink.
    private InkObject.Updator mUndoRedoUpdator = new InkObject.Updator() {

        // Each call records one undo entry: execute re-adds the nodes with type 1 and undo removes
        // them with type 3; an empty collection records nothing.
        public void addNodes(InkObject ink, Collection<GraphicsNode> nodes) {
            if (nodes.size() > 0) {
                // The nodes are copied, so later changes to the caller's collection do not alter
                // what undo and redo act on.
                final ArrayList<GraphicsNode> items = new ArrayList<GraphicsNode>(nodes);

                // A single editable node of type 2 or 3 becomes the current selection right after
                // it is added; several nodes at once leave the selection alone.
                if (items.size() == 1) {
                    final GraphicsNode node = items.get(0);
                    if (node.isEditable()) {
                        switch (node.getNodeType()) {
                        case GraphicsNode.TYPE_TEXT_BOX:
                        case GraphicsNode.TYPE_IMAGE:
                            mInkCanvas.getSelection().handleSelection(node, false, true);
                            mInkCanvas.getSelection().refreshSelection(true);
                            break;
                        }
                    }
                }

                final Runnable executeRunnable = new Runnable() {
                    public void run() {
                        mInkCanvas.getInk().updateShapeNodes(items, InkObject.ADD_ACTION);
                    }
                };

                final Runnable undoRunnable = new Runnable() {
                    public void run() {
                        mInkCanvas.getInk().updateShapeNodes(items, InkObject.DELETE_ACTION);
                    }
                };

                HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>(items);

                UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction("", executeRunnable, undoRunnable, elements);
                UndoRedoActionList actionlist = new UndoRedoActionList("", false);
                actionlist.add(undoRedoAction);
                mInkCanvas.getUndoRedo().addActionList(actionlist, false);
            }
        }

        // The mirror of addNodes: execute removes with type 3 and undo restores with type 1.
        public void removeNodes(InkObject ink, Collection<GraphicsNode> nodes) {
            if (nodes.size() > 0) {
                final ArrayList<GraphicsNode> items = new ArrayList<GraphicsNode>(nodes);

                final Runnable executeRunnable = new Runnable() {

                    public void run() {
                        mInkCanvas.getInk().updateShapeNodes(items, InkObject.DELETE_ACTION);
                    }

                };

                final Runnable undoRunnable = new Runnable() {

                    public void run() {
                        mInkCanvas.getInk().updateShapeNodes(items, InkObject.ADD_ACTION);
                    }

                };

                HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>(items);

                UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction("", executeRunnable, undoRunnable, elements);
                UndoRedoActionList actionlist = new UndoRedoActionList("", false);
                actionlist.add(undoRedoAction);
                mInkCanvas.getUndoRedo().addActionList(actionlist, false);
            }
        }

        // Clearing cannot be undone: the undo history is reset after the shapes are cleared, and
        // editing is ended first so no selection frame points at a removed node.
        public void clear(InkObject ink) {
            PennableLayout.this.endEdit();
            ink.updateShapeNodes(null, InkObject.CLEAR_ALL_ACTION, true);
            mInkCanvas.getUndoRedo().reset();
            onClearInk(ink);
        }

        // A load is handled like a new ink, which also resets the undo history.
        public void onLoad(InkObject ink) {
            onNewInk(ink);
        }

    };
    
    static class OnHoverListenerWrapper implements OnHoverListener {

        OnHoverListener listener1 = null;
        OnHoverListener listener2 = null;
        
        /**
         * Both listeners always run, even when the first one consumes the event, and the results
         * are ORed.
         */
        public boolean onHover(View v, MotionEvent event) {
            boolean flag = false;
            if(listener1 != null) {
                flag = listener1.onHover(v, event);
            }
            if(listener2 != null) {
                flag |= listener2.onHover(v, event);
            }
            return flag;
        }
        
        /**
         * Only one listener per slot is kept: a SelectionListener replaces the first slot and any
         * other listener replaces the second.
         */
        public void addOnHoverListener(OnHoverListener ls) {
            if(ls instanceof SelectionListener) {
                listener1 = ls;
            } else {
                listener2 = ls;
            }
        }
    }
    
    private OnHoverListenerWrapper onHoverListenerWrapper;
    
    /**
     * The listener interface for receiving modification events. The class that
     * is interested in processing a comp modified event implements this
     * interface, and the object created with that class is registered with a
     * view
     */
    public static interface OnModifiedListener {

        /**
         * Invoked while some Modification occur.
         */
        public void onModifeidChanged();
    }

    /**
     * The listener interface for receiving size changes of this layout. It is
     * registered with setOnSizeChangeListener, and its onSizeChanged method is
     * invoked when the size of the layout changes.
     */
    public static interface OnSizeChangedListener {

        /**
         * Invoked while a SizeChanged occur.
         * 
         * @param width The Current width of this Ink Layout.
         * @param height The current height of this Ink Layout.
         * @param oldWidth The old width of this Ink Layout.
         * @param oldHeight The old height of this Ink Layout.
         */
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
