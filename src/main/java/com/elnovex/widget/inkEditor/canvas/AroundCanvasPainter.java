/*
 * Draws a gray round-stroked outline around a graphics node on the ink canvas and gives the screen
 * positions of its corners for edit handles and hit-testing. The constructor maps the node's
 * primitive bounds through the node's global transform and then the canvas view matrix, and
 * measures the mapped edge lengths to find the scale on each axis. It then widens the local
 * rectangle so the border is a fixed screen distance at any zoom. The resulting matrix draws the
 * path and maps the corner points. The drawable bounds are that mapped rectangle padded by the
 * border again and rounded out to whole pixels.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public class AroundCanvasPainter extends Drawable {
    public final static float MIN_SIZE = 16;
    final static float MIN_MOVE_DISTANCE = 1;
    private int mColor = Color.GRAY;
    private float mStrokeWidth = 2f;
    public GraphicsNode mNode = null;
	private Paint mPaint = null;
    private Path mPath;
    private Matrix mViewMatrix = null;
    protected float origionWidth, origionHeight;
    protected float mWidth = 1, mHeight = 1;
    protected float mLeft = 0, mTop = 0;
    protected InkCanvas mInkCanvas;
    private Region mRegion = null;

    
    public AroundCanvasPainter(GraphicsNode node, InkCanvas inkCanvas) {
    	this(node,inkCanvas,5);
    }
    
    public AroundCanvasPainter(GraphicsNode node,InkCanvas inkCanvas,float border) {
    	mNode = node;
    	mViewMatrix = new Matrix();
    	mInkCanvas = inkCanvas;
    	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	mPaint.setStyle(Style.STROKE);
    	mPaint.setStrokeJoin(Join.ROUND);
    	mPaint.setStrokeCap(Cap.ROUND);
    	mPaint.setColor(mColor);
    	mPaint.setStrokeWidth(mStrokeWidth);
    	
		RectF bound = new RectF(node.getPrimitiveBounds());
		mWidth = origionWidth = bound.width();
    	mHeight = origionHeight = bound.height();
    	mLeft = bound.left;
    	mTop = bound.top;
    	Matrix m = new Matrix();
    	Matrix globalMatrix = node.getGlobalTransform(false);
    	if (globalMatrix != null) {
    		m.set(globalMatrix);
    	}
    	m.postConcat(mInkCanvas.mViewMatrix);
		PointF right_bottom = new PointF(mLeft+mWidth, mTop+mHeight);
		PointF left_bottom = new PointF(mLeft, mTop+mHeight);
		PointF left_top = new PointF(mLeft, mTop);
		tarnsformPonitF(m,left_top);
		tarnsformPonitF(m,left_bottom);
		tarnsformPonitF(m,right_bottom);
		
		// w is the mapped length of the bottom edge and h the mapped length of the left edge. They
		// are distances, so rotation does not change them.
		float w = (right_bottom.x - left_bottom.x) * (right_bottom.x - left_bottom.x)
				+ (right_bottom.y - left_bottom.y) * (right_bottom.y - left_bottom.y);
		float h = (left_top.x - left_bottom.x) * (left_top.x - left_bottom.x)
				+ (left_top.y - left_bottom.y) * (left_top.y - left_bottom.y);
		w = (float)Math.sqrt(w);
		h = (float)Math.sqrt(h);
		// fw is screen pixels per local unit. If a local width of 100 maps to 200, fw is 2, and
		// with a border of 5 mWidth becomes (200 + 10) / 2 = 105. A zero width falls back to the
		// length of the mapped unit vector.
		float fw = mWidth != 0 ? w / mWidth : axisScale(m, 1, 0);
		float fh = mHeight != 0 ? h / mHeight : axisScale(m, 0, 1);
        mWidth = (w + (border * 2)) / fw;
        mHeight = (h + (border * 2)) / fh;
		
		mPath = new Path();
        mPath.addRect(mLeft, mTop, mLeft + mWidth, mTop + mHeight, Direction.CW);
        mViewMatrix.set(m);
        // Shifting the origin back by border/fw, here 2.5 local units or 5 screen pixels, centers
        // the widened rectangle on the node.
        mViewMatrix.preTranslate(-border / fw, -border / fh);
	
        bound.set(mLeft,mTop,mLeft + mWidth,mTop+mHeight);
        mViewMatrix.mapRect(bound);
        Rect rect = new Rect();
        // The mapped rectangle already includes one border. This pads it by a second border before
        // it is rounded outward.
        bound.inset(-border, -border);
        bound.roundOut(rect);
        setBounds(rect);
        invalidateSelf();
    }
    
    public GraphicsNode getNode() {
    	return mNode;
    }
    
    public Matrix getMatrix() {
    	return mViewMatrix;
    }
    
    private Region geRegion() {
    	// The region is built on first use from the bounds at that moment and then reused.
    	if (mRegion == null && mPath!=null) {
    		mRegion = new Region();
    		Rect rect = getBounds();
    		mRegion.set(rect);
    	}
    	return mRegion;
    }
    
    /**
     * Delete uses the top-left corner, translate the bottom-right, drag the top-right and rotate
     * the bottom-left, each mapped to canvas coordinates.
     */
    public void getDeleteItemPoint(PointF f){
    	f.x = mLeft;
    	f.y = mTop;
    	tarnsformPonitF(mViewMatrix, f);
    }
    
    public void getTranslateItemPoint(PointF f){
    	f.x = mLeft + mWidth;
    	f.y = mTop + mHeight;
    	tarnsformPonitF(mViewMatrix, f);
    }
    
    public void getDragItemPoint(PointF f){
    	f.x = mLeft + mWidth;
    	f.y = mTop;
    	tarnsformPonitF(mViewMatrix, f);
    }
    
    public boolean contains(int x,int y) {
    	Region r = geRegion();
    	if (r != null) {
    		return r.contains(x, y);
    	}
    	return false;
    }
    
    public void getRotateItemPoint(PointF f){
    	f.x = mLeft;
    	f.y = mTop + mHeight;
    	tarnsformPonitF(mViewMatrix, f);
    }
    
    /**
     * This scratch array is shared by all instances; tarnsformPonitF copies each point through it.
     */
    static float []_tempf = new float[2];
    private static float axisScale(Matrix m, float x, float y) {
    	float[] v = {x, y};
    	// mapVectors ignores translation, so a matrix that scales by 3 maps (1,0) to (3,0) and
    	// gives 3.
    	m.mapVectors(v);
    	return (float) Math.hypot(v[0], v[1]);
    }

    private static void tarnsformPonitF(Matrix m,PointF f){
		_tempf[0] = f.x;
		_tempf[1] = f.y;
		m.mapPoints(_tempf);
		f.x = _tempf[0];
		f.y = _tempf[1];
    }
	
    
    @Override
    public void draw(Canvas canvas) {
        if (mPath != null) {
            canvas.save();
            // The path is in local units, so the 2-pixel stroke width is scaled by this matrix as
            // well.
            canvas.concat(mViewMatrix);
            canvas.drawPath(mPath, mPaint);
            canvas.restore();
        }
    }
    
    public int getOpacity(){
    	return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int alpha) {
    	mPaint.setAlpha(alpha);
    }
    
    public void setColorFilter(ColorFilter cf) {
    	mPaint.setColorFilter(cf);
    }

}
