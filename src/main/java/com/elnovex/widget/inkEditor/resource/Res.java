/*
 * Loads the ink editor's selection-handle images and text-box background once, as static
 * Drawables, from image files in a single resource folder through the shared resource loader. It
 * also builds pressed/normal state lists for three candidate-button images.
 */
package com.elnovex.widget.inkEditor.resource;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class Res {

	public final static Drawable northeast_up = getDrawable("eben_selection_northeast_up2.png");

	public final static Drawable northeast_down = getDrawable("eben_selection_northeast_down2.png");

	public final static Drawable northwest_up = getDrawable("eben_selection_northwest_up2.png");

	public final static Drawable northwest_down = getDrawable("eben_selection_northwest_down2.png");

	public final static Drawable southeast_up = getDrawable("eben_selection_southeast_up2.png");

	public final static Drawable southeast_down = getDrawable("eben_selection_southeast_down2.png");

	public final static Drawable southwest_up = getDrawable("eben_selection_southwest_up2.png");

	public final static Drawable southwest_down = getDrawable("eben_selection_southwest_down2.png");

	public final static Drawable text_box_bg =get9Drawable("eben_text_box_bg.9.png");
	/**
	 * 获取字符串
	 */
	public static String getString(String id) {
		return null;
	}

	/**
	 * A compile-time String constant, so its value is already in place when the static fields
	 * above call getDrawable during class initialisation.
	 */
	private static final String RES_PATH = "/com/elnovex/widget/inkEditor/resource/";

	private static Drawable getDrawable(String key) {
		return com.elnovex.resource.Res.getDrawable(RES_PATH, key);
	}

	private static Drawable get9Drawable(String key) {
		return com.elnovex.resource.Res.get9Drawable(RES_PATH, key);
	}

	/**
	 * Builds a StateListDrawable from the id's _normal2 and _press2 nine-patch images.
	 * StateListDrawable uses the first state set that matches, so focused or pressed shows the
	 * pressed image and enabled shows the normal one. The empty set matches any state and acts as
	 * the normal fallback; moving it first would hide the other entries.
	 */
	private static Drawable getStateListDrawable(String id) {
		Drawable dNormal = get9Drawable(id+"_normal2.9.png");
		Drawable dPressed = get9Drawable(id+"_press2.9.png");

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, dPressed);
		sld.addState(new int[] { android.R.attr.state_pressed }, dPressed);
		sld.addState(new int[] { android.R.attr.state_enabled }, dNormal);
		sld.addState(new int[] {}, dNormal);
		return sld;
	}

	public static final Drawable button_left =getStateListDrawable("eben_candidate_button_left");
	
	public static final Drawable button_middle =getStateListDrawable("eben_candidate_button_middle");
	
	public static final Drawable button_right =getStateListDrawable("eben_candidate_button_right");
}
