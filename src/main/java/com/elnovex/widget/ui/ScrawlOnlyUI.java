/*
 * A UI mode that turns accepted stylus or finger touches into strokes and appends them to the
 * document as undoable actions. onLoad creates the stroke painter, keeps the document content when
 * it is Editable, and installs either the InkView's handwriting listener or this class's
 * DrawingEventHandler. At each stroke start, color and width are read from the InkView's
 * attributes and converted to screen width, and the live drawable is added to the draw layer. At
 * stroke end, the width and points are converted back to document space, wrapped in a StrokesNode,
 * appended through an undoable action, and the live drawable is removed. onLoad must run before
 * touches or accept, because they use the painter it creates.
 */
package com.elnovex.widget.ui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlDrawable;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

public class ScrawlOnlyUI extends UI.AbstractUI {

    /**
     * Bit flags that can be combined: ACCEPT_FINGER | ACCEPT_STYLUS equals 3 and accepts both.
     */
    public static final int ACCEPT_FINGER = 1 << 0;
    public static final int ACCEPT_STYLUS = 1 << 1;

    private static final float DEFAULT_STROKE_WIDTH = 2.0f;
    private static final int DEFAULT_STROKE_COLOR = Color.BLACK;

    protected ScrawlDrawableImpl mStrokePainter;
    protected Scrawl.HandwritingEventListener mHandListener;
    /**
     * Defaults to stylus only.
     */
    private int mAccept = ACCEPT_STYLUS;
    /**
     * Stays null when the content is not Editable, and is passed to createAppendAction as it is.
     */
    private Editable mEditable;
    
    public void onLoad(InkView inkView) {
        super.onLoad(inkView);
        mStrokePainter = new ScrawlDrawableImpl(false);
        NodeSequence content = inkView.getInkData().getNodeSequence();
        if (content instanceof Editable) {
            mEditable = (Editable) content;
        }
        resetHandwritingEventListener(inkView);
        // Reapplied here because each onLoad creates a new painter while mAccept keeps its earlier
        // value.
        if ((mAccept & ACCEPT_FINGER) == ACCEPT_FINGER) {
            mStrokePainter.setPentip(3);
        }
    }
    
    /**
     * Also called at every stroke start, so a listener set on the InkView later takes effect on
     * the next stroke; without one, a new DrawingEventHandler is installed each time.
     */
    private void resetHandwritingEventListener(InkView inkView){
        mHandListener = inkView.getHandwritingEventListener();
        if (mHandListener != null) {
            mStrokePainter.setHandwritingEventListener(mHandListener);
        } else {
            mStrokePainter.setHandwritingEventListener(new DrawingEventHandler());
        }
    }

    public void onUnload() {
        mStrokePainter.setHandwritingEventListener(null);
        mEditable = null;
        super.onUnload();
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        if (acceptEvent(event)) {
            // Events that fail the tool filter return false, so they are not consumed.
            return mStrokePainter.onTouch(getInkView(), event);
        }
        return false;
    }
    
    public void endEdit() {
        mStrokePainter.stopCurrentStroke();
    }

