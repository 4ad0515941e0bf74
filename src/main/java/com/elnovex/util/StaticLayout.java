/*
 * Builds an android.text.StaticLayout once, at construction, and hands it out as a plain Layout.
 */
package com.elnovex.util;

import android.text.Layout;
import android.text.TextPaint;

/**
 * Wraps a static text Layout, as {@link DynamicLayout} wraps a dynamic one.
 */
public class StaticLayout {
	private Layout mLayout;

	public StaticLayout(CharSequence base, TextPaint paint, int width,
			Layout.Alignment align, float spacingmult, float spacingadd,
			boolean includepad) {
		// Fully qualified because this class has the same simple name.
		mLayout = new android.text.StaticLayout(base, paint, width, align,
				spacingmult, spacingadd, includepad);
	}

	public Layout getLayout(){
		return mLayout;
	}
}
