/*
 * Clamps points dragged while editing shapes so the selected nodes stay visible. fitScaleChange
 * stops a scale handle from shrinking text, image or audio nodes below mMinShowSize.
 * fitTranslateChange keeps the moved bounds inside the window bound, minus an icon margin on each
 * side and the action-bar height at the top. setElements has to supply the selection first; with
 * no nodes, points pass through unchanged.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.util.Helper;
import com.elnovex.utils.latest.Log;

public class NodeBoundLimit {
	
	/** the icon size, kept as margin to the window edges */
	private static final float ICON_SIZE = 30.0f;
	public static final float SHAPE_MIN_SIZE = 5f;  //这里的值要赋给mMinShowSize
	
	/**
	 * Extra top margin, used only by fitTranslateChange.
	 */
	private static final float ACTION_BAR_HEIGHT = 56.0f;	
	private float mMinShowSize = SHAPE_MIN_SIZE;
	
	private Rect mWindowBound;
	
	/** all selected nodes */
	private GraphicsNode[] mNodes;
	
	/**
	 * Union bounds of a multi-node selection, measured when hasMeasure is false and reused when it
	 * is true.
	 */
	private RectF meaBounds;
	
	private ShapeUI mUI;
	
	public NodeBoundLimit(ShapeUI ui){
		meaBounds = new RectF();
		mWindowBound = new Rect();
		mUI = ui;
		mWindowBound.set(0, 0, ui.getInkView().getWidth(), ui.getInkView().getHeight());
	}

	public void update() {
		if (mUI == null) return;
		mWindowBound.set(0, 0, mUI.getInkView().getWidth(), mUI.getInkView().getHeight());
	}
	
	/**
	 * The view rectangle is mapped through the inverse of matrix and each edge is rounded. A
	 * non-invertible matrix leaves the inverse as identity, so the rectangle stays unchanged.
	 */
	public void update(Matrix matrix) {
		update();
		if (matrix != null && mUI != null) {
			Matrix m = new Matrix();
			matrix.invert(m);
			RectF r = new RectF(mWindowBound);			
			Helper.mapRect(r,m, r);
			r.round(mWindowBound);
		}
	}
	
	public void setElements(GraphicsNode[] nodes){
		mNodes = nodes;	
	} 
	
	public void setMinShowSize(float size){
		mMinShowSize = size;
	}
	
	/**
	 * Only a text, image or audio node is adjusted; any other node gets back an unchanged copy.
	 * The point is mapped into the node's local space, raised to at least left or top plus
	 * mMinShowSize, and mapped back. Example: with bounds.left 0, a minimum of 5 and a local x of
	 * 2, x becomes 5.
	 */
	private PointF handleOneNode(PointF point){
		PointF newPointTemp = new PointF(point.x, point.y);  
		PointF newPoint = new PointF(point.x, point.y);
		RectF bounds = new RectF();
		Matrix matrix = null;
		
		GraphicsNode node = mNodes[0];
		if(node instanceof ImageNode || node instanceof TextBlockNode || node instanceof AudioNode){
			InkRenderer renderer = mUI.getInkView().getInkEditor().getInkRenderer();
			RectF r = renderer.getGraphicsNodeRenderer(node).measure(true, true);
			matrix = renderer.getSelection().getNodeGlobalTransform(node, true);
			bounds.set(r);
			Log.print("test", "bounds = " + bounds);
			
			//反向map
			Matrix newMatrix = new Matrix();
			matrix.invert(newMatrix);
			Helper.mapPoint(point.x, point.y, newMatrix, newPointTemp);
			//判断后改变点值
			if(newPointTemp.x < bounds.left + mMinShowSize){
				newPointTemp.x = bounds.left + mMinShowSize;
			}
			if(newPointTemp.y < bounds.top + mMinShowSize){
				newPointTemp.y = bounds.top + mMinShowSize;
			}
			//map2
			Helper.mapPoint(newPointTemp.x, newPointTemp.y, matrix, newPoint);			
		}
		return newPoint;
	}
	
	/**
	 * Bounds are the union over all nodes, and clamping happens in the point's own space with no
	 * transform, only when at least one text, image or audio node is present.
	 */
	private PointF handleMoreNode(PointF point){
		PointF newPoint = new PointF(point.x, point.y);
		RectF bounds = new RectF();
		boolean hasTextOrImage = false;
		for(int i = 0; i < mNodes.length; i++){
			GraphicsNode node = mNodes[i];
			if(node instanceof ImageNode || node instanceof TextBlockNode || node instanceof AudioNode){
				hasTextOrImage = true;
			}
			InkRenderer renderer = mUI.getInkView().getInkEditor().getInkRenderer();
			RectF r = renderer.getGraphicsNodeRenderer(node).measure(true, false);
			bounds.union(r);
		}
		if(!hasTextOrImage){
			return newPoint;
		} 
		if(newPoint.x < bounds.left + mMinShowSize){
			newPoint.x = bounds.left + mMinShowSize;
		}
		if(newPoint.y < bounds.top + mMinShowSize){
			newPoint.y = bounds.top + mMinShowSize;
		}
		return newPoint;
	}
	
	/** fit condition for not narrow to size that cannot show*/
	public PointF fitScaleChange(PointF point){
    	if(mNodes == null || mNodes.length == 0){
    	    return point;
    	}else if(mNodes.length == 1){
    		return handleOneNode(point);
    	}else{
    		return handleMoreNode(point);
    	}
        
    }

	/**
	 * Keeps the grab point's distance to each bounds edge fixed and moves the point so that no
	 * edge crosses its margin. A single node is always measured fresh and leaves meaBounds
	 * untouched.
	 */
	public PointF fitTranslateChange(PointF firstPoint, PointF currentPoint, boolean hasMeasure){
    	
    	if(mNodes == null || mNodes.length == 0){
    	    return currentPoint;
    	}
    	
    	PointF point = new PointF(currentPoint.x, currentPoint.y);
    	RectF bounds = new RectF();
    	InkRenderer renderer = mUI.getInkView().getInkEditor().getInkRenderer();
    	
    	if(mNodes.length == 1){
    	    RectF bounds2 = renderer.measure(mNodes[0], true);
    		bounds.set(bounds2);
    	}else if(!hasMeasure){
    		for(GraphicsNode node:mNodes){
        	    RectF bounds2 = renderer.measure(node, true);
        	    
        		bounds.union(bounds2);
        	}
       		meaBounds.set(bounds);
    	}else{
    		bounds.set(meaBounds); 
    	}

    	float deltaLeft = firstPoint.x - bounds.left;
    	if(point.x - deltaLeft < mWindowBound.left + ICON_SIZE){
    		// Example: deltaLeft 20 with mWindowBound.left 0 gives point.x = 50.
    		point.x = mWindowBound.left + deltaLeft + ICON_SIZE;
    	}
    	float deltaRight = bounds.right - firstPoint.x;
    	// Example: with a right edge of 800 and deltaRight 100, point.x is capped at 670.
    	if(point.x + deltaRight > mWindowBound.right - ICON_SIZE){
    		point.x = mWindowBound.right - deltaRight - ICON_SIZE;
    	}
    	float deltaTop = firstPoint.y - bounds.top;
    	// Example: with a top of 0 and deltaTop 10, point.y is at least 96.
    	if(point.y - deltaTop < mWindowBound.top + ACTION_BAR_HEIGHT + ICON_SIZE){
    		point.y = mWindowBound.top + deltaTop + ACTION_BAR_HEIGHT + ICON_SIZE;
    	}
    	float deltaBottom = bounds.bottom - firstPoint.y;
    	if(point.y + deltaBottom > mWindowBound.bottom - ICON_SIZE){
    		point.y = mWindowBound.bottom - deltaBottom - ICON_SIZE;
    	}
    
    	return point;
    }
	
	
}
