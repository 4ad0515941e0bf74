/*
 * Caches the drawables for selection-frame control points, keyed by integer gravity. Values given
 * to setSelectionItemDrawable take precedence, because getSelectionItemDrawables loads resource
 * drawables only for the keys 7, 5, 4 and 6 that are still missing. Resetting a key makes the next
 * get reload its resource drawable. clear drops the map, and the next set or get creates a new
 * one.
 */
package com.elnovex.widget.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.HashMap;

public class ItemDrawableController {

    private HashMap<Integer, Drawable> mSelectionItemDrawables; // 选择框控制点的图片的缓存
    
    public void clear(){
    	if (mSelectionItemDrawables == null) {
    		return;
    	}
    	mSelectionItemDrawables.clear();
    	mSelectionItemDrawables = null;
    }

    @SuppressLint("UseSparseArrays")
    public void setSelectionItemDrawable(int gravity, Drawable drawable){
        if(mSelectionItemDrawables == null){
            mSelectionItemDrawables = new HashMap<Integer, Drawable>();
        }
        //如果已经有了，需要重新set Drawable
        if (mSelectionItemDrawables.containsKey(gravity)) {
            mSelectionItemDrawables.remove(gravity);
        }
        mSelectionItemDrawables.put(gravity, drawable);
    }
    
    public void resetSelectionItemDrawable(int gravity){
        if(mSelectionItemDrawables != null){
            if (mSelectionItemDrawables.containsKey(gravity)) {
                mSelectionItemDrawables.remove(gravity);
            }
        }
    }
    
    /**
     * 外部使用
     */
    public HashMap<Integer, Drawable> getSelectionItemDrawables(){
    	// Running load first means the result is never null and holds all four keys; callers
    	// receive the cached map itself, not a copy.
    	loadSelectionItemDrawables();
    	return mSelectionItemDrawables;
    }

    /**
     * 读取四个角的点对应的图形
     */
    @SuppressLint("UseSparseArrays") 
    private void loadSelectionItemDrawables() {
        ResourceManager resourceManager = ResourceManager.getDefault();
        if(mSelectionItemDrawables == null){
            mSelectionItemDrawables = new HashMap<Integer, Drawable>();
        }
        
        loadSelectionItemDrawable(resourceManager, 7, 
                "selection_item_northwest"); // NorthWest
        loadSelectionItemDrawable(resourceManager, 5, 
                "selection_item_southeast");
        loadSelectionItemDrawable(resourceManager, 4, 
                "selection_item_northeast");
        loadSelectionItemDrawable(resourceManager, 6, 
                "selection_item_southwest");
    }

    private void loadSelectionItemDrawable(ResourceManager resourceManager,
            int gravity, String name) {
        // The check is on the key, so a key explicitly mapped to null keeps null instead of
        // getting the resource drawable.
        if(!mSelectionItemDrawables.containsKey(gravity)){
            Drawable item = resourceManager.getDrawable(name);
            mSelectionItemDrawables.put(gravity, item);
        }
    }
}
