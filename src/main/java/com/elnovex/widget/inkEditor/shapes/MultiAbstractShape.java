/*
 * Base for shape modules that act on several nodes together, where bounds and outline are unions
 * over the whole set. During a gesture, one ShapeCanvasPainter on the draw layer previews the
 * combined outline under a translate, resize or rotate matrix. On validate, the same matrix is
 * handed to each node's own shape module. The resulting undo actions are joined into one composite
 * action that executes or undoes them all. Show calls must precede the validate call of a gesture,
 * and the inherited mInActionMovie flag ties the two together.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.selection.SelectionResource;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;

import java.util.HashSet;
import java.util.Iterator;

public abstract class MultiAbstractShape extends AbstractShape{
	
	public MultiAbstractShape(InkContext context) {
		super(context);
		
	}
	

	/**
	 * Bounds are computed in document space and mapped through the canvas view matrix before the
	 * handles are placed.
	 */
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> selections,
			int viewRotation) {
		RectF bounds = getBounds(selections);
		mInkCanvas.mViewMatrix.mapRect(bounds);
		
		SelectionResource resouces = mInkCanvas.getSelection().getSelectionResource();
		 	
		return resouces.getSelectionItems(mInkCanvas, selections, bounds);
		
	}
	
	/**
	 * Starts from an empty rectangle, which RectF.union replaces with the first non-empty bounds.
	 * Nodes with null bounds are skipped, and an empty set yields (0,0,0,0).
	 */
	public RectF getBounds(HashSet<GraphicsNode> elements) {
		RectF total = new RectF();
		Iterator<GraphicsNode> iter = elements.iterator();

		while (iter.hasNext()) {
			GraphicsNode element = iter.next();

			RectF outlineBounds = ShapeToolkit.getNodeGeometryBounds(element);

			if (outlineBounds != null) {
				total.union(outlineBounds);
			}
		}

		return total;

	}

	/**
	 * Returns the shared mOutlinePath, which is rebuilt on every call, so a caller holding it sees
	 * it change on the next call. rewind clears the path but keeps its storage.
	 */
	public Path getOutline(HashSet<GraphicsNode> elements) {
		if (mOutlinePath == null) {
			mOutlinePath = new Path();
		} else {
			mOutlinePath.rewind();
		}

		Iterator<GraphicsNode> iter = elements.iterator();

		while (iter.hasNext()) {
			GraphicsNode element = iter.next();

			Path path = ShapeToolkit.getNodeOutline(element);

			mOutlinePath.addPath(path);
		}

		return mOutlinePath;
	}
	
	/**
	 * Single-node outlines are not built here; this returns null.
	 */
	public Path getOutline(GraphicsNode element)
	{
		return null;
	}

	
	
	/**
	 * The blue painter is created once and reused. Its shape and position are reset from the
	 * current selection each gesture, and mOutlineBounds is updated as well.
	 */
	protected void initActionsPainter(HashSet<GraphicsNode> elements) {
		if (mActionsPainter == null) {
			mActionsPainter = new ShapeCanvasPainter();
			mActionsPainter.setColor(Color.BLUE);
		}

		Path outline = getOutline(elements);

		mOutlineBounds.set(getBounds(elements));
		mActionsPainter.setShape(outline, mOutlineBounds);
		mActionsPainter.setPosition(mOutlineBounds.left, mOutlineBounds.top);
	}
	public boolean notifyDrawingAction(MotionEvent me, int action) {
		return false;
	}
	public boolean notifyHoveringAction(MotionEvent me) {
		return false;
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

		// The painter is set up and registered only on the first call of a gesture; the view
		// transform lets it draw document coordinates on screen.
		if (!mInActionMovie) {

			initActionsPainter(selections);
			
			mActionsPainter.setViewTransform( mInkCanvas.mViewMatrix);
			mInkCanvas.addLayerPaintListener(InkCanvas.DRAW_LAYER, mActionsPainter);

			mInActionMovie = true;
		}
		
		// Bounds are recomputed on every call and serve as the reference for the resize and rotate
		// matrices.
		RectF bounds = getBounds(selections);
		
		Matrix transform = null;
		
		switch (actionsItem.mPosition) {
		case SelectionItem.NORTH_EAST:

			transform = new Matrix();
			// Translation is the raw drag delta; for example, first (10,20) and current (40,25)
			// give (30,5).
			transform.setTranslate(currentPoint.x - firstPoint.x, currentPoint.y
					- firstPoint.y);
			break;

		case SelectionItem.SOUTH_EAST:
			transform = getResizeTransform(
				bounds, actionsItem, firstPoint, currentPoint);

			mActionsPainter.setTransform(transform);

			// Returns right after setting the matrix, which has the same effect as the shared call
			// below.
			return;

		case SelectionItem.SOUTH_WEST:
			transform = getRotationTransform(
				bounds, firstPoint, currentPoint);

			break;
		}

		mActionsPainter.setTransform(transform);
	}

	public UndoRedoAction validateAction( int viewRotation, 
	                                      HashSet<GraphicsNode> selections, 
	                                      SelectionItem actionsItem, 
	                                      PointF firstPoint, 
	                                      PointF currentPoint ) {

		// The preview is removed before the nodes change, while the painter object itself is kept
		// for the next gesture.
		if (mInActionMovie) {
			mInActionMovie = false;
			mInkCanvas.removePaintListener(mActionsPainter);
			mActionsPainter.setShape(null);
		}
		
		UndoRedoAction undoAction = null;
		RectF bounds = getBounds(selections);
		
		Matrix transform = null;

		// Handle positions other than these three leave the result null.
		switch (actionsItem.mPosition) {
		case SelectionItem.NORTH_EAST:

			transform = new Matrix();
			transform.setTranslate(currentPoint.x - firstPoint.x, currentPoint.y
					- firstPoint.y);

			undoAction = transform(selections, transform, mTranslateUndoRedoLabel);
			break;

		case SelectionItem.SOUTH_EAST:
			transform = getResizeTransform(bounds, actionsItem, firstPoint, currentPoint);

			undoAction = transform(selections, transform, mResizeUndoRedoLabel);
			break;

		case SelectionItem.SOUTH_WEST:
			transform = getRotationTransform(bounds, firstPoint, currentPoint);

			undoAction = transform(selections, transform, mRotateUndoRedoLabel);
			break;
		}

		return undoAction;
	}
	
	/**
	 * Each node is transformed by its own shape module. Nodes with no module, or whose module
	 * returns no action, are skipped. The set is copied first, so the composite action keeps its
	 * own set of nodes apart from the caller's set.
	 */
	public UndoRedoAction transform(
            final HashSet<GraphicsNode> elements,
            final Matrix               transform,
            final String                    actionUndoRedoLabel){
		
       HashSet<UndoRedoAction> undoRedoActionSet = new HashSet<UndoRedoAction>();
       
       HashSet<GraphicsNode> nodes = new HashSet<GraphicsNode>(elements);
       
       UndoRedoAction undoRedoAction = null;
       
       AbstractShape shapeModule = null;

       for(GraphicsNode node:elements){

           shapeModule = ShapeToolkit.getShapeModule(mInkContext, node);
               // check Shape Module legality
           if(shapeModule == null){ // Shape Module not exist.                                                    
                continue;                                                 
           }
		      
           undoRedoAction = 
                   shapeModule.applyTransform(node, 
                		                           transform, 
                		                          actionUndoRedoLabel);          
           		      
           if(undoRedoAction != null){
                undoRedoActionSet.add(undoRedoAction);                 
           }                                                
       }

       return getUndoRedoAction(undoRedoActionSet, nodes, actionUndoRedoLabel);
		
	       
	  }
	
	
	    /**
	     * Execute and undo run every member action in HashSet iteration order, which is
	     * unspecified, so no order among the members is kept.
	     */
	    protected UndoRedoAction getUndoRedoAction(
	            HashSet<UndoRedoAction> undoRedoActionSet, HashSet<GraphicsNode> elementsSet,
	            final String label) {
	        Runnable executeRunnable = new Runnable() {
	            public void run() {
        	        for(UndoRedoAction theAction:undoRedoActionSet){
            		    theAction.execute();
            	    }
	            }
	        };
	        Runnable undoRunnable = new Runnable() {
	            public void run() {
            	    for(UndoRedoAction theAction:undoRedoActionSet){
            		    theAction.undo();
            	    }
	            }
	        };            

	        return ShapeToolkit.getUndoRedoAction(label,
	                                              executeRunnable,
	                                              undoRunnable,
	                                              elementsSet);
	    	
	  }
	
	
	 /**
	  * Gives the same preview as the NORTH_EAST case of showAction, but on the given canvas and
	  * with no movement threshold.
	  */
	 public void showTranslateAction(InkCanvas canvas, 
             HashSet<GraphicsNode> elements, 
             PointF firstPoint, 
             PointF currentPoint ) {
		 
		if (!mInActionMovie) {

			initActionsPainter(elements);
			
			mActionsPainter.setViewTransform(canvas.mViewMatrix);
			canvas.addLayerPaintListener(InkCanvas.DRAW_LAYER, mActionsPainter);
			
			
			mInActionMovie = true;
		}
		
		Matrix transform = null;
		
			transform = new Matrix();
			transform.setTranslate( currentPoint.x - firstPoint.x, 
			                        currentPoint.y - firstPoint.y );

			mActionsPainter.setTransform(transform);
	} 
	
	 /**
	  * Always builds the composite translation, even for a zero delta.
	  */
	 public UndoRedoAction validateTranslateAction( InkCanvas canvas, 
             HashSet<GraphicsNode> elements, 
             PointF firstPoint, 
             PointF currentPoint ) {
		 
		if (mInActionMovie) {
			mInActionMovie = false;
			canvas.removePaintListener(mActionsPainter);
			mActionsPainter.setShape(null);
		}
		
		UndoRedoAction undoAction = null;
		
		Matrix transform = null;
	
			transform = new Matrix();
			transform.setTranslate( currentPoint.x - firstPoint.x, 
			                        currentPoint.y - firstPoint.y );

			undoAction = transform(elements, transform, mTranslateUndoRedoLabel);
	
		return undoAction;
	} 

}
