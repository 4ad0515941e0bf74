/*
 * Wraps a selection of exactly one ink node, using that node's own renderer for its bounds,
 * resizing and rotation. Its handles and action painter are set up from the node's untransformed
 * bounds together with its global transform, so they follow the node even when it is rotated. The
 * view transform is copied from the renderer into mViewTransform, and later steps read that copy
 * to map handle points and to work out the paint density. A selected audio node gets no handles.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.SnapshotActionPainter;

import java.util.HashMap;
import java.util.HashSet;

public class SingleShape extends AbstractShape {
	/**
	 * Reassigned on every getGraphicsNodeRenderer call, so it always holds the renderer for the
	 * current first node.
	 */
	private GraphicsNodeRenderer mRenderer;

	public SingleShape(ShapeUI ui) {
		super(ui);
	}

	public HashSet<SelectionItem> getSelectionItems() {
		RectF area = new RectF();
		// Copies the bounds into a new rectangle, so the painter gets its own instance.
		area.set(getPrimitiveBounds());
		Matrix originMatrix = getGlobalTransform();
		// mViewTransform must be filled here before the painter and setPosition read it.
		mUI.getInkView().getInkEditor().getInkRenderer().getViewTransform(mViewTransform);
		DefaultActionPainter painter = new DefaultActionPainter();
		painter.init(area, originMatrix);
		painter.setViewTransform(mViewTransform);
		painter.setColor(lineColor);
		painter.setWidth(strokeWidth * painterDensity);

		HashSet<SelectionItem> items = new HashSet<SelectionItem>();

		HashMap<Integer, Drawable> map = mItemDrawableController.getSelectionItemDrawables();

		DrawableSelectionItem NorthWest = createDrawableSelectionItem(7, painter, map, true);
		DrawableSelectionItem SouthEast = createDrawableSelectionItem(5, painter, map, true);
		DrawableSelectionItem SouthWest = createDrawableSelectionItem(6, painter, map, true);
		DrawableSelectionItem NorthEast = createDrawableSelectionItem(4, painter, map, true);
		// For an audio node no handle is added and an empty set is returned.
		if(!isHideSouthWest()){
			items.add(NorthWest);
			items.add(SouthEast);
			items.add(SouthWest);
			items.add(NorthEast);
			BoundSelectionItem Around = new BoundSelectionItem(painter);
			items.add(Around);
		}
		return items;
	}
	
	protected void setPosition(SelectionItem item, PointF point) {
		// Maps the point in place from node space to view space, then truncates the result to
		// whole pixels.
		Helper.mapPoint(point.x, point.y, mViewTransform, point);
		item.setPoint((int)point.x, (int)point.y);
	}

	protected void initActionPainter() {
		Matrix mtx = getGlobalTransform();
		mActionsPainter.init(getPrimitiveBounds(), mtx);
		if (mActionsPainter instanceof SnapshotActionPainter) {
			if (mViewTransform != null) {
				float[] paras = new float[9];
				mViewTransform.getValues(paras);
				// Divides window density by the first matrix value (MSCALE_X). Example: density 2
				// at a zoom scale of 4 gives 0.5, so strokes keep the same on-screen width.
				float paintDensity = mUI.getInkView().getWindowdensity() / paras[0];
				((SnapshotActionPainter) mActionsPainter).setPaintDensity(paintDensity);
				if (mViewPort != null) {
					((SnapshotActionPainter) mActionsPainter).setSingleViewport(mViewPort);
				}
			}
			((SnapshotActionPainter) mActionsPainter).setElements(mNodes);
		}
	}

	@Override
	protected Matrix measureActionMatrix(SelectionItem item, PointF startPoint,
			PointF endPoint) {
		Matrix actionMatrix = null;

		// There is no LEFT_TOP case here, so that position and any unlisted one return null.
		switch (item.mPosition) {
		case SelectionItem.RIGHT_TOP:
		case SelectionItem.BOUND:
			actionMatrix = new Matrix();
			actionMatrix.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
			break;
		case SelectionItem.RIGHT_BOTTOM:
			actionMatrix = getResizeTransform(getGraphicsNodeRenderer(), item, startPoint,endPoint);
			break;
		case SelectionItem.LEFT_BOTTOM:
			actionMatrix = getRotationTransform(getGraphicsNodeRenderer(),startPoint, endPoint);
			break;
		}

		return actionMatrix;
	}
	
	GraphicsNodeRenderer getGraphicsNodeRenderer() {
		// Reads only the first node, so mNodes must not be empty.
		mRenderer = mUI.getInkView().getInkEditor().getInkRenderer().getGraphicsNodeRenderer(mNodes[0]);
		return mRenderer;
	}
	
	RectF getPrimitiveBounds() {
		return getGraphicsNodeRenderer().measure(true, true);
	}
	
	Matrix getGlobalTransform() {
		return mUI.getInkView().getInkEditor().getInkRenderer().getSelection().getNodeGlobalTransform(mNodes[0], false);
	}
	
	boolean isHideSouthWest() {
		return mUI.getInkView().isSelectedAudioNode(mNodes);
	}
	
	@Override
	public void setViewPort(Rect rect) {
		mViewPort.set(rect);
	}

}