    public void accept(int t) {
        mAccept = t;
        // Pen tip 3 is set only when the finger bit is on; clearing that bit later does not
        // restore the previous tip.
        if ((mAccept & ACCEPT_FINGER) == ACCEPT_FINGER) {
            mStrokePainter.setPentip(3);
        }
    }
    protected boolean acceptEvent(MotionEvent event) {
        // Only the first pointer's tool type is checked; other tool types such as mouse or eraser
        // are never accepted.
        int toolType = event.getToolType(0);
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS && (mAccept & ACCEPT_STYLUS) == ACCEPT_STYLUS) {
            return true;
        }
        if (toolType == MotionEvent.TOOL_TYPE_FINGER && (mAccept & ACCEPT_FINGER) == ACCEPT_FINGER) {
            return true;
        }
        return false;
    }
    
    private void setStrokesAttributes(){
        // Read at every stroke start, so changes to the attributes apply from the next stroke.
        int strokeColor = getInkView().getAttributes().getInt("KEY_STROKE_COLOR", DEFAULT_STROKE_COLOR);
        mStrokePainter.setColor(strokeColor);

        float strokeWidth = getInkView().getAttributes().getFloat("KEY_STROKE_WIDTH", DEFAULT_STROKE_WIDTH);
    	/**
    	 * 将画笔宽度转换为手机canvas绘制的实际宽度
    	 */
        float windowDensity = getInkView().getWindowdensity();
        windowDensity /= getInkView().getTransValue();
        strokeWidth *= windowDensity;
    	
    	Matrix viewMatrix = new Matrix();
    	getInkView().getInkEditor().getInkRenderer().getViewTransform(viewMatrix);
    	mStrokePainter.setStrokeWidth(getNewStrokeWidth(strokeWidth, viewMatrix));
    }
    
    /**
     * Takes only the MSCALE_X entry, so the width follows the horizontal zoom: 4 at scale 1.5
     * gives 6.
     */
    private float getNewStrokeWidth(float strokeWidth, Matrix matrix){
    	final float[] mTempMatrixData = new float[9];
    	matrix.getValues(mTempMatrixData);
    	float zoomX = mTempMatrixData[Matrix.MSCALE_X];
    	return strokeWidth * zoomX;
    }

    private void drawStrokes() {
        InkCanvas inkCanvas = getInkView().getInkCanvas();
        // The same drawable added here is removed in hideStrokes after the stroke is committed.
        inkCanvas.addDrawable(InkCanvas.DRAW_LAYER, mStrokePainter.getDrawable());
    }

    private void hideStrokes() {
        InkCanvas inkCanvas = getInkView().getInkCanvas();
        inkCanvas.removeDrawable(InkCanvas.DRAW_LAYER, mStrokePainter.getDrawable());
    }
    
    /**
     * Reverses the screen-width conversion: 6 on screen divided by a factor of 2 gives 3, and a
     * document X scale of 0.5 then gives 1.5.
     */
    private StrokesNode getStrokesNode(StrokesRenderer strokes){
    	StrokesNode strokesNode = GraphicsNodeFactory.newStrokesNode();
        ForegroundColor foregroundColor = new ForegroundColor(strokes.getColor());
        strokesNode.setAttribute(foregroundColor);
        float strokeWidth = strokes.getWidth();
        
        /**
         * 画笔宽度换算回文档宽度
         */
        float windowDensity = getInkView().getWindowdensity();
        windowDensity /= getInkView().getTransValue();
        strokeWidth /= windowDensity;

        Matrix docMatrix = new Matrix();
        getInkView().getInkEditor().getInkRenderer().getDocTransform(docMatrix);
        
        StrokeWidth sw = new StrokeWidth(getNewStrokeWidth(strokeWidth, docMatrix));
        strokesNode.setAttribute(sw);
        Strokes rawStrokes = strokes.getData();
        // Maps the stroke points through the document transform, so the stored data is in document
        // coordinates.
        rawStrokes.transform(docMatrix);
        strokesNode.setStrokeData(rawStrokes);
        return strokesNode;
    }
    
    /**
     * Installed only when the InkView supplies no handwriting listener.
     */
    protected class DrawingEventHandler extends Scrawl.AbstractHandwritingEventListener {
        public int onStrokeStart(MotionEvent event) {
            return handStrokeStart(event);
        }
        
        public int onStrokeEnd(StrokesRenderer strokes) {
            return handStrokeEnd(strokes);
        }
    }
    
    protected int handStrokeStart(MotionEvent event) {
        setStrokesAttributes();
        drawStrokes();
        return 0;
    }

    protected int handPenMove(MotionEvent event) {
        return 0;
    }

    protected int handStrokeEnd(StrokesRenderer strokes) {
        StrokesNode strokesNode = getStrokesNode(strokes);
        UndoRedo.Action action = ActionHelper.createAppendAction(mEditable,strokesNode);
        InkView inkView = getInkView();
        if (inkView != null && action != null){
            // The live drawable is removed only after the append action has been applied.
            addAndDoAction(action);
            hideStrokes();
        }
        // Returns 1 whether or not the stroke was appended.
        return 1;
    }

    public void setAutoSelect() {
        mStrokePainter.setAutoSelect();
    }
    
    /**
     * After this, a new onLoad is needed before touches can be handled again.
     */
    public void dispose() {
    	if (mStrokePainter != null){
    		mStrokePainter.dispose();
    		mStrokePainter = null;
    	}
    }

    class ScrawlDrawableImpl extends ScrawlDrawable {

        public ScrawlDrawableImpl(boolean canErase) {
            super(ScrawlOnlyUI.this.getInkView().getContext(), canErase, 2);
        }

        protected int dispatchStrokeStart(MotionEvent event) {
        	// Picks up the InkView's current listener before the base class dispatches the stroke
        	// start to it.
        	resetHandwritingEventListener(getInkView());
            int ret = super.dispatchStrokeStart(event);
            // The UI's own handler runs after the InkView's listener when that did not return 1;
            // without such a listener, DrawingEventHandler has run it already.
            if (ret != 1 && mHandListener != null) {
                handStrokeStart(event);
            }
            return ret;
        }

        protected int dispatchPenMove(MotionEvent e) {
            int ret = super.dispatchPenMove(e);
            // Runs whether or not an InkView listener is set; the base handPenMove does nothing
            // and returns 0.
            if (ret != 1) {
                handPenMove(e);
            }
            return ret;
        }

        protected int dispatchStrokeEnd(StrokesRenderer strokes){
            int ret = super.dispatchStrokeEnd(strokes);
            if (ret != 1 && mHandListener != null) {
                // Replaces the listener's result with handStrokeEnd's, which is always 1.
                ret = handStrokeEnd(strokes);
            }
            return ret;
        }
    }
}
