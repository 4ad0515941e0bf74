package com.elnovex.aidls;

/**
 * The device's pen service ("penmanager" under "ebenservice"), as PenUtilsOld calls it. The colors
 * and widths arrays hold one entry per pen, as in PenPickerView.setAllPen/getAllPen.
 */
interface IPenManager {
	void requestPen(String pkg, boolean focus);
	int getCurrentPen(String pkg);
	int getCurrentPenColor(String pkg);
	float getCurrentPenWidth(String pkg);
	int getPenCount(String pkg);
	void setSinglePen(String pkg, int type, int color, float width);
	void setCurrentPen(String pkg, int type, int color, float width);
	void setAllPen(String pkg, in int[] penType, in float[] penWidth);
	void getAllPen(String pkg, out int[] penType, out float[] penWidth);
}
