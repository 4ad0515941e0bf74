/*
 * Erases stroke nodes under an eraser gesture. Touches are taken only in erase mode or from an
 * eraser tool. Each move that travels far enough extends an eraser path, and the stroked outline
 * of that path becomes a region for finding intersecting nodes, which are removed through an
 * undoable delete action. Selection and the editable sequence come from the InkView in onLoad and
 * are cleared in onUnload, so touches are meant to arrive between those two calls.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

public class EraseOnlyUI extends UI.AbstractUI {
    private static final int DEFAULT_ERASER_WIDTH = 5;
    /**
     * Only nodes that are instances of a class listed here pass the filter in
     * getIntersectingNodes, so adding a class here makes that node type erasable.
     */
    private static final Class<?>[] ALLOW_ERASE_NODES = {
        StrokesNode.class,
    };

    private Selection mSelection;
    private Editable mEditable;

    /**
     * Per-axis threshold: a point is added only when the absolute value of dx or of dy reaches 3.
     */
    private static final float ERASE_MIN_MOVE = 3f; // 3 pixel

    /**
     * Centerline of the current gesture segment; it is restarted after each deletion and emptied
     * on ACTION_UP.
     */
    private Path mErasePath = new Path();
    private Paint mEarsePaint = new Paint();

    /**
     * Last accepted point; both the movement threshold and the path restart after a deletion read
     * it.
     */
    private PointF mErasePoint; // 处理擦除中，是否被移动了足够大
    private Region mTransformRegion;
    private RectF mBounds;
    private Path mFillPath;
    private Rect mBound;
    
    /**
     * Filled from the renderer and possibly replaced by a pure translation in getEraseMatrixRect,
     * then passed with the region to the precise hit test.
     */
    private Matrix mViewTransform; 
    private Matrix mTemp;
    
    public EraseOnlyUI() {
        mEarsePaint.setStrokeWidth(DEFAULT_ERASER_WIDTH);
        mEarsePaint.setStyle(Paint.Style.STROKE);
        mErasePoint = new PointF();
        
        mTransformRegion = new Region();
        mBounds = new RectF();
        mFillPath = new Path();
        mBound = new Rect();
        
        mViewTransform = new Matrix();
        mTemp = new Matrix();
    }
    
    @Override
    public void onLoad(InkView view) {
        super.onLoad(view);
        mSelection = view.getInkEditor().getInkRenderer().getSelection();
        NodeSequence seq = view.getInkData().getNodeSequence();
        // When the sequence is not Editable, mEditable stays unset, yet deletions still pass it to
        // createDeleteAction.
        if (seq instanceof Editable) {
            mEditable = (Editable) seq;
        }
    }
    
    @Override
    public void onUnload() {
        mSelection = null;
        mEditable  = null;
        super.onUnload();
    }

    @Override
    public void endEdit() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves events that are not erase input unconsumed.
        if (!acceptEvent(event))
            return false;
        
        erasingStroke(event);
        return true;
    }

    private void erasingStroke(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        Path p = mErasePath;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                p.moveTo(x, y);
                mErasePoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean pointChanged = false;
                int size = e.getHistorySize();
                for (int i = 0; i < size; i++) {
                    float histX = e.getHistoricalX(i);
                    float histY = e.getHistoricalY(i);
                    // The call is placed before the OR so every historical sample is still
                    // appended once pointChanged is true; a short-circuit would skip it.
                    pointChanged = addErasePoint(histX, histY) || pointChanged;
                }
                pointChanged = addErasePoint(x, y) || pointChanged;
                if (pointChanged) {
                    // Hit testing runs only when the path actually grew on this event.
                    NodeSequence nodes = getIntersectingNodes(p);
                    if (nodes.length() > 0) {
                        UndoRedo.Action delete = ActionHelper.createDeleteAction(mEditable, nodes);
                        addAndDoAction(delete);
                        // The path restarts at the last accepted point, so the next test covers
                        // only the newer part of the gesture.
                        p.rewind();
                        p.moveTo(mErasePoint.x, mErasePoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                p.rewind();
                break;
            default:
                break;
        }
    }
    /**
     * Reads the view transform into mViewTransform. When the visible bottom reaches 32767, it
     * computes offset = top - (bottom - 32767) - 3000, replaces the transform with a vertical
     * translation by -offset, and shifts bounds up by offset. For example, top 40000 and bottom
     * 42000 give an offset of 27767.
     */
    private void getEraseMatrixRect(Rect bounds) {
    	Rect visibleRect = new Rect();
    	getInkView().getLocalVisibleRect(visibleRect);
    	 getInkView().getInkEditor().getInkRenderer().getViewTransform(mViewTransform);
         if(visibleRect.bottom >= 32767)
         {
         	int disCap = 3000;
         	int offset = visibleRect.top - (visibleRect.bottom - 32767) - disCap;
         	if (mViewTransform != null)
         	{
         		mViewTransform.setTranslate(0, -offset);
         	}
         	bounds.bottom -= offset;
         	bounds.top -= offset;
         }
    }
    @SuppressWarnings("unused")
    private NodeSequence getIntersectingNodes(Path path) {
        // The paint's stroke width turns the centerline into an outline. Its float bounds are
        // rounded outward, and the original top is kept so the outline can be shifted by the same
        // amount as the bounds.
        mEarsePaint.getFillPath(path, mFillPath);
        mFillPath.computeBounds(mBounds, true);
        mBounds.roundOut(mBound);
        int boundTop = mBound.top;
        getEraseMatrixRect(mBound);

        mTransformRegion.set(mBound);
        
        if (mTemp != null) {
        	// setTranslate replaces the whole matrix, so mTemp holds only the vertical shift that
        	// was applied to the bounds.
        	mTemp.setTranslate(0, mBound.top - boundTop);
        	mFillPath.transform(mTemp);
        }
        // The region starts as the shifted rectangle; setPath then clips the shifted outline to
        // it.
        mTransformRegion.setPath(mFillPath, mTransformRegion);
        // Candidates are found with the unshifted float bounds, then filtered by class and by the
        // precise test against the shifted region and transform.
        NodeSequence intersectNode = mSelection.getIntersectingNodes(mBounds,
                new Selection.Filter() {
            @Override
            public boolean onSelect(GraphicsNode node) {
                boolean allow = false;
                for (Class<?> c : ALLOW_ERASE_NODES) {
                    if (c.isInstance(node)) {
                        allow = true;
                        break;
                    }
                }
                if (!allow) {
                    return false;
                } else {
                    return mSelection.isNodeIntersecting(node, mTransformRegion,
                            mViewTransform);
                }
            }
        });
        return intersectNode;
    }

    /**
     * Example: from a last point of (10,10), the point (12,11) gives dx 2 and dy 1, both inside
     * ±3, so it is rejected; (13,10) gives dx 3, which is accepted.
     */
    private boolean addErasePoint(float x, float y) {
        float dx = x - mErasePoint.x;
        float dy = y - mErasePoint.y;
        if ((dx < ERASE_MIN_MOVE && dx > -ERASE_MIN_MOVE)
                && (dy < ERASE_MIN_MOVE && dy > -ERASE_MIN_MOVE)) {
            return false;
        }
        mErasePath.lineTo(x, y);
        mErasePoint.set(x, y);
        return true;
    }
    
    protected boolean acceptEvent(MotionEvent e) {
        // Only the first pointer's tool type is checked.
        boolean acceptEvent = getInkView().isEarseMode()
                || e.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER;
        return acceptEvent;
    }
}
