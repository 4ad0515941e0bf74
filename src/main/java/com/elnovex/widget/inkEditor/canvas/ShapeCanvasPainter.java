/*
 * A Drawable that strokes a Path outline. It keeps the original path and its bounds, and rebuilds
 * mPath by applying an offset or a scale, then the origin matrix and, in setPosition and
 * setTransform, the view matrix. Each move or resize invalidates the old area, sets bounds padded
 * by stroke width plus one, and invalidates again, so both areas repaint. setPosition and
 * setShapeBounds ignore changes below MIN_MOVE_DISTANCE on both axes. Without a shape, draw
 * strokes the bounds rectangle instead.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.elnovex.eink.util.Helper;

public class ShapeCanvasPainter extends Drawable {

	private Path mOrigShape;//Unchanged Original Package-shape
	private float mOrigLeft;//Original Package-shape information
	private float mOrigTop;
	private float mOrigWidth;
	private float mOrigHeight;
	/**
	 * Offset of the current shape from its original top-left, not an absolute position;
	 * getShapeBounds adds mOrigLeft and mOrigTop back.
	 */
	private float mLeft;
	private float mTop;
	/**
	 * Current size in shape units; it starts equal to the original size.
	 */
	private float mWidth;
	private float mHeight;
	private Paint mPaint;
	/**
	 * View matrix that setPosition and setTransform append after mOrginMatrix.
	 */
	private Matrix mViewMatrix = new Matrix();
	/**
	 * Matrix given to setShape(Path, Matrix); the bounds-based setShape overload resets it to
	 * identity.
	 */
	private Matrix mOrginMatrix = new Matrix();
	/**
	 * Transformed copy that draw strokes; mOrigShape is only read, as each transform writes into
	 * this path.
	 */
	private Path mPath = new Path();
	private int mColor = 0xFF888888;
	private float mStrokeWidth = 2;
	private RectF mTmpRectF = new RectF();
	private Rect mTmpRect = new Rect();
	private Matrix mTmpMatrix = new Matrix();
	private float[] mTmpPoint = new float[2];

	/**
	 * Moves and resizes smaller than one unit on both axes are skipped, which avoids needless
	 * repaints.
	 */
	static final float MIN_MOVE_DISTANCE = 1f;

	private PointF southWestPoint = new PointF();

	private int mIntrinsicWidth, mIntrinsicHeight;

	public ShapeCanvasPainter() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Join.ROUND);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	//simple copy reference
	public void setShape(Path shape, float left, float top, float width,
			float height) {
		mOrigShape = shape;
		mOrigLeft = left;
		mOrigTop = top;
		mOrigWidth = width;
		mWidth = width;
		mOrigHeight = height;
		mHeight = height;
		mPath.set(mOrigShape);
		mOrginMatrix.reset();

	}

	public void setShape(Path shape, RectF shapeBounds) {
		setShape(shape, shapeBounds.left, shapeBounds.top, shapeBounds.width(),
				shapeBounds.height());
	}

	/**
	 * @param shape
	 *            可以为null
	 */
	public void setShape(Path shape) {
		// A null shape only clears mOrigShape and keeps the old bounds; draw then strokes the
		// rectangle from getBounds.
		if (shape != null) {
			shape.computeBounds(mTmpRectF, true);
			setShape(shape, mTmpRectF);
		} else {
			mOrigShape = null;
		}
	}

	/**
	 * Here mPath gets the matrix at once. setPosition to the shape's own top-left means a zero
	 * offset, which is only applied if the stored offset differed from it by at least
	 * MIN_MOVE_DISTANCE.
	 */
	public void setShape(Path shape, Matrix matrix) {
		mOrigShape = shape;
		shape.computeBounds(mTmpRectF, true);
		mOrigLeft = mTmpRectF.left;
		mOrigTop = mTmpRectF.top;
		mWidth = mOrigWidth = mTmpRectF.width();
		mHeight = mOrigHeight = mTmpRectF.height();
		mOrginMatrix.set(matrix);

		mOrigShape.transform(mOrginMatrix, mPath);
		setPosition(mOrigLeft, mOrigTop);

	}

	/**
	 * @param matrix
	 *            只能缩放，旋转以及平移view
	 */
	public void setViewTransform(Matrix matrix) {
		if (matrix != null) {
			mViewMatrix.set(matrix);
		}
		// Sets the same width again so the paint width is rescaled by the new view matrix, then
		// rebuilds mPath with no extra transform.
		float currStrokeWidth = mStrokeWidth;

		setStrokeWidth(currStrokeWidth);
		setTransform(null);
	}

	/**
	 * 必须保证matrix只是translate
	 */
	public void setPosition(float x, float y) {
		// x and y are the new top-left in shape units, and the stored offset is x minus the
		// original left. E.g. mOrigLeft 100, x 130 and previous mLeft 10 give curr_l 30 and dl 20,
		// so the path moves.
		float ll = mLeft;
		float tt = mTop;
		float curr_l = x - mOrigLeft;
		float curr_t = y - mOrigTop;

		float dl = curr_l - ll;
		float dt = curr_t - tt;
		if ((Math.abs(dl) >= MIN_MOVE_DISTANCE)
				|| (Math.abs(dt) >= MIN_MOVE_DISTANCE)) {

			invalidateSelf();

			Matrix m = mTmpMatrix;
			m.setTranslate(curr_l, curr_t);
			m.postConcat(mOrginMatrix);
			m.postConcat(mViewMatrix);
			if (mOrigShape != null) {
				mOrigShape.transform(m, mPath);
			}
			mLeft = curr_l;
			mTop = curr_t;

			// Only the top-left of the bounds changes; the size from copyBounds is kept. The
			// corner sits stroke width plus one above and left of the mapped point, so stroke 2
			// and a mapped point (50, 40) give (47, 37).
			Rect r = mTmpRect;
			copyBounds(r);

			float s = mStrokeWidth + 1;
			float[] pointF = mTmpPoint;
			pointF[0] = x;
			pointF[1] = y;
			mViewMatrix.mapPoints(pointF);
			r.offsetTo((int) (pointF[0] - s), (int) (pointF[1] - s));
			super.setBounds(r);

			invalidateSelf();
		}
	}

	public void setShapeBounds(RectF bounds) {
		setShapeBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	public void setShapeBounds(float l, float t, float r, float b) {

		// Scales the original outline about its original top-left, then offsets it. E.g. an
		// original 40x20 at (10, 10) asked for (30, 10, 110, 50) gives sx 2, sy 2 and offset (20,
		// 0).
		float width = r - l;
		float height = b - t;
		float curr_left = l - mOrigLeft;
		float curr_top = t - mOrigTop;

		boolean sizeChanged = (Math.abs(width - mWidth) >= MIN_MOVE_DISTANCE)
				|| (Math.abs(height - mHeight) >= MIN_MOVE_DISTANCE);

		boolean positionChanged = Math.abs(curr_left - mLeft) >= MIN_MOVE_DISTANCE
				|| Math.abs(curr_top - mTop) >= MIN_MOVE_DISTANCE;

		if (sizeChanged || positionChanged) {

			invalidateSelf();

			mWidth = width;
			mHeight = height;
			//即使绝对位置不变的情况下 
			//w,h不变的情况下也不应该trigger代价比较高
			//需要真正变化才invalidation
			Matrix m = mTmpMatrix;
			// Scales the original shape to the new size about its original top-left corner. A zero
			// mOrigWidth or mOrigHeight keeps a factor of 1 on that axis.
			float sx = mOrigWidth != 0 ? width / mOrigWidth : 1;
			float sy = mOrigHeight != 0 ? height / mOrigHeight : 1;
			m.setScale(sx, sy, mOrigLeft, mOrigTop);
			m.postTranslate(curr_left, curr_top);
			// mViewMatrix is not applied here, so the path stays in the same coordinates as the l,
			// t, r, b arguments.
			m.postConcat(mOrginMatrix);
			if (mOrigShape != null) {
				mOrigShape.transform(m, mPath);
			}

			mLeft = curr_left;
			mTop = curr_top;

			float s = mStrokeWidth + 1;
			// Pads the requested rectangle by stroke width plus one, flooring and ceiling outward;
			// e.g. l 10.5 with stroke 2 gives a left of floor(7.5) = 7.
			super.setBounds(
					(int) FloatMath.floor(l - s),
					(int) FloatMath.floor(t - s),
					(int) FloatMath.ceil(r + s),
					(int) FloatMath.ceil(b + s));

			invalidateSelf();
		}
	}

	public void getShapeBounds(RectF r) {
		// Builds the rectangle from offset plus original corner and the current size, in shape
		// units without the view matrix.
		float l = mLeft + mOrigLeft;
		float t = mTop + mOrigTop;
		r.set(l, t, l + mWidth, t + mHeight);
	}

	/**
	 * 
	 * @return southWest PointF in current view matrix
	 */
	public PointF getSouthWestPointF() {
		// Returns the shared field, so callers see it change on the next setTransform, which maps
		// the original bottom-left corner through the full transform.
		return southWestPoint;
	}

	/**
	 * 
	 * @param matrix
	 *            extra transform applied between the origin matrix and the view matrix, may be null
	 * @param preMultiply
	 *            whether matrix is pre-concatenated instead of post-concatenated
	 */
	public void setTransform(Matrix matrix, boolean preMultiply) {

		// Composes offset, then the origin matrix, then the extra matrix (appended, or applied
		// first when preMultiply), then the view matrix. The bounds come from the transformed
		// path, padded by stroke width plus one and rounded outward.
		float curr_l = mLeft;
		float curr_t = mTop;
		Matrix m = mTmpMatrix;

		southWestPoint.x = mOrigLeft;
		southWestPoint.y = mOrigTop + mOrigHeight;

		m.setTranslate(curr_l, curr_t);
		m.postConcat(mOrginMatrix);
		if (matrix != null) {
			if (!preMultiply) {
				m.postConcat(matrix);
			} else {
				m.preConcat(matrix);
			}
		}
		m.postConcat(mViewMatrix);

		invalidateSelf();
		if (mOrigShape != null) {
			mOrigShape.transform(m, mPath);
		}
		Helper.transform(m, southWestPoint, southWestPoint);

		RectF r = mTmpRectF;
		mPath.computeBounds(r, true);
		float s = mStrokeWidth + 1;
		r.inset(-s, -s);
		r.roundOut(mTmpRect);

		super.setBounds(mTmpRect);
		invalidateSelf();
	}

	public void setTransform(Matrix matrix) {
		setTransform(matrix, false);
	}

	public void setColor(int c) {
		mColor = c;
		mPaint.setColor(c);
	}

	public int getColor() {
		return mColor;
	}

	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
		// The paint width is the logical width scaled by the view matrix, so a 2x view matrix
		// turns width 2 into 4.
		float width = mViewMatrix.mapRadius(strokeWidth);
		mPaint.setStrokeWidth(width);
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public Paint getPaint() {
		return mPaint;
	}

	@Override
	public void draw(Canvas canvas) {
		// With a shape, the path is drawn between canvas save and restore; with none, the bounds
		// rectangle is stroked in its place.
		if (mOrigShape != null) {
			canvas.save();
			canvas.drawPath(mPath, mPaint);
			canvas.restore();
		} else {
			canvas.drawRect(getBounds(), mPaint);
		}
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, so it is never treated as covering what lies beneath.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	public void setIntrinsicWidth(int intrinsicWidth) {
		mIntrinsicWidth = intrinsicWidth;
	}

	public void setIntrinsicHeight(int intrinsicHeight) {
		mIntrinsicHeight = intrinsicHeight;
	}

	/**
	 * The intrinsic size is only what the setters stored, 0 until they are called.
	 */
	@Override
	public int getIntrinsicWidth() {
		return mIntrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mIntrinsicHeight;
	}
}
