/*
 * Defines the abstract handle attached to a selection outline. Each item has a fixed position code
 * (a compass point, CENTER or AROUND) and a changeable style code. Subclasses supply its location,
 * its drawable and its hit test. Pressing a corner handle switches its style between the up and
 * down variants and registers its drawable again on the canvas's top paint layer.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

public abstract class SelectionItem {
	public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;
    public static final int NORTH_EAST = 4;
    public static final int SOUTH_EAST = 5;
    public static final int SOUTH_WEST = 6;
    public static final int NORTH_WEST = 7;
    public static final int CENTER = 8;
    public static final int AROUND = 9;
    
    public static final int RESIZE_STYLE = 0;
    public static final int RESIZE2D_STYLE = 1;
    public static final int ROTATE_STYLE = 2;
    public static final int SKEW_STYLE = 3;
    public static final int TRANSLATE_STYLE = 4;
    public static final int EDIT_STYLE = 5;
    public static final int NONE_STYLE = 6;
    public static final int SELECTION_UP_STYLE = 7;
    public static final int SELECTION_DOWN_STYLE = 8;
    
    /**
     * Fixed at construction. mStyle is the only state the base class changes after that.
     */
    public final int mPosition;
    public int mStyle;
    
    
    
    
    protected InkCanvas mCanvas;
    public SelectionItem(InkCanvas canvas, int position, int style) {
        mCanvas = canvas;
        mPosition = position;
        mStyle = style;
    }
    
    /**
     * Only the four corner positions react. getDrawable is called once before mStyle changes and
     * once after, so the drawable removed is the one for the old style and the one added is the
     * one for the new style.
     */
    public void setPressDownStatus(boolean down) {
        if (mPosition==SOUTH_EAST ||
                mPosition==SOUTH_WEST ||
                mPosition==NORTH_WEST || mPosition==NORTH_EAST) {
            mCanvas.removePaintListener(getDrawable());
            if (down) {
                mStyle = SELECTION_DOWN_STYLE;
            }else {
                mStyle = SELECTION_UP_STYLE;
            }
            mCanvas.addLayerPaintListener(InkCanvas.TOP_LAYER, getDrawable());
        }
    }
    
    public abstract void setPoint(float x, float y);
    
    public abstract void getPoint(Point point);
    
    public abstract Drawable getDrawable();
    
    public abstract boolean intersectsItem(float x, float y);
    
    public boolean isPersistent() {
        return false;
    }
    public GraphicsNode getGraphicsNode() {
    	return null;
    }
}
