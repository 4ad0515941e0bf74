package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.eink.util.Helper;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

/**
 * Base for shape modules: it handles the drag preview painter, translate/resize/rotate/skew
 * matrices, and wraps each change in an undo/redo action.
 */
public abstract class AbstractShape {

//shape module features
	public static final int DRAWING_MOUSE_PRESSED		 = 0;
	public static final int DRAWING_MOUSE_RELEASED		 = 1;
	public static final int DRAWING_MOUSE_DRAGGED		 = 2;
	public static final int DRAWING_MOUSE_MOVED		 	 = 3;
	public static final int DRAWING_MOUSE_DOUBLE_CLICK	 = 4;
	public static final int DRAWING_END	 				 = 5;
	public static final int DRAWING_MOUSE_WITH_ALT		 = 6;

	//constants
	protected static final int MOVE_MIN_DISTANCE = 5;
	/**
	 * Smallest width or height a resize may collapse to, so the scale never reaches zero or flips.
	 */
	protected static final float SHAPE_MIN_SIZE = 5;

	//module id
	protected String shapeModuleId = "";

	//undoRedo labels
	protected String mCreateUndoRedoLabel = "";
	protected String mTranslateUndoRedoLabel = "";
	protected String mResizeUndoRedoLabel = "";
	protected String mRotateUndoRedoLabel = "";
	protected String mSkewUndoRedoLabel = "";

	//context
	protected InkContext mInkContext;
	protected InkCanvas mInkCanvas;

	//in action movie visual & flag
	protected ShapeCanvasPainter mActionsPainter;
	protected boolean mInActionMovie = false;

	//in transform
	protected boolean mInTransform = false;

	//outline measures
	protected RectF mOutlineBounds = new RectF();
	protected Path mOutlinePath;

	//point algorithm temp variables;
	protected PointF mTmpPointF = new PointF();

	protected RectF mTmpRectF = new RectF();

	public AbstractShape(InkContext context)	{
		mInkContext = context;
		mInkCanvas = mInkContext.getInkCanvas();
	}

	public String getId() {
		return shapeModuleId;
	}

	/**
	 * Notification of mouse input while drawing
	 * @param event
	 * @param eventId, one of the DRAWING_* constants. return true only if consumed the event
	 */
	public abstract boolean notifyDrawingAction(MotionEvent event, int eventId);

	public abstract boolean notifyHoveringAction(MotionEvent event);
	/**
	 * Notification of shape dispose
	 */
	public abstract void dispose();

	/**
	 * notify edit mode
	 */
	public void resetEdit() {
	}

	/**
	 * Notification of shape switch
	 */
	public void notifyDrawingMode() {
		// Mode 1 is passed with this shape as the selection manager's drawing mode target.
		mInkContext.getSelectionManager().setSelectionMode(1, this);
	}
	/**
	 * reset default drawing shape
	 */
	public void resetDrawing(){
		mInkContext.getSelectionManager().setDrawingShape(mInkContext.mDefaultShapeModule);
	}
	
