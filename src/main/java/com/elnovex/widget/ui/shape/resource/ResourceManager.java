/*
 * Maps names to string and drawable sources, with one shared default instance used by
 * Resource.setup. A lookup first asks this instance's own source; if there is none, or it yields
 * null, the lookup goes to the default instance. The default itself returns null in that case,
 * which ends the chain.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * a manager of resource .
 */
public class ResourceManager {

    /**
     * register resource where you can find            
     */
    public void setupResource(Context context){
        Resource.setup(context);
    }
    
    public interface StringSource {
        public String getName();

        public String getResouce();
    }
    public interface DrawableSource{
        public String getName();
        public Drawable getResouce();
    }
    
    /**
     * Created once when the class loads and returned by every getDefault call.
     */
    private static ResourceManager sDefaultResourceManager = new ResourceManager();
    public static ResourceManager getDefault(){
        return sDefaultResourceManager;
    }
    
    private HashMap<String,StringSource> stringMaps = new HashMap<String, ResourceManager.StringSource>();
    private HashMap<String,DrawableSource> drawableMaps = new HashMap<String, ResourceManager.DrawableSource>();

    public void registerStringSource(StringSource source){
        // put replaces any source already registered under the same name.
        stringMaps.put(source.getName(), source);
    }
    
    public void registerDrawableSource(DrawableSource source){
        drawableMaps.put(source.getName(), source);
    }
    
    public boolean containString(String key){
        return stringMaps.containsKey(key);
    }
    
    public boolean containDrawable(String key){
        return drawableMaps.containsKey(key);
    }
    
    public String getString(String key){
        StringSource source = stringMaps.get(key);
        if(source != null){
            String string = source.getResouce();
            if(string != null){
                return string;
            }
        }
        
        // The default has nothing further to fall back to, so it returns null here instead of
        // calling itself forever.
        if(ResourceManager.this == sDefaultResourceManager)
            return null;
        
        return sDefaultResourceManager.getString(key);
    }
    
    public Drawable getDrawable(String key){
        DrawableSource source = drawableMaps.get(key);
        if(source != null){
            Drawable drawable = source.getResouce();
            if(drawable != null){
                return drawable;
            }
        }
        
        if(ResourceManager.this == sDefaultResourceManager)
            return null;
        
        return sDefaultResourceManager.getDrawable(key);
    }

	public boolean hasRegisterResource() {
		// Only registered drawables count; string sources are ignored.
		if(drawableMaps.size() > 0) {
			return true;
		}
		return false;
	}

	public void setupResourceWithoutInkView(Context context) {
		// Checks this instance's map, while Resource.setup always registers into the default
		// instance.
		if(!hasRegisterResource()) {
			Resource.setup(context);
		}
		
	}
	
	public float getLineSpace(){
		return Resource.getLineSpace();
	}
}
