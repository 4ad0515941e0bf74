/*
 * Strokes the outline of an ActionPainter's transformed rectangle as a closed gray quadrilateral
 * and makes the hit region follow that outline. The path is rebuilt from the corner fields on each
 * update and drawn under the view matrix, with the stroke width adjusted so it stays constant on
 * screen.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;

public class DefaultActionPainter extends ActionPainter {
    private int mColor = Color.GRAY;
    private float mStrokeWidth = 2f;
    
    private Paint mPaint = null;
    private Path mPath = new Path();
    private Path mViewPath = new Path();

    /**
     * Create a painter with the default color and stroke width.
     */
    public DefaultActionPainter() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    protected void updateDrawable(Matrix matrix) {
        // The path visits the four corners in order around the shape, so rotated or skewed
        // rectangles are outlined exactly rather than by their bounding box.
        mPath.reset();
        mPath.moveTo(mLeftTop.x, mLeftTop.y);
        mPath.lineTo(mRightTop.x, mRightTop.y);
        mPath.lineTo(mRightBottom.x, mRightBottom.y);
        mPath.lineTo(mLeftBottom.x, mLeftBottom.y);
        mPath.lineTo(mLeftTop.x, mLeftTop.y);
        mPath.close();
    }
    
    @Override
    protected void updateRegion(Rect totalBounds) {
        // The path is in content coordinates and the bounds in view coordinates, so the hit region
        // is the path mapped to the view, clipped to the bounds.
        mPath.transform(mViewMatrix, mViewPath);
        mRegion.setPath(mViewPath,new Region(totalBounds));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // just concat view trans, don't concat action trans
        canvas.concat(mViewMatrix);
        
        if(mPath != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            
            float[] values = new float[9];
            mViewMatrix.getValues(values);
            // Dividing by the view's x scale cancels the canvas scaling, e.g. width 2 at scale 2
            // becomes 1 in content units and shows as 2 pixels.
            float width = mStrokeWidth / values[Matrix.MSCALE_X];
            mPaint.setStrokeWidth(width);
            canvas.drawPath(mPath, mPaint);
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
       mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
    
    public void setColor(int color){
        mColor = color;
        mPaint.setColor(color);
    }
    
    public void setWidth(float w) {
        // draw resets the paint width from mStrokeWidth on every call, so this value reaches the
        // screen through that scale division.
        mStrokeWidth = w;
        mPaint.setStrokeWidth(mStrokeWidth);
    }
}
