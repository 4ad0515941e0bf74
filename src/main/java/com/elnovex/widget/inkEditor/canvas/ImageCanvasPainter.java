/*
 * Previews an image node's bitmap under an extra editing transform and repaints only the area it
 * covers. The private matrix here holds just the node's global transform. totalMatrix is that
 * transform combined with a move or a supplied matrix, and it is drawn inside the canvas view
 * matrix. Each update first invalidates the previous dirty area. It then maps the bitmap's
 * original bounds through the new matrix, pads them by DIRYT_INSET, sets them as the drawable
 * bounds, maps them to the screen and invalidates them.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.eink.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;

public class ImageCanvasPainter extends AroundCanvasPainter {
	private static float DIRYT_INSET = 20;
	Bitmap bitMap = null;
    private Matrix mViewMatrix = new Matrix();
    private Rect mTmpRect = new Rect();
    protected Matrix totalMatrix = new Matrix();
    
    private RectF dirtyArea = new RectF(); 
    
    private static final Paint paint = new Paint();
    
    static {
    	paint.setAntiAlias(true);
    	paint.setFilterBitmap(true);
    }
    
	@Override
	public void getRotateItemPoint(PointF f) {
    	f.x = mLeft;
    	f.y = mTop + mHeight;
    	Helper.transform(totalMatrix, f, f);
    	Helper.transform(mInkCanvas.mViewMatrix, f, f);
	}
	
	public ImageCanvasPainter(ImageNode node,InkCanvas inkCanvas) {
		super(node,inkCanvas);
		bitMap = node.getBitmap();
        mViewMatrix.set(node.getGlobalTransform(false));
        // Until setTransform or setPosition is called, the preview equals the node's own
        // placement.
        totalMatrix.set(mViewMatrix);
	}
	
	/**
	 * With isPreAction the matrix applies in the node's local space before its global transform;
	 * otherwise it applies after it.
	 */
	public void setTransform(Matrix matrix,boolean isPreAction){
		totalMatrix.set(mViewMatrix);
		if (matrix != null) {
			if (!isPreAction) {
				totalMatrix.postConcat(matrix);
			} else {
				totalMatrix.preConcat(matrix);
			}
		}
		
		// dirtyArea starts empty, so the first call invalidates nothing here. Later calls clear
		// the last screen area drawn.
		mInkCanvas.invalidate(dirtyArea);
        dirtyArea.set(0, 0, origionWidth, origionHeight);
        totalMatrix.mapRect(dirtyArea);		
        dirtyArea.inset(-DIRYT_INSET, -DIRYT_INSET);
        dirtyArea.roundOut(mTmpRect);
        // The bounds are taken in document coordinates, before dirtyArea is mapped through the
        // view matrix on the next line.
        super.setBounds(mTmpRect);
        mInkCanvas.mViewMatrix.mapRect(dirtyArea);
        mInkCanvas.invalidate(dirtyArea);	
	}
	
	public void setPosition(float x, float y) {
		// The offset is applied relative to the original top-left, so moving back to that origin
		// also resets the transform and repaints.
		mInkCanvas.invalidate(dirtyArea);
		
		totalMatrix.set(mViewMatrix);
		// With mLeft 10 and x 25 the bitmap shifts by 15.
		totalMatrix.postTranslate(x - mLeft, y - mTop);
		
		dirtyArea.set(0, 0, origionWidth, origionHeight);
		totalMatrix.mapRect(dirtyArea);		
		dirtyArea.inset(-DIRYT_INSET, -DIRYT_INSET);
		dirtyArea.roundOut(mTmpRect);
		super.setBounds(mTmpRect);
		mInkCanvas.mViewMatrix.mapRect(dirtyArea);
		mInkCanvas.invalidate(dirtyArea);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitMap != null) {
			int save = canvas.save();
			canvas.concat(mInkCanvas.mViewMatrix);
			canvas.drawBitmap(bitMap, totalMatrix, paint);
			canvas.restoreToCount(save);
		}
	}
}
