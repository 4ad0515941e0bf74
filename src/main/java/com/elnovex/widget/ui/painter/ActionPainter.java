/*
 * Computes the outline of a rectangle after three matrices and keeps this Drawable's bounds and
 * hit region in step with it. Each call to init, setViewTransform or setActionTransform stores its
 * input and reruns update. update maps the origin rectangle's four corners through the origin
 * matrix combined with the action matrix, optionally pushes them outward by mInset, and maps their
 * bounding box through the view matrix into integer bounds. Subclasses get the combined matrix in
 * updateDrawable before updateRegion runs, so they can rebuild their shape from the corner fields
 * first.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.elnovex.eink.util.Helper;
import com.elnovex.widget.ui.shape.SelectionItem;

public abstract class ActionPainter extends Drawable{

    private static final int MIN_SIZE = 16;
    /**
     * Inset used by the two-argument init; update applies an inset only when it is above 1, so 0
     * or 1 leave the corners on the transformed rectangle.
     */
    private static final int DEFAULT_INSET=10;
    private static final int DIRTY_INSET = 2;
    /**
     * Corners in content coordinates, before the view matrix, already pushed outward when an inset
     * applies; the getters copy these values.
     */
    protected PointF mLeftTop = new PointF();
    protected PointF mRightTop = new PointF();
    protected PointF mLeftBottom = new PointF();
    protected PointF mRightBottom = new PointF();
    /**
     * Hit-test region in view coordinates; by default the rounded bounding box, taken before the
     * dirty margin is added.
     */
    protected Region mRegion = new Region();

    protected Matrix mOriginMarix = new Matrix();
    protected RectF mOriginRectF = new RectF();
    protected Matrix mViewMatrix = new Matrix();
    protected Matrix mActionMatrix = new Matrix();
    protected int mInset=0;
    
    protected void updateRegion(Rect totalBounds){
        mRegion.set(totalBounds);
    }

    /**
     * the min size of the RectF when spread.
     * @return
     */
    protected int getMinSize() {
        return MIN_SIZE;
    }
    /**
     * the other part of transform matrix.
     * @param totalMatrx
     */
    protected abstract void updateDrawable(Matrix totalMatrx);
    
    public void init(RectF originRectF, Matrix originMatrix){
        init(originRectF, originMatrix,DEFAULT_INSET);
    }
    
    public void init(RectF originRectF, Matrix originMatrix,int inset){
        mOriginRectF.set(originRectF);
        // A null matrix keeps the previously stored origin matrix, which is identity if none was
        // ever set.
        if(originMatrix != null) {
            mOriginMarix.set(originMatrix);
        }
        mInset=inset;
        update(false);
    }
    
    public void setViewTransform(Matrix m){
        if(m == null) {
            mViewMatrix.reset();
        } else {
            mViewMatrix.set(m);
        }
        update(false);
    }
    
    public void setActionTransform(SelectionItem item, Matrix actionMatrix, boolean isPreconcat) {
        // isPreconcat is passed on to update, where it decides whether the action applies before
        // or after the origin matrix.
        if(actionMatrix == null) {
            mActionMatrix.reset();
        } else {
            mActionMatrix.set(actionMatrix);
        }
        update(isPreconcat);
    }
    /**
     * update the rectF according to the input Matrix and RectF.
     * @param isPreconcat
     */
    protected void update(boolean isPreconcat) {
        // The matrix is rebuilt from the stored origin matrix on every call, so repeated updates
        // never stack earlier action transforms.
        Matrix m = new Matrix();
        RectF bound = new RectF();
        bound.set(mOriginRectF);
        
        m.set(mOriginMarix);
        
        // preConcat gives origin times action, so points go through the action first, in the
        // rectangle's own coordinates; postConcat applies the action after the origin matrix.
        if(isPreconcat)
            m.preConcat(mActionMatrix);
        else
            m.postConcat(mActionMatrix);
        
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
        
        // Copied before the inset so subclasses get the plain origin-and-action matrix, without
        // the outward push.
        Matrix totalMatrix=new Matrix();
        totalMatrix.set(m);
        // All four inset corners are computed before any is written back, since each is derived
        // from its two neighbours; writing one early would skew the rest.
        if(mInset>1){
            PointF leftTopPointF = computeInsetLeftTop(mInset);
            PointF leftBottomPointF = computeInsetLeftBottom(mInset);
            PointF rightTopPointF = computeInsetRightTop(mInset);
            PointF rightBottomPointF = computeInsetRightBottom(mInset);
            mLeftTop.set(leftTopPointF);
            mLeftBottom.set(leftBottomPointF);
            mRightTop.set(rightTopPointF);
            mRightBottom.set(rightBottomPointF);
        }
        // bound becomes the axis-aligned box around the four corners, so a 10 by 10 square turned
        // 45 degrees gives a box about 14.1 wide.
        mapRectF(bound);
        
        Rect rect = new Rect();
        mViewMatrix.mapRect(bound);
        bound.roundOut(rect);
        
        // update draw shape
        updateDrawable(totalMatrix);
        updateRegion(rect);
        // The bounds get a dirty margin after the region is set, so the whole stroke is repainted.
        rect.inset(-DIRTY_INSET,-DIRTY_INSET);
        // Invalidating before setBounds repaints the old area and after it the new one, so a
        // shrinking outline leaves no stale pixels.
        invalidateSelf();
        setBounds(rect);
        invalidateSelf();
    }
    
    /**
     * Two points lie inset beyond the corner along each adjacent edge; their midpoint gives the
     * outward diagonal, and extending from the corner through it by its own distance doubles it.
     * For a corner at (0,0) with inset 10: (-10,0) and (0,-10), midpoint (-5,-5), result
     * (-10,-10). The next three methods repeat this with their own neighbours.
     */
    private PointF computeInsetLeftTop(float inset){
        PointF pointF1=new PointF();
        PointF pointF2=new PointF();
        coumputeLineExtendPoint(this.mRightTop, this.mLeftTop, inset, pointF1);
        coumputeLineExtendPoint(this.mLeftBottom, this.mLeftTop, inset, pointF2);
        PointF returnPointF=new PointF();
        returnPointF.x=(pointF1.x+pointF2.x)/2;
        returnPointF.y=(pointF1.y+pointF2.y)/2;
        float distance=getDistance(this.mLeftTop, returnPointF);
        coumputeLineExtendPoint(this.mLeftTop, returnPointF, distance, returnPointF);
        return returnPointF;
    }
    private PointF computeInsetRightTop(float inset){
        PointF pointF1=new PointF();
        PointF pointF2=new PointF();
        coumputeLineExtendPoint(this.mLeftTop, this.mRightTop, inset, pointF1);
        coumputeLineExtendPoint(this.mRightBottom, this.mRightTop, inset, pointF2);
        PointF returnPointF=new PointF();
        returnPointF.x=(pointF1.x+pointF2.x)/2;
        returnPointF.y=(pointF1.y+pointF2.y)/2;
        float distance=getDistance(this.mRightTop, returnPointF);
        coumputeLineExtendPoint(this.mRightTop, returnPointF, distance, returnPointF);
        return returnPointF;
    }
    private PointF computeInsetLeftBottom(float inset){
        PointF pointF1=new PointF();
        PointF pointF2=new PointF();
        coumputeLineExtendPoint(this.mLeftTop, this.mLeftBottom, inset, pointF1);
        coumputeLineExtendPoint(this.mRightBottom, this.mLeftBottom, inset, pointF2);
        PointF returnPointF=new PointF();
        returnPointF.x=(pointF1.x+pointF2.x)/2;
        returnPointF.y=(pointF1.y+pointF2.y)/2;
        float distance=getDistance(this.mLeftBottom, returnPointF);
        coumputeLineExtendPoint(this.mLeftBottom, returnPointF, distance, returnPointF);
        return returnPointF;
    }
    private PointF computeInsetRightBottom(float inset){
        PointF pointF1=new PointF();
        PointF pointF2=new PointF();
        coumputeLineExtendPoint(this.mRightTop, this.mRightBottom, inset, pointF1);
        coumputeLineExtendPoint(this.mLeftBottom, this.mRightBottom, inset, pointF2);
        PointF returnPointF=new PointF();
        returnPointF.x=(pointF1.x+pointF2.x)/2;
        returnPointF.y=(pointF1.y+pointF2.y)/2;
        float distance=getDistance(this.mRightBottom, returnPointF);
        coumputeLineExtendPoint(this.mRightBottom, returnPointF, distance, returnPointF);
        return returnPointF;
    }
    
    
    public void getLeftTopPoint(PointF f){
        f.set(mLeftTop);
    }
    
    public void getRightBottomPoint(PointF f){
        f.set(mRightBottom);
    }
    
    public void getRightTopPoint(PointF f){
        f.set(mRightTop);
    }
    
    public void getLeftBottomPoint(PointF f){
        f.set(mLeftBottom);
    }
    
    /**
     * The region is in view coordinates, so x and y must be view coordinates too.
     */
    public boolean contains(int x, int y){
        if(mRegion == null) {
            return false;
        }
        return mRegion.contains(x, y);
    }
    
    private void mapRectF(RectF rectF){
        rectF.left = min(mLeftTop.x, mLeftBottom.x, mRightTop.x, mRightBottom.x);
        rectF.top = min(mLeftTop.y, mLeftBottom.y, mRightTop.y, mRightBottom.y);
        rectF.right = max(mLeftTop.x, mLeftBottom.x, mRightTop.x, mRightBottom.x);
        rectF.bottom = max(mLeftTop.y, mLeftBottom.y, mRightTop.y, mRightBottom.y);
    }
    
    private static float min(float x1,float x2,float x3,float x4){
        return Math.min(Math.min(x1, x2), Math.min(x3, x4));
    }

    private static float max(float x1,float x2,float x3,float x4){
        return Math.max(Math.max(x1, x2), Math.max(x3, x4));
    }
    
    private static float getDistance(PointF point1,PointF point2){
        float dxSquare=(point1.x - point2.x)*(point1.x - point2.x);
        float dySquare=(point1.y - point2.y)*(point1.y - point2.y);
        
        return FloatMath.sqrt(dxSquare+dySquare);
    }
    
    /**
     * Moves from point2 further along the line point1-point2 by extend and stores the result in target.
     */
    private static PointF coumputeLineExtendPoint(
            PointF point1, PointF point2,  float extend,PointF target) {
        // Coincident points give no direction, so the target is simply point2.
        if(point2.x==point1.x && point2.y==point1.y){
            target.set(point2);
            return target;
        }
        // atan yields only the line's angle within plus or minus 90 degrees, so it sets the sizes
        // of dx and dy while the comparisons below set their signs. Example: (0,0) to (3,4) with
        // extend 5 gives dx 3, dy 4, result (6,8).
        double radian=Math.atan((point2.y-point1.y)/(point2.x-point1.x));
        float dx=Math.abs((float)(extend*Math.cos(radian)));
        float dy=Math.abs((float)(extend*Math.sin(radian)));
        
        // target may be the same object as point2, as in the inset methods; this works because the
        // sign tests run before any write and each coordinate reads only its own field.
        PointF point = target;
        if(point2.x<point1.x){
            dx=-dx;
        }
        if(point2.y<point1.y){
            dy=-dy;
        }
        point.x=point2.x+dx;
        point.y=point2.y+dy;
        return point;
    }
}
