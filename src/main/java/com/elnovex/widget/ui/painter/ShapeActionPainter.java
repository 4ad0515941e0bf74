/*
 * Draws a shape's outline while the shape is being scaled, in one of two modes chosen by
 * setShowType. In vector mode, updateDrawable transforms the stored original path into a separate
 * display path. In bitmap mode, prepareShapeBitmap first renders a path into a bitmap the size of
 * the show rect, and updateDrawable only records the matrix that draw later applies to that
 * bitmap. update re-maps the drawable's bounds through the inverse of the view matrix, and the
 * setters forward paint state to the one stroke paint.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.widget.ui.shape.SelectionItem;

/**
 * @hide
 * 
 * 图形缩放操作绘制类，用于绘制图形缩放时候的状态绘制。
 */
public class ShapeActionPainter extends ActionPainter{

	private int mColor = Color.GRAY;
	private float mStrokeWidth = 2;
	private Paint mPaint = null;
	private Path mOrginPath = new Path();
	private Path mShowPath = new Path(); 

	private Bitmap mShapeBitmap = null;
	private Matrix mShapeMatrix = new Matrix(); 
	private boolean mIsShowShape = false;
	private Rect mShowRect = new Rect();
	private boolean isBitmapSuccess = false; 
	
	public ShapeActionPainter(){
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    mPaint.setStrokeCap(Paint.Cap.ROUND);
	    mPaint.setColor(mColor);
	    mPaint.setStrokeWidth(mStrokeWidth);
	}
		
	/**
	 * 设置图形对象
	 * @param path
	 */
	public void setShape(Path path){ 
		// The old bitmap is recycled before the path is replaced, so its pixels are freed right
		// away.
		if (mShapeBitmap != null){
			mShapeBitmap.recycle();
			mShapeBitmap = null;
		}
		
		// The path is copied rather than referenced, so later changes to the caller's path do not
		// affect this painter.
		mOrginPath.set(path);
		update(false);
	}
	
	/**
	 * 设置显示图片还是矢量
	 * @param isShowShape
	 */
	public void setShowType(boolean isShowShape) {
		mIsShowShape = isShowShape;
	}
	
	
	public void setShowView(Rect rect){
		mShowRect.set(rect);
	}
	
	public boolean prepareShapeBitmap(Path path){
		if (mShapeBitmap != null){
			mShapeBitmap.recycle();
			mShapeBitmap = null;
		} 
		try{
			isBitmapSuccess = false;
			// The size comes from the rect last passed to setShowView, so that must be called
			// first. The path is drawn in bitmap coordinates with the same stroke paint used for
			// vector drawing.
			mShapeBitmap = Bitmap.createBitmap(mShowRect.width(), mShowRect.height(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(mShapeBitmap);
			canvas.drawPath(path, mPaint);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			mShapeBitmap = null;
		}
		if (mShapeBitmap != null){
			isBitmapSuccess = true;
			return true;
		}
		return false;
		
	}
	public void setShapeBitmap(Path path, boolean onlyUpdate){
		
		// When onlyUpdate is true, the existing bitmap is kept and only update runs.
		if (!onlyUpdate){
			prepareShapeBitmap(path);
		}
		update(false);
	}
	
	public void setShapeRecycle(){
		if (mShapeBitmap != null){
			mShapeBitmap.recycle();
			mShapeBitmap = null;
		} 
		
	}
	
	@Override
	public void setActionTransform(SelectionItem item, Matrix actionMatrix, boolean isPreconcat) {
		// The caller's matrix is changed in place: the view matrix is appended, so the action runs
		// first and the view mapping after it.
		if (actionMatrix != null){ 
			actionMatrix.postConcat(mViewMatrix);
		}
		super.setActionTransform(item, actionMatrix, isPreconcat);
	}

	@Override
	protected void updateDrawable(Matrix totalMatrx) {
		// Bitmap mode only stores the matrix. Vector mode writes into mShowPath, so the original
		// path never accumulates transforms across repeated actions.
		if (mIsShowShape){
			mShapeMatrix.set(totalMatrx);
		}else{
			mOrginPath.transform(totalMatrx, mShowPath);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if(mIsShowShape){
			// The bitmap is drawn only if the last prepareShapeBitmap succeeded.
			if (isBitmapSuccess)
				canvas.drawBitmap(mShapeBitmap, mShapeMatrix, mPaint);
		}else{
			canvas.drawPath(mShowPath, mPaint);
		}
	}

	@Override
	protected void update(boolean isPreconcat) {
		super.update(isPreconcat);
		
		// Bounds are mapped through the inverse view matrix and rounded outward. Example: with a
		// view scale of 2, bounds (10,10,30,30) become (5,5,15,15). Invalidating both before and
		// after setBounds repaints both the old area and the new one.
		Rect bound = getBounds();
		Matrix m = new Matrix();
		mViewMatrix.invert(m);
		RectF rFr = new RectF(bound);
		m.mapRect(rFr);
		rFr.roundOut(bound);
		invalidateSelf();
		setBounds(bound);
		invalidateSelf();
	}

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
	
	public void setColor(int color) {
		mPaint.setColor(color); 
	}

}
