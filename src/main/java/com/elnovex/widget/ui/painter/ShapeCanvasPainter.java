/*
 * Drawable that keeps an original path with its original bounds, a position offset, a size, an
 * origin matrix and a view matrix, and rebuilds the displayed path from the original on every
 * change. setPosition, setShapeBounds and setTransform each compose a fresh matrix that starts
 * with a translation by the offset from the original position, followed by the origin matrix.
 * setPosition and setTransform also append the view matrix; setShapeBounds first scales to the new
 * size and does not append it. Each of the three then writes the result into mPath and moves the
 * drawable bounds, padded by the stroke width plus one. setPosition and setShapeBounds ignore
 * changes below one unit, and setViewTransform rescales the paint stroke and reruns setTransform
 * with no extra matrix.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.elnovex.eink.util.Helper;

/**
 * @hide
 * 
 * 形状画布，可以把任意的Path定义在画布上，并绘制出来。
 * 支持缩放、移动以及View转换，改变宽度和高度会缩放Path，改变位置会移动Path。
 * 
 *
 */

public class ShapeCanvasPainter extends Drawable {
	/**
	 * 最小移动边界。
	 */
	static final float MIN_MOVE_DISTANCE = 1f;

	/**
	 * Holds the caller's Path object, not a copy, so later edits to that path show up in the next
	 * recomputation.
	 */
	private Path mOrigShape; // 原始形状
	
	/**
	 * 计算时，以这种顺序为准：原始位置->第一次setPosition的位置->setSize->setTransform->setViewTransform;
	 */
	private float mOrigLeft; // 原始位置
	private float mOrigTop;
	private float mOrigWidth; // 原始大小
	private float mOrigHeight;
	private float mLeft; // 位置。这是相对与原始位置的增量。
	private float mTop;
	private float mWidth; // 大小。
	private float mHeight;

	private Paint mPaint;

	private Matrix mViewMatrix = new Matrix(); //view坐标转换
	private Matrix mOrginMatrix = new Matrix(); //原始的转换 其实应该是initMatrix
	private Path mPath = new Path(); //计算后应该显示的Path
	
	private int mColor = Color.GRAY;
	private float mStrokeWidth = 2;
	
	/**
	 * Report only what the setters stored; the default is 0.
	 */
	private int mIntrinsicWidth;
	private int mIntrinsicHeight;
	
	/**
	 * 带有默认值的辅助对象
	 */
	private RectF mTmpRectF = new RectF();
	private Rect mTmpRect = new Rect();
	private Matrix mTmpMatrix = new Matrix();
	/**
	 * Scratch point reused by setPosition to map the top-left through the view matrix.
	 */
	private float[] mTmpPoint = new float[2];
	private Matrix mTotalMatrix = new Matrix();//setTransform中使用 总共的matrix
	/**
	 * Recomputed in setTransform from the original bottom-left corner and then mapped through the
	 * total matrix.
	 */
	private PointF mSouthWestPoint = new PointF();//西南角的Point

