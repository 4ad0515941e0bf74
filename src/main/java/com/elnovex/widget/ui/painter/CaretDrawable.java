/*
 * Draws a caret as one stroked line segment, either vertical from a base point and height or
 * between two given points. Each setPosition rebuilds the path and invalidates before and after
 * moving the bounds, so both the old and the new caret areas are repainted.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * A drawable to draw caret.
 */
public class CaretDrawable extends Drawable {

    /**
     * default value : Color.BLACK;
     */
    private int mColor = Color.BLACK;
    
    /**
     * default value = 1f;
     */
    private float mStrokeWidth = 1f;
    
    private Paint mPaint = null;
    private Path mPath = new Path();
    
    /**
     * Create a caret whose stroke width is scaled by the given density.
     */
    public CaretDrawable(float density) {
        // The stroke width is the 1-pixel default multiplied by density, e.g. 2 pixels at density
        // 2.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mStrokeWidth * density);
    }

    /**
     * Example: x 10, y 50, height 20 draws from (10,50) up to (10,30) and sets bounds
     * (9,29,13,52); the padding uses the unscaled mStrokeWidth, and the int casts truncate toward
     * zero.
     */
    public void setPosition(float x, float y, float height) {
        mPath.reset();
        mPath.moveTo(x, y);
        mPath.lineTo(x, y - height);
        mPath.close();
        
        invalidateSelf();
        setBounds((int)(x - 1), (int)(y - height - 1), (int)(x + 1 + mStrokeWidth + 1), (int)(y + 1 + 1));
        invalidateSelf();
    }
    
    public void setPosition(PointF rightBottom,PointF rightTop) {
        mPath.reset();
        mPath.moveTo(rightBottom.x, rightBottom.y);
        mPath.lineTo(rightTop.x, rightTop.y);
        mPath.close();
        
        invalidateSelf();
        
        // The two points may arrive in either order, so the bounds use their min and max on each
        // axis.
        float left = rightBottom.x >= rightTop.x ? rightTop.x : rightBottom.x;
        float right = rightBottom.x >= rightTop.x ? rightBottom.x : rightTop.x;
        float bottom = rightBottom.y < rightTop.y ? rightTop.y : rightBottom.y;
        float top = rightBottom.y < rightTop.y ? rightBottom.y : rightTop.y;
        
        setBounds((int) (left-1), (int) (top-1), (int) (right + 1 + mStrokeWidth + 1), (int) (bottom + 1 + 1));
        invalidateSelf();
    }
    
    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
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
        mPaint.setColor(color);
    }
}
