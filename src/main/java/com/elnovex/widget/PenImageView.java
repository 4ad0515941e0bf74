/*
 * An ImageView holding four plain pen fields. The setters fill them, and the PenPanel.Pen getters
 * read them back. Nothing here draws with these values or changes the image when they change.
 */
package com.elnovex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnovex.penpanel.PenPanel;

/**
 * An ImageView that stands for one pen of the pen panel (or one color swatch): it carries the
 * pen's index, name, color and width.
 */
public class PenImageView extends ImageView implements PenPanel.Pen {
    private int mPenIndex;
    private String mPenName;
    private int mPenColor;
    private float mPenWidth;

    /**
     * Only the (Context, AttributeSet) constructor exists, which is the one used when the view is
     * inflated from a layout. Until the setters run, the name is null and index, color and width
     * are 0.
     */
    public PenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPenIndex() {
        return mPenIndex;
    }

    public void setPenIndex(int index) {
        mPenIndex = index;
    }

    @Override
    public String getPenName() {
        return mPenName;
    }

    public void setPenName(String name) {
        mPenName = name;
    }

    @Override
    public int getPenColor() {
        return mPenColor;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    @Override
    public float getPenWidth() {
        return mPenWidth;
    }

    public void setPenWidth(float width) {
        mPenWidth = width;
    }
}