	public abstract boolean isElementTypeSupported(GraphicsNode element);
	/**
	 * Shape modules should know the structure of the document - how a selection in the document is actually built.
	 * For that, we assume all shape modules support the following layers structure
	 * SELECTION_LAYER -> STROKES_LAYER -> SHAPE LAYER -> STROKE -> STROKE STROKE....
	 * STROKES_LAYER could have more than one shape.
	 * @return the number of layers between STROKES_LAYER and STROKE (including the STROKE). In this case 2.
	 */
	public int getLevelCount() {
		return 2;
	}
	/**
	 * Request the shape to return the selection items for the stroke node.
	 * @param nodesSet
	 * @param level - the level of the node in the selection LevelCount + 1 or less
	 * @return the selection items list
	 */
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> nodesSet, int level) {
		return null;
	}
	/**
	 * return the canvas of the module
	 * @return
	 */
	public InkCanvas getInkCanvas() {
		return mInkCanvas;
	}

	/**
	 * show translate action
	 * @param nodesSet
	 * @param startPoint
	 * @param point
	 */
	public void showTranslateAction(HashSet<GraphicsNode> nodesSet, PointF startPoint, PointF point) {

		if (!mInActionMovie) {
			initActionsPainter(nodesSet, false);
			//always set view transform before adding listener
			mActionsPainter.setViewTransform(mInkCanvas.mViewMatrix);
			mInkCanvas.addLayerPaintListener(InkCanvas.DRAW_LAYER, mActionsPainter);
			mInActionMovie = true;

			// With a null item isOriginalShapeVisible returns false by default, so the real node
			// is hidden while its outline preview is dragged.
			if (!isOriginalShapeVisible(null)) {
				mInkCanvas.getSvgBrowser().showShapeNode(nodesSet.iterator().next(), false);
			}
		}

		// Once the threshold is crossed mInTransform stays true, so later moves back inside the
		// 5-unit box keep following the pointer.
		if (mInTransform || Math.abs(point.x - startPoint.x) >= MOVE_MIN_DISTANCE || Math.abs(point.y - startPoint.y) >= MOVE_MIN_DISTANCE) {
			mInTransform = true;
			mActionsPainter.setPosition(mOutlineBounds.left + point.x - startPoint.x, mOutlineBounds.top + point.y - startPoint.y);
		}

	}

	protected void initTranslatePainter(HashSet<GraphicsNode> nodesSet){
		if (mActionsPainter == null){
			mActionsPainter = new ShapeCanvasPainter();
		}

		GraphicsNode node = nodesSet.iterator().next();

		Path shape = getOutline(node);
		shape.computeBounds(mOutlineBounds, true);

		mActionsPainter.setShape(shape, mOutlineBounds);
		mActionsPainter.setPosition(mOutlineBounds.left, mOutlineBounds.top);
		mActionsPainter.setColor(Color.BLUE);
		mActionsPainter.setStrokeWidth(1.0F);
	}

	/**
	 * init action painter. if isNodeMode is true, init action painter according to
	 * node outline & transform, otherwise init action painter according to node bounds.
	 */
	protected void initActionsPainter(HashSet<GraphicsNode> nodesSet, boolean isNodeMode) {
		if (mActionsPainter == null){
			mActionsPainter = new ShapeCanvasPainter();
		}

		GraphicsNode node = nodesSet.iterator().next();

		Path shape = null;
		if (isNodeMode) {
			shape = node.getOutline();
			Matrix mtx = node.getTransform();
			mActionsPainter.setShape(shape, mtx);
		} else {
			shape = ShapeToolkit.getNodeOutline(node);
			shape.computeBounds(mOutlineBounds, true);
			mActionsPainter.setShape(shape, mOutlineBounds);
			mActionsPainter.setPosition(mOutlineBounds.left, mOutlineBounds.top);
		}
		mActionsPainter.setColor(Color.BLUE);
		mActionsPainter.setStrokeWidth(1.0F);

	}


	/**
	 * return true if original shape visible when showAction() called
	 * @param actionsItem
	 * @return
	 */
	protected boolean isOriginalShapeVisible(SelectionItem actionsItem) {
		if (actionsItem != null) {
			return true;
		}
		return false;
	}

	/**
	 * get Outline of the GraphicsNode
	 * @param element
	 * @return
	 */
	public Path getOutline(GraphicsNode element){
		return ShapeToolkit.getNodeOutline(element);
	}

	/**
	 * finish translate action
	 * @param nodesSet
	 * @param startPoint
	 * @param currentPoint
	 * @return
	 */
	public UndoRedoAction validateTranslateAction(HashSet<GraphicsNode> nodesSet, PointF startPoint, PointF currentPoint) {

		UndoRedoAction undoRedoAction = null;

		if (mInActionMovie){
			mInActionMovie = false;
			mInkCanvas.removePaintListener(mActionsPainter);
			mActionsPainter.setShape(null);
			//show shape node
			mInkCanvas.getSvgBrowser().showShapeNode(nodesSet.iterator().next(), true);
		}

		if (mInTransform){
			mInTransform = false;
			// currentPoint is changed in place into the drag delta, e.g. start (10,10) and current
			// (25,40) give an offset of (15,30); callers must not reuse it as a position.
			currentPoint.offset(-startPoint.x, -startPoint.y);
			undoRedoAction = translate(nodesSet, currentPoint);
		}

		return undoRedoAction;
	}
	
	/**
	 * show action
	 * @param selectionLevel
	 * @param nodesSet
	 * @param actionSelectionItem
	 * @param firstPoint the firstPoint of the mouse event
	 * @param point the current point of the mouse event
	 */
	public void showAction(int selectionLevel, HashSet<GraphicsNode> nodesSet, SelectionItem actionSelectionItem, PointF firstPoint, PointF point){
		GraphicsNode node = nodesSet.iterator().next();
		
		if (!mInActionMovie){
			initActionsPainter(nodesSet, true);
			//always set view transform before adding listener
			mActionsPainter.setViewTransform(mInkCanvas.mViewMatrix);
			mInkCanvas.addLayerPaintListener(InkCanvas.DRAW_LAYER, mActionsPainter);
			mInActionMovie = true;

			if (!isOriginalShapeVisible(actionSelectionItem)){
				mInkCanvas.getSvgBrowser().showShapeNode(node, false);
			}
		}

		Matrix matrix = null;
		// Handle positions: 4 translates, 5 resizes, 6 rotates; any other position leaves matrix
		// null.
		switch(actionSelectionItem.mPosition){
		case SelectionItem.NORTH_EAST:
			matrix = new Matrix();
	    	matrix.setTranslate(point.x - firstPoint.x, point.y - firstPoint.y);
			break;
		case SelectionItem.SOUTH_EAST:
			matrix = getResizeTransform(node, actionSelectionItem, firstPoint, point);
			// Resize returns early with the flag true so the preview applies the scale before the
			// node's transform, matching the preConcat used in validateAction.
			mActionsPainter.setTransform(matrix, true);
			return;
		case SelectionItem.SOUTH_WEST:
			matrix = getRotationTransform(node, firstPoint, point);
			break;
		default:
			break;
	    }
		
		mActionsPainter.setTransform(matrix);
	}
	/**
	 * validate action
	 * @param selectionLevel
	 * @param nodesSet
	 * @param actionSelectionItem
	 * @param firstPoint
	 * @param lastPoint
	 */
	public UndoRedoAction validateAction(int selectionLevel, HashSet<GraphicsNode> nodesSet, SelectionItem actionSelectionItem, PointF firstPoint, PointF lastPoint) {
		if (mInActionMovie){
			mInActionMovie = false;
			mInkCanvas.removePaintListener(mActionsPainter);
			mActionsPainter.setShape(null);
			//show shape node
			mInkCanvas.getSvgBrowser().showShapeNode(nodesSet.iterator().next(), true);
		}

		UndoRedoAction undoRedoAction = null;
		GraphicsNode element = nodesSet.iterator().next();
		
		Matrix matrix;
		switch(actionSelectionItem.mPosition){
		case SelectionItem.NORTH_EAST:
			matrix = new Matrix();
	    	matrix.setTranslate(lastPoint.x - firstPoint.x, lastPoint.y - firstPoint.y);
    	   	// Only the first node in the set is transformed, both here and in all transform
    	   	// overloads.
    	   	undoRedoAction = transform(nodesSet, matrix, mTranslateUndoRedoLabel);
			break;
		case SelectionItem.SOUTH_EAST:
			matrix = getResizeTransform(element, actionSelectionItem, firstPoint, lastPoint);
	    	undoRedoAction = transform(nodesSet, matrix, mResizeUndoRedoLabel, true);
			break;
		case SelectionItem.SOUTH_WEST:
			matrix = getRotationTransform(element, firstPoint, lastPoint);
	    	undoRedoAction = transform(nodesSet, matrix, mRotateUndoRedoLabel);
			break;
		default:
			break;
	    }
		return undoRedoAction;
	}
	
	public UndoRedoAction translate(HashSet<GraphicsNode> nodesSet, PointF point) {
		Matrix matrix = new Matrix();
		
		matrix.setTranslate(point.x, point.y);
		
		return transform(nodesSet, matrix, mTranslateUndoRedoLabel);
	}
	

	
	public UndoRedoAction transform(HashSet<GraphicsNode> nodesSet, Matrix matrix, String actionUndoRedoLabel) {
		return applyTransform(nodesSet.iterator().next(), matrix, actionUndoRedoLabel, false);
	}

	public UndoRedoAction transform(HashSet<GraphicsNode> nodesSet, Matrix matrix, String actionUndoRedoLabel, boolean preConcat) {
		return applyTransform(nodesSet.iterator().next(), matrix, actionUndoRedoLabel, preConcat);
	}


	public UndoRedoAction applyTransform(GraphicsNode element, Matrix matrix, String actionUndoRedoLabel) {
		return applyTransform(element, matrix, actionUndoRedoLabel, false);
	}

	/**
	 * Apply the actionTransform on the element..
	 * @param element
	 * @param actionUndoRedoLabel
	 * @return
	 */
	public UndoRedoAction applyTransform(final GraphicsNode element, Matrix actionTransform, String actionUndoRedoLabel, boolean preConcat) {
		UndoRedoAction undoRedoAction = null;
		// Both matrices are copies, so the undo and redo runnables keep their own snapshots even
		// if the node's transform object changes later.
		final Matrix initialTransform = new Matrix(element.getTransform());
		final Matrix newTransform = new Matrix(initialTransform);
		// preConcat applies the action in the node's local space (before its transform);
		// postConcat applies it in document space.
		if (preConcat) {
			newTransform.preConcat(actionTransform);
		} else {
			newTransform.postConcat(actionTransform);
		}

		//undoRedoAction
		Runnable executeRunnable = new Runnable(){
			@Override
			public void run() {
				element.setTransform(newTransform);
				mInkCanvas.getInk().updateShapeNode(element, InkObject.MODIFIED_ACTION);
			}
		};
		Runnable undoRunnable = new Runnable(){
			@Override
			public void run() {
				element.setTransform(initialTransform);
				mInkCanvas.getInk().updateShapeNode(element, InkObject.MODIFIED_ACTION);
			}
		};

		HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
		elements.add(element);
		undoRedoAction = ShapeToolkit.getUndoRedoAction(actionUndoRedoLabel,
				executeRunnable, undoRunnable, elements);

		return undoRedoAction;
	}

	protected boolean isSquareMode(){
		return false;
	}
	
	protected Matrix getResizeTransform(RectF bounds, SelectionItem actionSelectionItem, PointF firstPoint, PointF point){
		RectF b = mTmpRectF;
		b.set(bounds);

		// Only the right and bottom edges follow the drag, so the top-left corner stays fixed;
		// e.g. bounds 0..100 dragged by -150 gives right 0+5=5.
		b.right = b.right + point.x - firstPoint.x;
		b.bottom = b.bottom + point.y - firstPoint.y;
		
		if (b.right <= b.left) {
			b.right = b.left + SHAPE_MIN_SIZE;
		}
		if (b.bottom <= b.top) {
			b.bottom = b.top + SHAPE_MIN_SIZE;
		}
		Matrix ret = new Matrix();
		// FILL maps the old bounds onto the new one with independent x and y scale.
		ret.setRectToRect(bounds, b, Matrix.ScaleToFit.FILL);
		return ret;
		
		
	}
	
	/**
	 * Returns the scale matrix - the scale is calculated by the movement on the x&y axises.
	 * @param element
	 * @param actionSelectionItem
	 * @param firstPoint
	 * @param point
	 * @return
	 */
	protected Matrix getResizeTransform(GraphicsNode element, SelectionItem actionSelectionItem, PointF firstPoint, PointF point){
		RectF bounds = element.getPrimitiveBounds();
		Matrix mtx = element.getTransform();
		return getResizeTransform(bounds, mtx, firstPoint, point);
	}
	
	private Matrix getResizeTransform(RectF bounds, Matrix mtx, PointF fromPointClient, PointF toPointClient) {
		//init four point of bounds, leftTop, rightTop, leftBottms, rightBottom
		PointF leftTop = new PointF(bounds.left, bounds.top);
		PointF rightTop = new PointF(bounds.right, bounds.top);
		PointF leftBottm = new PointF(bounds.left, bounds.bottom);
		PointF rightBottm = new PointF(bounds.right, bounds.bottom);
		if (mtx != null) {
			Helper.transform(mtx, leftTop, leftTop);
			Helper.transform(mtx, rightTop, rightTop);
			Helper.transform(mtx, leftBottm, leftBottm);
			Helper.transform(mtx, rightBottm, rightBottm);
		}
		PointF to = new PointF();
		to.x = rightBottm.x + toPointClient.x - fromPointClient.x;
		to.y = rightBottm.y + toPointClient.y - fromPointClient.y;
		// The scale pivot is the untransformed left-top of the bounds, because this matrix is
		// pre-concatenated with the node transform.
		return getResizeTransform(bounds.left, bounds.top, leftTop, leftBottm, rightBottm, rightTop, to);
	}
	
	/**
	 * 
	 * @param sx pivot x of the new matrix's scale
	 * @param sy pivot y of the new matrix's scale
	 * @param leftTop element's leftTop corner
	 * @param leftBottm element's leftBottom corner
	 * @param rightBottm element's rightBottom corner
	 * @param rightTop element's rightTop corner
	 * @param newRightBottm move to this point
	 * @return
	 */
	private Matrix getResizeTransform(float sx, float sy, PointF leftTop, PointF leftBottm, PointF rightBottm, PointF rightTop, PointF newRightBottm) {
		float dx = 0;
		float dy = 0;
		// w and h are the transformed side lengths, so scale factors are relative to the shape as
		// it appears on screen.
		float w = (float) Math.sqrt((leftTop.x - rightTop.x) * (leftTop.x - rightTop.x) + (leftTop.y - rightTop.y) * (leftTop.y - rightTop.y));
		float h = (float) Math.sqrt((leftTop.x - leftBottm.x) * (leftTop.x - leftBottm.x) + (leftTop.y - leftBottm.y) * (leftTop.y - leftBottm.y));
		//get the length from fixed point
		double l = ((newRightBottm.x - leftTop.x) * (newRightBottm.x - leftTop.x) + (newRightBottm.y - leftTop.y) * (newRightBottm.y - leftTop.y));
		l = Math.sqrt(l);
		//get degree
		double q = computeYDegree(leftTop, newRightBottm);
		//from 0 to 2pai
		double q1 = computeYDegree(leftTop, leftBottm);
		//from 0 to 2pai
		double q2 = computeYDegree(leftTop, rightTop);
		//fix this point for resize, avoid kick up problem
		double margin = Math.PI / 100.0D;
		// The angles of the two sides from the left-top corner bound the valid sector for the new
		// corner; if the dragged corner falls outside it, q is clamped just inside the nearer side
		// by margin (PI/100) so the shape cannot flip.
		if (q1 < q2) {
			if (q >= q2 || q <= q1) {
				//if out of q1 - q2 scope, the triangle is mirror, 
				//calc the degree to distinguish the triangle
				double midQ = ((2 * Math.PI) - (q2 - q1)) / 2.0D + q2;
				if (midQ > (2 * Math.PI)) {
					midQ -= (2 * Math.PI);
					if (q > midQ && q < q2) {
						//q above q1
						//because q1 > midQ
						//q1 - q2 - q1 can't overturn
						//if q = midQ +    xxx, not kick up
						//if q = midQ + 1000xxx, kick up
						//so q should be a relative bigger number than q1.
						q = q1 + margin;
					} else {
						//q between q1 and q2
						//so
						q = q2 - margin;
					}
				} else {
					if (q < midQ && q > q2) {
						q = q2 - margin;
					} else {
						q = q1 + margin;
					}
				}
			}
		} else if (q2 < q1) {
			//one case, no overturn, q2 : mid : q1
			if (q >= q2 && q <= q1) {
				double midQ = ((q1 - q2) / 2.0D) + q2;
				if (q > midQ) {
					//q above q1
					//because q1 > midQ
					//q1 - q2 - q1 can't overturn
					//if q = midQ +    xxx, not kick up
					//if q = midQ + 1000xxx, kick up
					//so q should be a relative bigger number than q1.
					q = q1 + margin;
				} else {
					//q between q1 and q2
					//so
					q = q2 - margin;
				}
			}
		}
		
		double qa = q - q1;
		double qb = q2 - q;
		// This equals sin(qa+qb), the sine of the corner angle; dx and dy come from the law of
		// sines splitting the diagonal l along the two sides.
		double tmp = Math.sin(qa)*Math.cos(qb)+Math.sin(qb)*Math.cos(qa);
		dx = (float) (l * Math.sin(qa)/ tmp);
		dy = (float) (l * Math.sin(qb) / tmp);
		// Dividing by the current side lengths turns the new lengths into scale factors; a
		// zero-width or zero-height shape is left unscaled.
		if (w == 0 || h == 0) {
			return new Matrix();
		}
		dx = dx / w;
		dy = dy / h;

		Matrix ret = new Matrix();
		ret.setScale(dx, dy, sx, sy);
		return ret;
	}
	
	/**
	 * Return the angle from the Y axis, in radians from 0 to 2 PI
	 * @param s
	 * @param e
	 * @return
	 */
	private double computeYDegree(PointF s, PointF e) {
		// Tangent of the angle from the +Y axis; equal y values divide by zero and give ±infinity,
		// which atan maps to ±PI/2.
		double d = (e.x - s.x)/ (e.y - s.y);
		d = Math.atan(d);
		//0 - PI /2 - PI -- 2 * PI - PI * 3 / 2 ...
		if (d < 0) {
			if (e.y < s.y) {
				d += Math.PI;
			} else {
				d += Math.PI * 2.0D;
			}
		} else {
			if (s.y > e.y) {
				d += Math.PI;
			}
		}
		return d;
	}
	
	protected Matrix getRotationTransform(GraphicsNode element, PointF firstPoint, PointF point){
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(element);
		return getRotationTransform(bounds, firstPoint, point); 
	}
	
	protected Matrix getRotationTransform(RectF bounds, PointF firstPoint, PointF point){
		PointF p = getRotationSkewCenterPoint(bounds);

		//p is the rotation center point
		//the rotation angle will be angle(p, firstPoint, point)
		PointF sc = ShapeToolkit.getAngleSincos(p, firstPoint, point);
		Matrix m = new Matrix();
        // The rotation is about the bounds centre, by the angle firstPoint-p-point.
        m.setSinCos(sc.x, sc.y, p.x, p.y);
        return m;
	}
	
	/**
	 * Returns the skew matrix - the skew is calculated by the movement on the x or y axises.
	 * @param canvas
	 * @param element
	 * @param firstPoint
	 * @param point
	 * @param item
	 * @return
	 */
	protected Matrix getSkewTransform(InkCanvas canvas, GraphicsNode element, PointF firstPoint, PointF point, SelectionItem item){
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(element);
		return getSkewTransform(canvas, bounds, firstPoint, point, item);
	}
	
	protected Matrix getSkewTransform(InkCanvas canvas, RectF bounds, PointF firstPoint, PointF point, SelectionItem item){
		float skewX = 0;
		float skewY = 0;
		
		float boundsWidth = bounds.width();
		float boundsHeight = bounds.height();
		
		int position = item.mPosition;
		// Positions 0 and 2 skew horizontally; all others skew vertically.
		boolean skewHorizontal = position == SelectionItem.NORTH || position == SelectionItem.SOUTH;
		
		// Empty or degenerate bounds leave both skews 0, which avoids dividing by zero and gives a
		// centred identity skew.
		if (boundsWidth > 0 && boundsHeight > 0) {
			if (skewHorizontal) {
				// Horizontal shear is the drag relative to the height, e.g. a 20-unit drag on a
				// height of 100 gives skewX 0.2.
				skewX = (point.x - firstPoint.x) / boundsHeight;
			} else {
				skewY = (point.y - firstPoint.y) / boundsWidth;
			}
		}
		PointF p = getRotationSkewCenterPoint(bounds);
		Matrix m = new Matrix();
		m.setSkew(skewX, skewY, p.x, p.y);
		
		return m;
	}
	
	public PointF getRotationSkewCenterPoint(GraphicsNode element){
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(element);
		return getRotationSkewCenterPoint(bounds);
	}
	
	public PointF getRotationSkewCenterPoint(RectF bounds){
		// The shared mTmpPointF is returned, so each call overwrites the point from the previous
		// call; copy it if it must be kept.
		PointF p = mTmpPointF;
		p.x = (bounds.left + bounds.right) / 2;
        p.y = (bounds.top + bounds.bottom) / 2;
        return p;
	}

	protected GraphicsNode insertShapeElement(final GraphicsNode shapeElement){
		if (shapeElement != null) {
			Runnable executeRunnable = new Runnable(){
					public void run() {
						mInkCanvas.getSelection().clearSelection();
						// Redo clears the selection before adding the node (update code 1); undo
						// removes it with code 3.
						mInkCanvas.getInk().updateShapeNode(shapeElement, InkObject.ADD_ACTION);
					}
			};

			Runnable undoRunnable = new Runnable(){
					public void run() {
						mInkCanvas.getInk().updateShapeNode(shapeElement, InkObject.DELETE_ACTION);
					}
			};

			HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
			elements.add(shapeElement);
			UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction(
							mCreateUndoRedoLabel, executeRunnable, undoRunnable, elements);

			UndoRedoActionList actionlist = new UndoRedoActionList(mCreateUndoRedoLabel, false);
			actionlist.add(undoRedoAction);
			// The action is recorded with false, so insertion appears to rely on the caller or on
			// update code 1 rather than executing it here.
			mInkCanvas.getUndoRedo().addActionList(actionlist, false);
			return shapeElement;
		}
		return null;
	}


}