	/**
	 * 创建一个画布。
	 */
	public ShapeCanvasPainter() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    mPaint.setStrokeCap(Paint.Cap.ROUND);
	    mPaint.setColor(mColor);
	    mPaint.setStrokeWidth(mStrokeWidth);
	}

	/**
	 * 设置本地化图形、位置、大小。设置后，旋转、缩放、移动等都是基于此数值进行的。
	 * @param path 本地化图形
	 * @param left 图形左上角的坐标。
	 * @param top
	 * @param stdWidth 图形的宽度。
	 * @param stdHeight 图形的高度。
	 */
	public void setShape(Path path, float left, float top, float stdWidth, float stdHeight) {
		// mLeft and mTop are not reset here, so an offset from a previous shape remains until the
		// next setPosition or setShapeBounds.
		mOrigShape = path;
		mOrigLeft = left;
		mOrigTop = top;
		mWidth = stdWidth;
		mOrigWidth = stdWidth;
		mHeight = stdHeight;
		mOrigHeight = stdHeight;
		mPath.set(mOrigShape);
		// The origin matrix returns to identity, matching the untransformed copy placed in mPath
		// above.
		mOrginMatrix.reset();
	} 

	/**
	 * 设置本地化图形、位置、大小。
	 * @param shape
	 * @param bounds
	 */
	public void setShape(Path shape, RectF bounds) {
		setShape(shape, bounds.left, bounds.top, bounds.width(), bounds.height());
	}

	/**
	 * 设置本地化图形、位置、大小。
	 * @param shape
	 */
	public void setShape(Path shape) {
		if (shape != null) {
			shape.computeBounds(mTmpRectF, true);
			setShape(shape, mTmpRectF);
		}
		else {
			// With no shape, draw paints the bounds rectangle instead of a path.
			mOrigShape = null;
		}
	}

	/**
	 * 设置本地化图形、位置、大小。
	 * @param shape 本地化图形
	 * @param originMatrix 给予图形的初始矩阵转换。
	 */
	public void setShape(Path shape, Matrix originMatrix) {
		mOrigShape = shape;
		// shape must be non-null here. Its bounds are taken before originMatrix is applied, so the
		// original size and position are untransformed values.
		shape.computeBounds(mTmpRectF, true);
		mOrigLeft = mTmpRectF.left;
		mOrigTop = mTmpRectF.top;
		mWidth = mTmpRectF.width();
		mOrigWidth = mTmpRectF.width();
		mHeight = mTmpRectF.height();
		mOrigHeight = mTmpRectF.height();
		mOrginMatrix.set(originMatrix);
		mOrigShape.transform(mOrginMatrix, mPath);
		// If the offset was already 0, canvasLeft is 0 and the distance is under one unit, so
		// setPosition returns early and mPath keeps only the origin transform.
		setPosition(mOrigLeft, mOrigTop);
	}

	/**
	 * 设置View转换。用以在View发生转换时，重新计算图形坐标。这是稍微轻量级的操作，最大程度避免对图形有影响。
	 * @param matrix View的转换矩阵。
	 */
	public void setViewTransform(Matrix matrix) {
		if (matrix != null) {
			mViewMatrix.set(matrix);
		}
		// 先调用setStrokeWidth
		setStrokeWidth(mStrokeWidth);
		// A null matrix rebuilds the path from offset, origin matrix and view matrix only.
		setTransform(null);
	}

	/**
	 * 调整位置。输入的位置是相对于View的传播，如果原始位置就不是0,0，则可以通过setViewTransform来修正;
	 * @param left
	 * @param top
	 */
	public void setPosition(float left, float top) {

		float oldLeft = mLeft;
		float oldTop = mTop;
		// 位置做相对调整
		float canvasLeft = left - mOrigLeft;
		float canvasTop = top - mOrigTop;

		// 计算位置距离。如果满足调整条件，则需要将原始位置远距离转换到源图形，是的对源图形的操作没有影响。
		float distanceX = canvasLeft - oldLeft;
		float distanceY = canvasTop - oldTop;

		/*
		 * 如果距离不足，则可以不移动。
		 */
		if (Math.abs(distanceX) < MIN_MOVE_DISTANCE && Math.abs(distanceY) < MIN_MOVE_DISTANCE) {
			return;
		}
		invalidateSelf();
		// 计算总体移动偏差
		Matrix matrix = mTmpMatrix;
		// The order is: offset translation first, then the origin matrix, then the view matrix.
		matrix.setTranslate(canvasLeft, canvasTop);
		matrix.postConcat(mOrginMatrix);
		matrix.postConcat(mViewMatrix);
		if (mOrigShape != null) {
			mOrigShape.transform(matrix, mPath);
		}

		mLeft = canvasLeft;
		mTop = canvasTop;

		Rect bounds = mTmpRect;
		// The bounds keep their previous width and height and are only moved.
		copyBounds(bounds);

		float offset = mStrokeWidth + MIN_MOVE_DISTANCE;
		float[] p = mTmpPoint;
		p[0] = left;
		p[1] = top;
		mViewMatrix.mapPoints(p);
		// Example: with a stroke of 2 the padding is 3, so with an identity view matrix and left
		// 130 the bounds start at 127.
		bounds.offsetTo((int) (p[0] - offset), (int) (p[1] - offset));
		super.setBounds(bounds);
		invalidateSelf();
	}

	public void setShapeBounds(RectF bounds) {
		setShapeBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	/**
	 * 设置图形坐标。根据大小，会缩放图形到指定大小。
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setShapeBounds(float left, float top, float right, float bottom) {
		float nWidth = right - left;
		float nHeight = bottom - top;
		float canvasLeft = left - mOrigLeft;
		float canvasTop = top - mOrigTop;

		/*
		 * 如果必须移动或缩放，则原始位置到源图形的转移也要计算在其中，这样才能保证原始图形不变。
		 */
		boolean shouldResize = Math.abs(nWidth - mWidth) >= MIN_MOVE_DISTANCE
				|| Math.abs(nHeight - mHeight) >= MIN_MOVE_DISTANCE;
		// Returns only when the size change and the position change are both under one unit.
		if (!shouldResize
				&& Math.abs(canvasLeft - mLeft) < MIN_MOVE_DISTANCE
				&& Math.abs(canvasTop - mTop) < MIN_MOVE_DISTANCE) {
			return;
		}

		invalidateSelf();

		mWidth = nWidth;
		mHeight = nHeight;

		/*
		 * 设置shape计算用的变换矩阵。
		 */
		Matrix m = mTmpMatrix;
		// Scales about the original top-left; an original width or height of 0, for example with
		// a horizontal line, keeps a factor of 1 on that axis. Example: an original width of 50
		// resized to 100 gives a scale of 2.
		m.setScale(mOrigWidth != 0 ? nWidth / mOrigWidth : 1, mOrigHeight != 0 ? nHeight / mOrigHeight : 1, mOrigLeft, mOrigTop);
		// As in setPosition, the translation is applied before the origin matrix.
		m.postTranslate(canvasLeft, canvasTop);
		m.postConcat(mOrginMatrix); // 针对原始图形变换
		if (mOrigShape != null) {
			mOrigShape.transform(m, mPath);
		}

		mLeft = canvasLeft;
		mTop = canvasTop;

		float offset = mStrokeWidth + MIN_MOVE_DISTANCE;
		// floor and ceil widen the bounds outward. Example: left 10.4 with padding 3 gives 7, and
		// right 50.2 gives 54.
		super.setBounds(
				(int) FloatMath.floor(left - offset),
				(int) FloatMath.floor(top - offset),
				(int) FloatMath.ceil(right + offset),
				(int) FloatMath.ceil(bottom + offset));
		invalidateSelf();
	}

	/**
	 * 获得图形当前的坐标。
	 * @param bounds
	 */
	public void getShapeBounds(RectF bounds) {
		// Rebuilt from the stored offset and size, not from mPath, so the origin, action and view
		// matrices play no part.
		float left = mLeft + mOrigLeft;
		float top = mTop + mOrigTop;
		bounds.set(left, top, left + mWidth, top + mHeight);
	}
	
	/**
	 * Returns the internal instance, which each setTransform call overwrites.
	 */
	public PointF getSouthWestPointF(){
		return mSouthWestPoint;
	}

	/**
	 * 设置转换。如果最大范围为图形转换，而非View转换。
	 * @param matrix
	 * @param isPreAction 是否前置
	 */
	public void setTransform(Matrix matrix, boolean isPreAction) {
		float left = mLeft;
		float top = mTop;
		/*
		 * mTotalMatrix。先执行原始缩放，该缩放为生成本地图像时的缩放（不管当前缩放是否成功）。
		 * 再执行当前缩放，这部分是无论需要与否，都会生成的矩阵。这部分缩放与当前图像无关。
		 * 再执行给予的矩阵。
		 * 再执行View转换。
		 */
		Matrix totalMatrix = mTotalMatrix;
		
		
		// Reset to the original bottom-left on every call before mapping, so repeated calls do not
		// compound.
		mSouthWestPoint.x = mOrigLeft; 
		mSouthWestPoint.y =  mOrigTop + mOrigHeight;
		
		totalMatrix.setTranslate(left, top);
		totalMatrix.postConcat(mOrginMatrix);
		if (matrix != null) {
			// preConcat applies the given matrix to points before the offset and origin matrix, in
			// the shape's local coordinates. postConcat applies it after them and before the view
			// matrix.
			if(!isPreAction)
				totalMatrix.postConcat(matrix);
			else
				totalMatrix.preConcat(matrix);
		}
		totalMatrix.postConcat(mViewMatrix);
		invalidateSelf();

		if (mOrigShape != null) {
			mOrigShape.transform(totalMatrix, mPath);
		}
		Helper.transform(totalMatrix, mSouthWestPoint, mSouthWestPoint);
		
		RectF r = mTmpRectF;
		// Unlike setPosition, the bounds come from the transformed path itself, so rotation and
		// scaling widen them. They are padded by the stroke plus one and rounded outward.
		mPath.computeBounds(r, true);
		float offset = mStrokeWidth + MIN_MOVE_DISTANCE;
		r.inset(-offset, -offset);
		r.roundOut(mTmpRect);

		super.setBounds(mTmpRect);
		invalidateSelf();
	}
	
	/**
	 * 设置转换。如果最大范围为图形转换，而非View转换。
	 * @param matrix
	 */
	public void setTransform(Matrix matrix) {
		setTransform(matrix, false);
	}

	/**
	 * 设置图形颜色。
	 * @param color
	 */
	public void setColor(int color) {
		mColor = color;
		mPaint.setColor(color);
	}

	public int getColor() {
		return mColor;
	}

	/**
	 * 设置线条宽度。与Canvas类似，不管怎么缩放，这个值都会被放大。
	 * 
	 * @param strokeWidth
	 */
	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
		// mStrokeWidth keeps the unscaled value while the paint gets the view-scaled width.
		// Example: with a view scale of 2, a width of 2 paints as 4.
		strokeWidth = mViewMatrix.mapRadius(strokeWidth);
		mPaint.setStrokeWidth(strokeWidth);
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public Paint getPaint() {
		return mPaint;
	}
	
	public void mapPoint(PointF p) {
		// Uses the matrix from the last setTransform call; before any such call it is identity.
		Helper.transform(mTotalMatrix, p, p);
	}

	/*========================================================================
	 * Drawable方法实现
	 */

	@Override
	public void draw(Canvas canvas) {
		if (mOrigShape != null) {
			canvas.save();
			canvas.drawPath(mPath, mPaint);  	
			canvas.restore();
		}
		else {
			// Without a shape, the bounds rectangle is outlined with the stroke paint.
			canvas.drawRect(getBounds(), mPaint);
		}
	}

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

	@Override
    public void setColorFilter(ColorFilter cf) {
    	mPaint.setColorFilter(cf);
    }

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}
	
	public void setIntrinsicWidth(int intrinsicWidth) {
		mIntrinsicWidth = intrinsicWidth;
	}
	
	public void setIntrinsicHeight(int intrinsicHeight) {
		mIntrinsicHeight = intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return mIntrinsicWidth;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return mIntrinsicHeight;
	}
}
