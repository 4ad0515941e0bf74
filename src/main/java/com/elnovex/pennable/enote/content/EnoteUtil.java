package com.elnovex.pennable.enote.content;

import android.text.Layout;

public class EnoteUtil {
	/**
	 * according x,y to get cursor index
	 * 
	 * @param layout layout.
	 * @param x x in pixels
	 * @param y y in pixels
	 * @return cursor index; return -1 when not find
	 */
	public static int getOffset(Layout layout,float x, float y){
		if (null == layout) {
			return -1;
		}
		
		// Points outside the layout bounds give -1 rather than clamping to the nearest offset; a
		// point exactly on the right or bottom edge still counts as inside.
		if(x < 0 || x > layout.getWidth() || y < 0 || y > layout.getHeight()){
			return -1;
		}
		else{
			// The float y is truncated to an int, so y = 12.9 looks up the line at pixel 12.
			int line = layout.getLineForVertical((int)y);
			return layout.getOffsetForHorizontal(line, x);
		}
	}

}
