/*
 * A selection handle for one graphics node, centred on the point it is given. For the AROUND
 * position, the handle can fall back to the shared DefaultActionPainter outline, which also does
 * the hit testing. For any other position, the handle uses the style's image and tests hits
 * against the image's bounds with a small margin.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.HashMap;

public class DynamicSVGSelectionItem extends SelectionItem {

	private GraphicsNode mNode = null;
	private Rect mBounds = new Rect();
	private int mOrginLeft;
	private int mOrginTop;

	private DefaultActionPainter aroundPainter = null;
	private SelectionResource mResource = null;

	/**
	 * The node is taken from the painter, so the handle and the outline always refer to the same
	 * node.
	 */
	public DynamicSVGSelectionItem(InkCanvas canvas, int id, int style,
			DefaultActionPainter aroundPainter) {
		super(canvas, id, style);
		mResource = canvas.getSelection().getSelectionResource();
		this.aroundPainter = aroundPainter;
		mNode = aroundPainter.mNode;

		Drawable drawable = getDrawable();
		// position 9 is the outline around the selection
		if (id != 9) {
			mBounds.set(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

		}
	}

	public void init(PointF point) {
		setPoint(point.x, point.y);
	}

	@Override
	public void setPoint(float x, float y) {
		// Centres the image on the rounded point. For example, a 20x20 image at (100.4, 50.6)
		// stores origin (100,51) and bounds (90,41)-(110,61).
		mOrginLeft = Math.round(x);
		mOrginTop = Math.round(y);

		if (mPosition != AROUND) {
			int width = mBounds.width();
			int height = mBounds.height();
			mBounds.offsetTo(mOrginLeft - width / 2, mOrginTop - height / 2);
			Drawable drawable = getDrawable();
			drawable.invalidateSelf();
			drawable.setBounds(mBounds);
			drawable.invalidateSelf();
		}
	}

	@Override
	public void getPoint(Point point) {
		point.x = mOrginLeft;
		point.y = mOrginTop;
	}

	@Override
	public Drawable getDrawable() {
		// If the style has no image for AROUND, the outline painter is used instead; other
		// positions return whatever the map holds.
		HashMap<Integer, Drawable> shapes = mResource.getOriginalShapes(mCanvas
				.getContext());
		int key = mResource.getIndex(mStyle, mPosition);

		Drawable drawable = shapes.get(key);
		if (drawable == null && mPosition == AROUND) {
			drawable = aroundPainter;
		}

		return drawable;
	}

	@Override
	public boolean intersectsItem(float x, float y) {
		// Non-AROUND handles accept touches up to 3 pixels outside the image. RectF.contains
		// excludes the right and bottom edges.
		if (mPosition != AROUND) {
			RectF rectF = new RectF(mBounds);
			rectF.inset(-3, -3);
			return rectF.contains((int) x, (int) y);
		} else {
			return aroundPainter.contains((int) x, (int) y);
		}
	}

	@Override
	public GraphicsNode getGraphicsNode() {
		return mNode;
	}
}
