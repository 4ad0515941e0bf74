/*
 * Holds the names of the drawable resources, and setup registers a source for each one with the
 * default ResourceManager. Each kind of source turns the name into real resource names in its own
 * way: selection handles add the _up and _down suffixes, button backgrounds add _normal and
 * _press, and text-selection icons use the name as it is. setup also reads the line spacing
 * dimension into a static field that getLineSpace returns.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;

import com.elnovex.eink.R;

public final class Resource {
    /**
     * Base names only; SelectionDrawableSource adds the suffixes when it loads them.
     */
    public static final String selection_item_northeast = "selection_item_northeast";
    public static final String selection_item_northwest = "selection_item_northwest";
    public static final String selection_item_southwest = "selection_item_southwest";
    public static final String selection_item_southeast = "selection_item_southeast";  
    public static final String selection_item_northeast_hdpi = "selection_item_northeast_hdpi";
    public static final String selection_item_northwest_hdpi = "selection_item_northwest_hdpi";
    public static final String selection_item_southwest_hdpi = "selection_item_southwest_hdpi";
    public static final String selection_item_southeast_hdpi = "selection_item_southeast_hdpi";  
    
    public static final String eben_candidate_button_left = "eben_candidate_button_left";
    public static final String eben_candidate_button_middle = "eben_candidate_button_middle";
    public static final String eben_candidate_button_right = "eben_candidate_button_right";
    
    public static final String select_text_start = "select_text_start";
    public static final String select_text_end = "select_text_end";
    public static final String eben_enter = "eben_enter";
    public static final String eben_paste = "eben_paste";
    
    /**
     * The field name differs from its value, and lookups use the value "eben_text_box_bg".
     */
    public static final String text_box_node_backageground = "eben_text_box_bg";

    /**
     * Each source is stored under its getName value, so registering the same name again replaces
     * the earlier source.
     */
    static void setup(Context context) {
        ResourceManager resourceManager = ResourceManager.getDefault();
        resourceManager.registerDrawableSource(new SelectionDrawableSource(selection_item_northeast,context));
        resourceManager.registerDrawableSource(new SelectionDrawableSource(selection_item_northwest,context));
        resourceManager.registerDrawableSource(new SelectionDrawableSource(selection_item_southeast,context));
        resourceManager.registerDrawableSource(new SelectionDrawableSource(selection_item_southwest,context));
        
        resourceManager.registerDrawableSource(new ButtonBackgroundSource(eben_candidate_button_left,context));
        resourceManager.registerDrawableSource(new ButtonBackgroundSource(eben_candidate_button_middle,context));
        resourceManager.registerDrawableSource(new ButtonBackgroundSource(eben_candidate_button_right,context));
        
        resourceManager.registerDrawableSource(new SelectTextDrawableSource(select_text_start,context));
        resourceManager.registerDrawableSource(new SelectTextDrawableSource(select_text_end,context));
        resourceManager.registerDrawableSource(new SelectTextDrawableSource(eben_enter,context));
        // Registered as a button background, so it needs both eben_paste_normal and
        // eben_paste_press drawables.
        resourceManager.registerDrawableSource(new ButtonBackgroundSource(eben_paste,context));
        
        resourceManager.registerDrawableSource(new ButtonBackgroundSource(text_box_node_backageground,context));
        
        // getDimension returns the value already converted to pixels for the current display.
        mLineSpace = context.getResources().getDimension(R.dimen.linespace);
    }
    
    /**
     * Stays 0 until setup has run.
     */
    public static float mLineSpace = 0;
    
    public static float getLineSpace(){
    	return mLineSpace;
    }

}
