/*
 * Draws a bitmap as a node whose local space is the bitmap's own pixel rectangle anchored at the
 * origin. Values derived from the bitmap's size, namely the primitive bounds and a rectangular
 * outline, are cached under two low dirty bits. Those bits are set together with the base geometry
 * bits whenever the geometry is invalidated, as setBitmap does. The image is placed only through
 * the base transform, which setPosition derives from a target rectangle, and hit testing uses the
 * pixel region built from the transformed outline.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.eink.util.Helper;

public class ImageNode extends GraphicsNode {

	private static final int DIRTY_PRIMITIVE_BOUNDS = 0x02;

	private static final int DIRTY_OUTLINE = 0x04;

	private static final int DIRTY_MASK = DIRTY_PRIMITIVE_BOUNDS | DIRTY_OUTLINE;

	private Bitmap mBitmap;

	private RectF mPrimitiveBounds;

	/**
	 * Shared by every image node that has not set an xfermode; bitmap filtering smooths the bitmap
	 * when it is drawn scaled.
	 */
	private static final Paint paint;

	static {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	private Path mOutline;

	private Paint privatePaint;

	@Override
	public int getNodeType() {
		return TYPE_IMAGE;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidateGeometryCache();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Replaces any existing transform with one that stretches the bitmap rect onto rect: a 100x50
	 * bitmap placed at (0,0,200,100) gets scale (2,2). Nothing happens without a bitmap, or when
	 * Helper.equals accepts the two rects as equal within 1.0.
	 */
	public void setPosition(RectF rect) {
		RectF viewPort = getPrimitiveBounds();
		if (viewPort == null || Helper.equals(rect, viewPort, 1.0f)) {
			return;
		}
		Matrix tMatrix = new Matrix();
		tMatrix.setRectToRect(viewPort, rect, Matrix.ScaleToFit.FILL);
		setTransform(tMatrix);
	}

	@Override
	protected void primitivePaint(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		// Draws at the origin; the transform applied in paint places the bitmap.
		canvas.drawBitmap(mBitmap, 0, 0, privatePaint == null ? paint : privatePaint);
	}

	@Override
	public void setXfermode(Xfermode xfermode) {
		// A per-node Paint is created on first use so the xfermode never reaches the shared static
		// paint.
		if (privatePaint == null)
			privatePaint = new Paint();
		privatePaint.setXfermode(xfermode);
		super.setXfermode(xfermode);
	}

	@Override
	protected void invalidateGeometryCache() {
		super.invalidateGeometryCache();
		// Adds this class's bits so the bitmap size and outline are re-read after the bitmap
		// changes.
		mDirtyFlags |= DIRTY_MASK;
	}

	@Override
	public RectF getPrimitiveBounds() {
		if (mBitmap == null) {
			return null;
		}
		if ((mDirtyFlags & DIRTY_PRIMITIVE_BOUNDS) != 0) {
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			if (mPrimitiveBounds == null) {
				mPrimitiveBounds = new RectF(0, 0, width, height);
			} else {
				mPrimitiveBounds.set(0, 0, width, height);
			}
			mDirtyFlags &= ~DIRTY_PRIMITIVE_BOUNDS;
		}
		return mPrimitiveBounds;
	}

	@Override
	public RectF getGeometryBounds() {
		return getPrimitiveBounds();
	}

	@Override
	public Path getOutline() {
		if (mBitmap == null) {
			return null;
		}
		if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			if (mOutline == null) {
				mOutline = new Path();
			} else {
				mOutline.rewind();
			}
			mOutline.addRect(0, 0, width, height, Path.Direction.CW);
			mDirtyFlags &= ~DIRTY_OUTLINE;
		}
		return mOutline;
	}

	@Override
	public boolean contains(PointF p) {
		Region r = super.getRegion();
		// Tests the integer region built from the global outline instead of the bounding box;
		// coordinates are truncated to int before the test.
		if (r == null || !r.contains((int)p.x, (int)p.y)) {
			return false;
		}
		return true;
	}

}
