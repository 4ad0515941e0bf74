/*
 * Base of one selection frame handle. Its position code is public and fixed at construction.
 * Subclasses supply where the handle sits, its drawable and its hit test, and isPersistent returns
 * false unless overridden.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * One handle of a selection frame: a position fixed at construction. The left top handle deletes,
 * the right bottom one resizes, the left bottom one rotates, the right top one moves, and the
 * frame itself (BOUND) moves the whole selection.
 */
public abstract class SelectionItem {
    /**
     * Position codes compared with mPosition. The values are not contiguous, so code must test
     * each one by name rather than by range.
     */
    public static final int RIGHT_TOP = 4;
    public static final int RIGHT_BOTTOM = 5;
    public static final int LEFT_BOTTOM = 6;
    public static final int LEFT_TOP = 7;
    public static final int BOUND = 9;

    public final int mPosition;

    public SelectionItem(int position) {
        mPosition = position;
    }

    public abstract void setPoint(float x, float y);

    public abstract void getPoint(Point point);

    public abstract Drawable getDrawable();

    public abstract boolean intersectsItem(float x, float y);

    /**
     * Defaults to non-persistent: the handle is removed with the others while one is dragged.
     */
    public boolean isPersistent() {
        return false;
    }
}
