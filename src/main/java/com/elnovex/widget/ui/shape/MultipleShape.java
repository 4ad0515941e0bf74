/*
 * Wraps a selection of several ink nodes so they can be moved, resized and rotated as one group.
 * The selection handles are drawn around the selected bound with no extra matrix, and a drag on a
 * handle becomes a Matrix in measureActionMatrix. How the group is previewed while dragging
 * depends on its size: with at least mShowBitNum nodes the ShapeActionPainter draws a bitmap
 * prepared on a background AsyncTask; with fewer, it draws the combined outline path of all nodes.
 * The ShapeUI passed to the constructor supplies the ink view and renderer that getOutline reads.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.ShapeActionPainter;

import java.util.HashMap;
import java.util.HashSet;

public class MultipleShape extends AbstractShape {

	/**
	 * Scratch rectangle overwritten by each getResizeTransform call, so no new RectF is made per
	 * drag event.
	 */
	private RectF mTmpRectF = new RectF();
	/**
	 * Shared path rebuilt by every getOutline call; callers receive this same instance, not a
	 * copy.
	 */
	private Path mOutlinePath = new Path();
	private LoadBitmapTask mLoadBitmapTask;


	public MultipleShape(ShapeUI ui) {
		super(ui);
	}

	@Override
	public HashSet<SelectionItem> getSelectionItems() {
		// The bound comes straight from the selection and init gets a null matrix, so handles
		// follow the axis-aligned group box.
		RectF area = getSelectedBound();
		DefaultActionPainter painter = new DefaultActionPainter();

		painter.init(area, null);
		painter.setViewTransform(mViewTransform);
		painter.setColor(lineColor);
		painter.setWidth(strokeWidth * painterDensity);

		HashSet<SelectionItem> items = new HashSet<SelectionItem>();

		HashMap<Integer, Drawable> map = mItemDrawableController.getSelectionItemDrawables();

		DrawableSelectionItem NorthWest = createDrawableSelectionItem(7, painter, map, true);
		DrawableSelectionItem SouthEast = createDrawableSelectionItem(5, painter, map, true);
		DrawableSelectionItem SouthWest = createDrawableSelectionItem(6, painter, map, true);
		DrawableSelectionItem NorthEast = createDrawableSelectionItem(4, painter, map, true);
		items.add(NorthWest);
		items.add(SouthEast);
		items.add(SouthWest);
		items.add(NorthEast);
		BoundSelectionItem Around = new BoundSelectionItem(painter);
		items.add(Around);
		return items;
	}

	@Override
	public void initActionPainter() {
		mActionsPainter.init(selectRectF, null);
		if(mActionsPainter instanceof ShapeActionPainter){
			// The node count picks the preview mode: bitmap drawn inside the viewport, or the live
			// outline path.
			if (mNodes.length >= mShowBitNum) {
				setShapeViewPort();
				((ShapeActionPainter)mActionsPainter).setShowType(true);
			}else{
				Path shape = getOutline();
				((ShapeActionPainter)mActionsPainter).setShowType(false);
				((ShapeActionPainter)mActionsPainter).setShape(shape);
			}
		}
	}

	@Override
	protected Matrix measureActionMatrix(SelectionItem item, PointF startPoint,
			PointF endPoint) {

		Matrix actionMatrix = null;
		RectF currentRectF = null;

		// RIGHT_TOP and BOUND translate, RIGHT_BOTTOM resizes, LEFT_BOTTOM rotates, and LEFT_TOP
		// gives an identity matrix; any other position leaves the result null.
		switch (item.mPosition) {
		case SelectionItem.RIGHT_TOP:
		case SelectionItem.BOUND:
			actionMatrix =  new Matrix();
			// Example: a drag from (10,10) to (25,4) gives a translation of (15,-6).
			actionMatrix.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
			break;
		case SelectionItem.RIGHT_BOTTOM:
			currentRectF = getSelectedBound();
			actionMatrix = getResizeTransform(currentRectF, item, startPoint, endPoint);
			break;
		case SelectionItem.LEFT_BOTTOM:
			currentRectF = getSelectedBound();
			actionMatrix = getRotationTransform(currentRectF, startPoint, endPoint);
			break;
		case SelectionItem.LEFT_TOP:
			actionMatrix = new Matrix();
			actionMatrix.setScale(1.0f,1.0f);
		}

		return actionMatrix;
	}

	/**
	 * Moves only the right and bottom edges by the drag delta and keeps the top-left corner fixed.
	 * Each size is held at a minimum of 5 so the box cannot collapse or flip. Example: bound
	 * (0,0,100,50) dragged by -120 in x gives right -20, which is clamped to 5; setRectToRect with
	 * FILL then scales x by 0.05 about the left edge.
	 */
	private Matrix getResizeTransform(RectF bound, SelectionItem item, PointF startPoint, PointF endPoint) {
		RectF newRect = mTmpRectF;
		newRect.set(bound);
		newRect.right += (endPoint.x - startPoint.x);
		newRect.bottom +=(endPoint.y - startPoint.y);

		if (newRect.right <= newRect.left) {
			newRect.right = newRect.left + 5;
		}
		if (newRect.bottom <= newRect.top) {
			newRect.bottom = newRect.top + 5;
		}
		Matrix ret = new Matrix();
		ret.setRectToRect(bound, newRect, Matrix.ScaleToFit.FILL);
		return ret;
	}
	
	private Path getOutline(){
		// rewind empties the path but keeps its storage for reuse.
		mOutlinePath.rewind();
		InkView inkView = mUI.getInkView();
		// With no ink view the result is an empty path.
		if(inkView == null) return mOutlinePath;
		
		InkRenderer ir = inkView.getInkEditor().getInkRenderer();
		for(GraphicsNode node : mNodes){
			Path outline = ir.getOutline(node);
			// Nodes for which the renderer has no outline are skipped.
			if(outline != null){
				mOutlinePath.addPath(outline);
			}
		}
		
		return mOutlinePath;
	}
	
	@Override
	public void setViewPort(Rect rect) {
		mViewPort.set(rect);
	}

	public void setShapeViewPort(){
		if (mNodes.length >= mShowBitNum) {
			((ShapeActionPainter)mActionsPainter).setShowView(mViewPort);
		}
	}

	@Override
	public void clearShapeBitmap() {
		// Any pending bitmap preparation is cancelled before the painter's shape bitmap is
		// recycled.
		if (null != mLoadBitmapTask) {
			mLoadBitmapTask.cancel(true);
		}
		if (null != mActionsPainter) {
			((ShapeActionPainter)mActionsPainter).setShapeRecycle();
		}
	}

	@Override
	public void resetShapeBitmap() {
		if (mNodes == null) {
			return;
		}
		// Below the threshold the outline preview is used instead, so no bitmap is rebuilt.
		if (mNodes.length >= mShowBitNum) {	
			setShapeViewPort();
			if (null != mActionsPainter) {
				((ShapeActionPainter)mActionsPainter).setShowType(true);
			}
			setShapeBitmap();
		}
	}

	public void setShapeBitmap(){
		if (mNodes.length >= mShowBitNum) {
			// Cancels any earlier task first, so only the newest request goes on to finish.
			if (null != mLoadBitmapTask) {
				mLoadBitmapTask.cancel(true);
				mLoadBitmapTask = null;
			}
			mLoadBitmapTask = new LoadBitmapTask();
			mLoadBitmapTask.execute();
		}
	}

	public class LoadBitmapTask extends AsyncTask<Void, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Runs off the main thread: the outline is built here and passed to the painter to
			// render its bitmap.
			Path shape = getOutline();
			((ShapeActionPainter)mActionsPainter).prepareShapeBitmap(shape);
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread after doInBackground returns; doInBackground always returns
			// true, so result is not checked.
			super.onPostExecute(result);
			((ShapeActionPainter)mActionsPainter).setShapeBitmap(null, true);
		}

	}
}
