/*
 * Handle for the whole selection body that draws and hit-tests through the action painter itself,
 * so setPoint and getPoint keep no position.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.ui.painter.DefaultActionPainter;

public final class BoundSelectionItem extends SelectionItem {

    private DefaultActionPainter mPainter;
    
    public BoundSelectionItem(DefaultActionPainter painter) {
        super(BOUND);
        mPainter = painter;
    }
    
    @Override
    public void setPoint(float x, float y) {
        
    }

    @Override
    public void getPoint(Point point) {
        
    }

    @Override
    public Drawable getDrawable() {
        return mPainter;
    }
    
    @Override
    public boolean intersectsItem(float x, float y) {
        // Truncates coordinates toward zero and defers to the painter's own containment test.
        return mPainter.contains((int)x, (int)y);
    }
}
