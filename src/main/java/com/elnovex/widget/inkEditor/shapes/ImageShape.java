/*
 * Handles dragging a single selected image node through three selection handles: NORTH_EAST moves
 * it, SOUTH_EAST resizes it and SOUTH_WEST rotates it. On the first show call of a gesture it
 * hides the real node and paints an ImageCanvasPainter preview on the bottom layer. Later show
 * calls only update that preview's transform or position. The matching validate call removes the
 * preview, shows the node again, applies the final transform or translation and returns its undo
 * action. The mInActionMovie flag, shared with the base class, tracks whether a preview is live,
 * so show calls must come before the validate call in each gesture.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.ImageCanvasPainter;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.selection.SelectionResource;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;

import java.util.HashSet;
import java.util.Iterator;

public class ImageShape extends AbstractShape  {
	/**
	 * Preview painter for the current gesture. It is created lazily and set back to null on
	 * validate, so the next gesture builds one for its own node.
	 */
	ImageCanvasPainter imageAroundPainter = null;

	public ImageShape(InkContext context) {
		super(context);

		shapeModuleId = "ImageShape";
	}
	/**
	 * Accepts only image nodes; null is rejected.
	 */
	public boolean isElementTypeSupported(GraphicsNode element) {
		if (element != null && element.getNodeType() == GraphicsNode.TYPE_IMAGE) {
			return true;
		}
		return false;
	}
	public boolean notifyDrawingAction(MotionEvent me, int action) {
		return false;
	}
	public boolean notifyHoveringAction(MotionEvent me) {
		return false;
	}
	/**
	 * Only the first node the set yields is used, and an empty set makes next() throw
	 * NoSuchElementException. That node's geometry bounds give the handle positions.
	 */
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> selections,
			int viewRotation) {
		Iterator<GraphicsNode> iter = selections.iterator();            
	    GraphicsNode element = iter.next();        
	    
	    RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, element);     
	      
	    SelectionResource resouces = mInkCanvas.getSelection().getSelectionResource();
	     
	     
	    return resouces.getSelectionItems(mInkCanvas, element, bounds);
	}
	
	protected boolean isOriginalShapeVisible(SelectionItem actionsItem)
	{
		return true;
	}

	public void showAction( int viewRotation, 
	                        HashSet<GraphicsNode> selections, 
	                        SelectionItem actionsItem, 
	                        PointF firstPoint, 
	                        PointF currentPoint ) {

		// Translation has its own path with a movement threshold, so it returns before the resize
		// or rotate preview.
		if (actionsItem.mPosition == SelectionItem.NORTH_EAST) {
			showTranslateAction(selections, firstPoint, currentPoint);
			return;
		}

		Iterator<GraphicsNode> iter = selections.iterator();
		ImageNode element = (ImageNode) iter.next();

		InkCanvas canvas = mInkCanvas;


		// One-time setup per gesture: the node is hidden so only the transformed preview shows,
		// and its old area is repainted to clear it.
		if (!mInActionMovie) {
			mInActionMovie = true;

			//显示图片背景
			initimageAroundPainter(element);	
			canvas.addLayerPaintListener(InkCanvas.BOTTOM_LAYER,
					imageAroundPainter);
			
			canvas.getSvgBrowser().showShapeNode(element, false);
			
			
		    
		    RectF temp = new RectF(element.getGlobalGeometryBounds());
			canvas.invalidate(temp);
		}

		Matrix transform = null;
		boolean scale = false;

		// Other handle positions leave transform null; the scale flag tells the painter that the
		// matrix is a resize.
		switch (actionsItem.mPosition) {

			case SelectionItem.SOUTH_EAST:
				transform = getResizeTransform(element, actionsItem, firstPoint, currentPoint);
				scale = true;
				break;
			case SelectionItem.SOUTH_WEST:
				transform = getRotationTransform(element, firstPoint, currentPoint);
				break;
			}

			imageAroundPainter.setTransform(transform, scale);
			
			// Rotation moves the handle itself, so the painter's rotated handle point is copied
			// back into the selection item.
			if(actionsItem.mPosition == SelectionItem.SOUTH_WEST){
				PointF itemPoint = new PointF();
				imageAroundPainter.getRotateItemPoint(itemPoint);
				actionsItem.setPoint(itemPoint.x, itemPoint.y);
			}

		
	}

	
	public void dispose() {

	}

	//显示图片背景
	private void initimageAroundPainter(ImageNode node){

		if (imageAroundPainter == null) {
			imageAroundPainter = new  ImageCanvasPainter(node, mInkCanvas);
			
		}	}


	/**
	 * Must follow showAction for the same handle; mInActionMovie decides whether there is a
	 * preview to tear down.
	 */
	public UndoRedoAction validateAction(int viewRotation, 
	                                     HashSet<GraphicsNode> selections, 
	                                     SelectionItem actionsItem, 
	                                     PointF firstPoint, 
	                                     PointF currentPoint ) {

		if (actionsItem.mPosition == SelectionItem.NORTH_EAST) {
			return validateTranslateAction(selections, firstPoint, currentPoint);
		}

		Iterator<GraphicsNode> iter = selections.iterator();
		ImageNode element = (ImageNode) iter.next();

		InkCanvas canvas = mInkCanvas;


		// Teardown happens before the transform is applied, so the node is visible again and its
		// area repainted whatever the outcome.
		if (mInActionMovie) {
			mInActionMovie = false;
			
			canvas.removePaintListener(imageAroundPainter);

			
			imageAroundPainter = null;
			
			canvas.getSvgBrowser().showShapeNode(element, true);
			RectF temp = new RectF(element.getGlobalGeometryBounds());
			canvas.invalidate(temp);
		}
		
		UndoRedoAction undoAction = null;

		Matrix transform = null;

		// Resize passes an extra true argument to the base transform call. Handle positions other
		// than these two return null.
		switch (actionsItem.mPosition) {

			case SelectionItem.SOUTH_EAST:
				transform = getResizeTransform(
					element, actionsItem, firstPoint, currentPoint);

				undoAction = transform(
					selections, transform, mResizeUndoRedoLabel, true);

				break;
			case SelectionItem.SOUTH_WEST:
				transform = getRotationTransform(
					element, firstPoint, currentPoint);

				undoAction = transform(selections, transform, mRotateUndoRedoLabel);

				break;
			}

		return undoAction;
	}
				

	public void showTranslateAction( HashSet<GraphicsNode> selections, 
	                                 PointF firstPoint, 
	                                 PointF currentPoint ) {

		Iterator<GraphicsNode> iter = selections.iterator();
		ImageNode element = (ImageNode) iter.next();
	
		InkCanvas canvas = mInkCanvas;


		if (!mInActionMovie) {
			mInActionMovie = true;

			
			initimageAroundPainter(element);
			canvas.addLayerPaintListener(InkCanvas.BOTTOM_LAYER,
					imageAroundPainter);
			canvas.getSvgBrowser().showShapeNode(element, false); 
			
			RectF temp = new RectF(element.getGlobalGeometryBounds());
			canvas.invalidate(temp);
		}

		// Movement starts only once either axis moves at least 5 units from the first point. For
		// example, (100,100) to (103,104) shows nothing, while (100,100) to (106,100) starts the
		// move. After that, mInTransform keeps the preview following the drag even back inside the
		// threshold.
		if (mInTransform || ( Math.abs(currentPoint.x - firstPoint.x) >= 5 || Math
				              .abs(currentPoint.y - firstPoint.y) >= 5)) {
			mInTransform = true;

			// The preview position is the outline's top-left plus the drag delta, with
			// mOutlineBounds read as the base class left it.
			imageAroundPainter.setPosition(mOutlineBounds.left + currentPoint.x - firstPoint.x, 
			                                mOutlineBounds.top + currentPoint.y - firstPoint.y);
		}
	}
	public UndoRedoAction validateTranslateAction( HashSet<GraphicsNode> selections, 
	                                               PointF firstPoint, 
	                                               PointF currentPoint ) {

		Iterator<GraphicsNode> iter = selections.iterator();
		ImageNode element = (ImageNode) iter.next();
	
		InkCanvas canvas = mInkCanvas;

		UndoRedoAction undoAction = null;

		if (mInActionMovie) {
			mInActionMovie = false;
			
			canvas.removePaintListener(imageAroundPainter);

			imageAroundPainter = null;
			
			
			canvas.getSvgBrowser().showShapeNode(element, true);
			RectF temp = new RectF(element.getGlobalGeometryBounds());
			canvas.invalidate(temp);
		}

		// If the threshold was never crossed, no translation happens and null is returned, so a
		// tap leaves no undo entry.
		if (mInTransform) {
			mInTransform = false;

			// Turns currentPoint into the drag delta in place, so the caller's point object is
			// changed.
			currentPoint.offset(-firstPoint.x, -firstPoint.y);
			undoAction = translate(selections, currentPoint);
		}

		return undoAction; 
	}
}
