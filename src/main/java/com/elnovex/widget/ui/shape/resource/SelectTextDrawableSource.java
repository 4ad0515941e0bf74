/*
 * Loads a single drawable whose resource name is exactly the source name.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A DrawableSource of a single drawable resource with the source's name.
 * 
 */
public class SelectTextDrawableSource implements ResourceManager.DrawableSource {
    private String mName;
    private Context mContext;
    private static final String PACKAGE_PATH = "/" + SelectTextDrawableSource.class.
    		getPackage().getName().replaceAll("\\.", "/") + "/";
    public SelectTextDrawableSource(String name,Context context){
        mName = name;
        mContext = context.getApplicationContext();
    }
    
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Drawable getResouce() {
    	Drawable up;
    	String name = mName;
    	// No suffix is added, so "select_text_start" loads the drawable of that same name.
    	up  = loadBitmapDrawable(name);
        return up;
    }
    
    private Drawable loadBitmapDrawable(String name) {
    	// An unknown name gives id 0, and getDrawable then throws Resources.NotFoundException.
    	int resId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
		return mContext.getResources().getDrawable(resId);
    }
}
