/*
 * Base Drawable that tracks the four corners of a rectangle after mapping them through an origin
 * matrix, an action matrix and a view matrix, and optionally pushes each corner outward by an
 * inset. Every call to init, setViewTransform or setActionTransform reruns update. update
 * recomputes the corners, lets the subclass rebuild its shape in updateDrawable, then sets the
 * hit-test region and the drawable bounds from the corners' axis-aligned box. The corner getters
 * and contains read the state left by the last update.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.elnovex.eink.util.Helper;

public abstract class ActionPainter extends Drawable {

	/**
	 * Returned by getMinSize, which subclasses can override.
	 */
	public final static int MIN_SIZE = 16;
	public final static int DEFAULT_INSET = 8;
	protected PointF mLeftTop = new PointF();
	protected PointF mRightTop = new PointF();
	protected PointF mLeftBottom = new PointF();
	protected PointF mRightBottom = new PointF();

	/**
	 * Hit-test area read by contains; by default it is the rounded bounding rectangle, and
	 * subclasses may narrow it in updateRegion.
	 */
	protected Region mRegion = new Region();
	protected Matrix mOriginMarix = new Matrix();
	protected RectF mOriginRectF = new RectF();
	protected Matrix mViewMatrix = new Matrix();
	protected Matrix mActionMatrix = new Matrix();
	/**
	 * Zero until init runs; update moves the corners outward only when this is above 1.
	 */
	protected int mInset = 0;
	/**
	 * The drawable bounds are set this many pixels wider on each side than the rectangle given to
	 * updateRegion.
	 */
	private final static int DIRTY_INSET = 2;

	protected abstract void updateDrawable(Matrix totalMatrx);

	protected void updateRegion(Rect rect) {
		mRegion.set(rect);
	}

	protected int getMinSize() {
		return MIN_SIZE;
	}

	public ActionPainter() {
	}

	public void init(RectF orginRect, Matrix orginMatrix) {
		init(orginRect, orginMatrix, DEFAULT_INSET);
	}

	/**
	 * A null originMatrix keeps the current origin matrix, which is identity on a fresh instance.
	 */
	public void init(RectF originRect, Matrix originMatrix, int inset) {
		mOriginRectF.set(originRect);
		if (originMatrix != null) {
			mOriginMarix.set(originMatrix);
		}

		mInset = inset;
		update(false);
	}

	public void setViewTransform(Matrix viewTransform) {
		if (viewTransform == null) {
			mViewMatrix.reset();
		} else {
			mViewMatrix.set(viewTransform);
		}

		update(false);
	}

	public void setActionTransform(Matrix actionTransform) {
		setActionTransform(actionTransform, false);
	}

	/**
	 * others picks the composition order in update: true applies the action matrix before the
	 * origin matrix, in the rectangle's own coordinates; false applies it after the origin matrix
	 * and before the view matrix.
	 */
	public void setActionTransform(Matrix actionTransform, boolean others) {
		if (actionTransform == null) {
			mActionMatrix.reset();
		} else {
			mActionMatrix.set(actionTransform);
		}

		update(others);
	}

	/**
	 * preConcat makes the action matrix act on points first, while postConcat makes it act after
	 * the origin matrix. The view matrix is always applied last.
	 */
	protected void update(boolean others) {
		// compute location
		Matrix m = new Matrix();
		// compute bounds
		RectF bound = new RectF();
		bound.set(mOriginRectF);
		m.set(mOriginMarix);
		if (others) {
			m.preConcat(mActionMatrix);
		} else {
			m.postConcat(mActionMatrix);
		}
		m.postConcat(mViewMatrix);

		// The corners start from the untransformed origin rectangle and are mapped in place by the
		// combined matrix.
		mLeftTop.x = bound.left;
		mLeftTop.y = bound.top;
		mLeftBottom.x = bound.left;
		mLeftBottom.y = bound.bottom;
		mRightTop.x = bound.right;
		mRightTop.y = bound.top;
		mRightBottom.x = bound.right;
		mRightBottom.y = bound.bottom;

		Helper.transform(m, mLeftTop, mLeftTop);
		Helper.transform(m, mLeftBottom, mLeftBottom);
		Helper.transform(m, mRightTop, mRightTop);
		Helper.transform(m, mRightBottom, mRightBottom);

		// Subclasses receive the combined matrix; the inset below moves only the corner points,
		// not this matrix.
		Matrix totalMatrix = new Matrix();
		totalMatrix.set(m);
		// Each inset corner is the old corner plus inset along each of its two edges, pointing
		// away from the shape. For example, with corners (0,0), (10,0), (0,10), (10,10) and inset
		// 8, the left-top corner becomes (-8,-8).
		if (mInset > 1) {
			PointF p1 = computeInsetLeftTop(mInset);
			PointF p2 = computeInsetLeftBottom(mInset);
			PointF p3 = computeInsetRightTop(mInset);
			PointF p4 = computeInsetRightBottom(mInset);

			mLeftTop.set(p1);
			mLeftBottom.set(p2);
			mRightTop.set(p3);
			mRightBottom.set(p4);
		}

		// Overwrites bound with the axis-aligned box of the possibly inset corners.
		mapRectF(bound);
		Rect rect = new Rect();
		bound.roundOut(rect);
		// updateDrawable runs before updateRegion because a subclass region can be built from the
		// shape made there.
		updateDrawable(totalMatrix);
		updateRegion(rect);
		rect.inset(-1 * DIRTY_INSET, -1 * DIRTY_INSET);
		// Invalidating before and after setBounds lets the callback see both the old and the new
		// bounds.
		invalidateSelf();
		setBounds(rect);
		invalidateSelf();

	}

	/**
	 * Tracing the 0..10 square with inset 8: p1 = (-8,0) along the top edge and p2 = (0,-8) along
	 * the left edge. Their midpoint is (-4,-4), at distance 5.657 from the corner. Extending from
	 * the corner through that midpoint by the same distance gives (-8,-8).
	 */
	private PointF computeInsetLeftTop(float inset2) {
		PointF p1 = new PointF();
		PointF p2 = new PointF();
		coumputeLineExtendPoint(mRightTop, mLeftTop, inset2, p1);
		coumputeLineExtendPoint(mLeftBottom, mLeftTop, inset2, p2);
		PointF point = new PointF();
		point.x = (p1.x + p2.x) / 2;
		point.y = (p1.y + p2.y) / 2;
		float distance = getDistance(mLeftTop, point);
		coumputeLineExtendPoint(mLeftTop, point, distance, point);
		return point;
	}

	private PointF computeInsetRightTop(float inset2) {
		PointF p1 = new PointF();
		PointF p2 = new PointF();
		coumputeLineExtendPoint(mLeftTop, mRightTop, inset2, p1);
		coumputeLineExtendPoint(mRightBottom, mRightTop, inset2, p2);
		PointF point = new PointF();
		point.x = (p1.x + p2.x) / 2;
		point.y = (p1.y + p2.y) / 2;
		float distance = getDistance(mRightTop, point);
		coumputeLineExtendPoint(mRightTop, point, distance, point);
		return point;
	}

	private PointF computeInsetLeftBottom(float inset2) {
		PointF p1 = new PointF();
		PointF p2 = new PointF();
		coumputeLineExtendPoint(mLeftTop, mLeftBottom, inset2, p1);
		coumputeLineExtendPoint(mRightBottom, mLeftBottom, inset2, p2);
		PointF point = new PointF();
		point.x = (p1.x + p2.x) / 2;
		point.y = (p1.y + p2.y) / 2;
		float distance = getDistance(mLeftBottom, point);
		coumputeLineExtendPoint(mLeftBottom, point, distance, point);
		return point;
	}

	private PointF computeInsetRightBottom(float inset2) {
		PointF p1 = new PointF();
		PointF p2 = new PointF();
		coumputeLineExtendPoint(mRightTop, mRightBottom, inset2, p1);
		coumputeLineExtendPoint(mLeftBottom, mRightBottom, inset2, p2);
		PointF point = new PointF();
		point.x = (p1.x + p2.x) / 2;
		point.y = (p1.y + p2.y) / 2;
		float distance = getDistance(mRightBottom, point);
		coumputeLineExtendPoint(mRightBottom, point, distance, point);
		return point;
	}

	public void getLeftTopPoint(PointF p) {
		p.set(mLeftTop);
	}

	public void getRightBottomPoint(PointF p) {
		p.set(mRightBottom);
	}

	public void getRightTopPoint(PointF p) {
		p.set(mRightTop);
	}

	public void getLeftBottomPoint(PointF p) {
		p.set(mLeftBottom);
	}

	public boolean contains(int x, int y) {
		if (mRegion == null)
			return false;

		return mRegion.contains(x, y);
	}

	private void mapRectF(RectF rectF) {
		// The four corner extremes give the box that encloses a rotated or skewed quadrilateral.
		rectF.left = min(mLeftTop.x, mLeftBottom.x, mRightTop.x, mRightBottom.x);
		rectF.top = min(mLeftTop.y, mLeftBottom.y, mRightTop.y, mRightBottom.y);
		rectF.right = max(mLeftTop.x, mLeftBottom.x, mRightTop.x,
				mRightBottom.x);
		rectF.bottom = max(mLeftTop.y, mLeftBottom.y, mRightTop.y,
				mRightBottom.y);
	}

	private static float min(float a, float b, float c, float d) {
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	private static float max(float a, float b, float c, float d) {
		return Math.max(Math.max(a, b), Math.max(c, d));
	}

	private static float getDistance(PointF p1, PointF p2) {
		float xx = (p1.x - p2.x) * (p1.x - p2.x);
		float yy = (p1.y - p2.y) * (p1.y - p2.y);
		return FloatMath.sqrt(xx + yy);
	}

	/**
	 * Returns the point extend beyond p2 on the line from p1 through p2. With p1 and p2 sharing x
	 * the division gives infinity, atan gives pi/2, and the move is straight along y; with p1
	 * equal to p2 there is no direction and p2 is returned unmoved.
	 */
	private static PointF coumputeLineExtendPoint(PointF p1, PointF p2,
			float extend, PointF target) {
		if (p1.x == p2.x && p1.y == p2.y) {
			target.set(p2);
			return target;
		}

		// atan only returns angles in (-pi/2, pi/2), so the result gives only the magnitudes; the
		// comparisons below restore the signs from the direction of p1 to p2.
		double d = Math.atan((p2.y - p1.y) / (p2.x - p1.x));
		float dx = Math.abs((float) (extend * Math.cos(d)));
		float dy = Math.abs((float) (extend * Math.sin(d)));
		if (p2.x < p1.x) {
			dx = -dx;
		}
		if (p2.y < p1.y) {
			dy = -dy;
		}
		target.x = p2.x + dx;
		target.y = p2.y + dy;
		return target;
	}
}
