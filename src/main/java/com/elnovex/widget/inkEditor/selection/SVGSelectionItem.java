/*
 * A fixed-size handle image anchored to a corner or edge midpoint of a selection rectangle, chosen
 * by position. The image is moved by a position-specific offset so that it sits outside the
 * rectangle at that anchor. For the AROUND position, a lazily created ghost-shape painter is
 * stretched over the whole rectangle instead. getPoint undoes the offset, so callers get back the
 * anchor point, not the image corner.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;

import java.util.HashMap;
import java.util.HashSet;

public final class SVGSelectionItem extends SelectionItem {
	/**
	 * Filled by init, which replaces any earlier contents.
	 */
	private HashSet<GraphicsNode> mSelectedNodes = new HashSet<GraphicsNode>();

	private Rect mBounds = new Rect();
	private SelectionResource mResource;
	private ShapeCanvasPainter mAroundPainter = null;

	private int mOffsetX;
	private int mOffsetY;

	public SVGSelectionItem(InkCanvas canvas, int position, int styleId) {
		super(canvas, position, styleId);
		mResource = canvas.getSelection().getSelectionResource();

		// getDrawable is called before mBounds is sized, so for AROUND the ghost painter is
		// already created here. computeOffset needs the image size set on the line below.
		Drawable drawable = getDrawable();
		mBounds.set(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		computeOffset();

	}

	public void init(HashSet<GraphicsNode> nodes, float x, float y) {
		mSelectedNodes.clear();
		mSelectedNodes.addAll(nodes);

		setPoint(x, y);
	}

	/**
	 * Maps the position to its anchor on the rectangle; any value not listed falls to the top-left
	 * corner.
	 */
	private void setPoint(Rect elementRect) {
		int x;
		int y;

		switch (mPosition) {
		case 3: {
			// left middle
			x = elementRect.left;
			y = (elementRect.bottom + elementRect.top) / 2;

		}
			break;
		case 2: {
			// bottom middle
			x = (elementRect.left + elementRect.right) / 2;
			y = elementRect.bottom;
		}
			break;
		case 5: {
			// bottom right
			x = elementRect.right;
			y = elementRect.bottom;

		}
			break;
		case 6: {
			// bottom left
			x = elementRect.left;
			y = elementRect.bottom;

		}
			break;
		case 1: {
			// right middle
			x = elementRect.right;
			y = (elementRect.bottom + elementRect.top) / 2;

		}
			break;
		case 4: {
			// top right
			x = elementRect.right;
			y = elementRect.top;

		}
			break;
		case 0: {
			// top middle
			x = (elementRect.left + elementRect.right) / 2;
			y = elementRect.top;
		}
			break;
		default: {
			// top left
			x = elementRect.left;
			y = elementRect.top;
		}
		}

		setPoint(x, y);
	}

	@Override
	public void setPoint(float xF, float yF) {

		// Shifts the image from the anchor by the offset. For example, a 16x16 image at position 7
		// anchored at (100,50) gets bounds (84,34)-(100,50), so its bottom-right corner touches
		// the anchor.
		mBounds.offsetTo(Math.round(xF) + mOffsetX, Math.round(yF) + mOffsetY);
		Drawable drawable = getDrawable();
		drawable.invalidateSelf();
		drawable.setBounds(mBounds);
		drawable.invalidateSelf();

	}

	public void setBounds(RectF rectF) {
		// position 9 is the outline around the selection
		if (mPosition == AROUND) {
			rectF.roundOut(mBounds);
			// For AROUND, a negative offset makes inset grow the box. An offset of -8 enlarges it
			// by 16 on each side, and the ghost shape bounds below are grown by the same amount.
			mBounds.inset(2 * mOffsetX, 2 * mOffsetY);
			ShapeCanvasPainter sp = (ShapeCanvasPainter) getDrawable();
			sp.setShapeBounds(rectF.left + mOffsetX * 2, rectF.top + mOffsetY
					* 2, rectF.right - mOffsetX * 2, rectF.bottom - mOffsetY
					* 2);
		} else {
			Rect rect = new Rect();
			// Other positions round to the nearest pixel before picking their anchor, while AROUND
			// rounds outward.
			rectF.round(rect);
			setPoint(rect);
		}
	}

	@Override
	public void getPoint(Point point) {

		// Subtracting the offset recovers the anchor; in the 16x16 example, bounds left 84 minus
		// -16 gives back 100.
		point.x = mBounds.left - mOffsetX;
		point.y = mBounds.top - mOffsetY;
	}

	@Override
	public Drawable getDrawable() {
		HashMap<Integer, Drawable> shapes = mResource.getOriginalShapes(mCanvas
				.getContext());
		int key = mResource.getIndex(mStyle, mPosition);

		Drawable drawable = shapes.get(key);
		// For AROUND the style map is ignored. One 16x16 ghost painter is created on first use and
		// reused from then on.
		if (mPosition == AROUND) {
			if (mAroundPainter == null) {
				mAroundPainter = new ShapeCanvasPainter();
				mAroundPainter.setShape(Selection.ZONE_GHOST_SHAPE, 0, 0, 10,
						10);
				mAroundPainter
						.setIntrinsicWidth(16);
				mAroundPainter
						.setIntrinsicHeight(16);
			}
			drawable = mAroundPainter;
		}

		return drawable;
	}

	private void computeOffset() {

		// Each offset places the image on the outer side of its anchor, for example above and to
		// the left of the top-left corner for 7. Position 9 is centred on the anchor.
		int width = mBounds.width();
		int height = mBounds.height();

		switch (mPosition) {
		case 7:
			mOffsetX = -width;
			mOffsetY = -height;
			break;
		case 0:
			mOffsetX = -width / 2;
			mOffsetY = -height;
			break;
		case 4:
			mOffsetX = 0;
			mOffsetY = -height;
			break;
		case 3:
			mOffsetX = -width;
			mOffsetY = -height / 2;
			break;
		case 1:
			mOffsetX = 0;
			mOffsetY = -height / 2;
			break;
		case 6:
			mOffsetX = -width;
			mOffsetY = 0;
			break;
		case 2:
			mOffsetX = -width / 2;
			mOffsetY = 0;
			break;
		case 5:
			mOffsetX = 0;
			mOffsetY = 0;
			break;
		case 9:
			mOffsetX = -width / 2;
			mOffsetY = -height / 2;
			break;
		default: {
			mOffsetX = 0;
			mOffsetY = 0;
		}
		}
	}

	@Override
	public boolean intersectsItem(float x, float y) {
		// No touch margin here, and the right and bottom edges are excluded by Rect.contains.
		return mBounds.contains((int) x, (int) y);
	}

}
