/*
 * An InkView subclass that adds two scrawl input-source constants; its constructors and init only
 * delegate to InkView.
 */
package com.elnovex.widget;

import android.content.Context;
import android.util.AttributeSet;

public class InkBrowser extends InkView {
    /**
     * Standing for finger for scrawl
     */
    public static final int SCRAW_ACCEPT_FINGER = 1;
    /**
     * Standing for stylus for scrawl
     */
    public static final int SCRAW_ACCEPT_STYLUS = 2;

    /**
     * Each constructor passes its arguments straight to the matching InkView constructor.
     */
    public InkBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InkBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InkBrowser(Context context) {
        super(context);
    }

    /**
     * Overrides init without adding behavior, so setup is exactly InkView's.
     */
    @Override
    public void init() {
        super.init();
    }
}
