/*
 * Builds a pressed-aware button background from two nine-patch drawables named after the source.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A DrawableSource of a button's background.
 * 
 */
public class ButtonBackgroundSource implements ResourceManager.DrawableSource {
    private String mName;
    private Context mContext;
    public ButtonBackgroundSource(String name,Context context){
        mName = name;
        // Holds the application context so that no Activity stays referenced.
        mContext = context.getApplicationContext();
    }
    
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Drawable getResouce() {
        Drawable up, down;
    	// Example: the name "eben_paste" loads "eben_paste_normal" and "eben_paste_press".
    	String name = mName + "_normal";
    	up = LocalDrawableSource.getNinePathDrawable(name, mContext);
    	
    	name = mName+"_press";
    	down = LocalDrawableSource.getNinePathDrawable(name, mContext);
    	
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable takes the first state that matches, so focused or pressed shows the
        // press image before the enabled check; the empty state set last matches any state.
        background.addState(new int[]{android.R.attr.state_focused}, down);
        background.addState(new int[]{android.R.attr.state_pressed}, down);
        background.addState(new int[]{android.R.attr.state_enabled}, up);
        background.addState(new int[]{}, up);
        return background;
    }
}
