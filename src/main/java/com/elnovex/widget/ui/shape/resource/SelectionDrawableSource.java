/*
 * Builds a two-state selection handle drawable from the resources named "<name>_up" and
 * "<name>_down".
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A DrawableSource of selection item's background.
 * 
 */
public class SelectionDrawableSource implements ResourceManager.DrawableSource {
    private String mName;
    private Context mContext;
    public SelectionDrawableSource(String name, Context context){
        mName = name;
        mContext = context.getApplicationContext();
    }
    
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Drawable getResouce() {
        Drawable up, down;
    	String name = mName + "_up";
    	up = loadBitmapDrawable(name, mContext);
    	name = mName + "_down";
    	down = loadBitmapDrawable(name, mContext);
        StateListDrawable background = new StateListDrawable();
        // States are matched in the order added, so any enabled state, pressed or not, selects the
        // up image first.
        background.addState(new int[]{android.R.attr.state_enabled}, up);
        background.addState(new int[]{android.R.attr.state_pressed}, down);
        // Shows the first added child (up) before any state is applied.
        background.selectDrawable(0);
        return background;
    }
    
    private Drawable loadBitmapDrawable(String name, Context context) {
    	// Resolves through the mContext field rather than the context parameter.
    	int resId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
		Drawable d = mContext.getResources().getDrawable(resId);
		return d;
    }
}
