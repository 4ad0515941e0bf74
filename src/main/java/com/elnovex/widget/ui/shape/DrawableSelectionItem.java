/*
 * Handle drawn by a fixed-size drawable whose bounds are centered on the handle's point, except
 * for the bound type, whose point is the top-left corner. setPoint moves and invalidates the
 * drawable, and getPoint reverses the offset.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSelectionItem extends SelectionItem {
    public DrawableSelectionItem(int position, Drawable drawable) {
        super(position);
        mDrawable = drawable;
        // Field initializers run before this body despite appearing later, so mBounds already
        // exists; the drawable's intrinsic size fixes the handle size.
        mBounds.set(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        computeOffset();
    }
    
    private Drawable mDrawable = null;
    private Rect mBounds = new Rect();
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    
    @Override
    public void setPoint(float x, float y) {
        mBounds.offsetTo(Math.round(x) + mOffsetX, Math.round(y) + mOffsetY);
        Drawable drawable = getDrawable();
        drawable.invalidateSelf();
        drawable.setBounds(mBounds);
        drawable.invalidateSelf();
    }

    @Override
    public void getPoint(Point point) {
        point.x = mBounds.left - mOffsetX;
        point.y = mBounds.top - mOffsetY;
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }
    
    @Override
    public boolean intersectsItem(float x, float y) {
        return mBounds.contains((int)x, (int)y);
    }
    
    /**
     * A 40 by 30 drawable set to point 100,50 gets bounds 80,35 to 120,65, and getPoint returns
     * 100,50.
     */
    private void computeOffset() {
        if (mPosition == BOUND) {
            mOffsetX = 0;
            mOffsetY = 0;
        } else {
            mOffsetX = -mBounds.width() / 2;
            mOffsetY = -mBounds.height() / 2;
        }
    }
}
