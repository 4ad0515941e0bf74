/*
 * Looks up drawable resources by name through a Context that is kept in a static field.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class LocalDrawableSource {

	private final static Class THE_CLASS = LocalDrawableSource.class;
	private static final String PACKAGE_PATH = "/" + THE_CLASS.getPackage().getName().replaceAll("\\.", "/") + "/";
	private static Hashtable<String, SoftReference<Drawable>> gMaps = new Hashtable<String, SoftReference<Drawable>>();
	
	/**
	 * Set by each getNinePathDrawable call; getDrawable works only after one such call has set it.
	 */
	private static Context mContext;
	
	/**
	 * 取Drawable(9patch)
	 */
	public static Drawable getDrawable(String fileName) {
		return getNinePathDrawable(fileName, mContext);
	}
	
	public static Drawable getNinePathDrawable(String srcName, Context context) {
		mContext = context;
		// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
		// Resources.NotFoundException.
		int resId = mContext.getResources().getIdentifier(srcName, "drawable", mContext.getPackageName());
		return mContext.getResources().getDrawable(resId);
	}
}
