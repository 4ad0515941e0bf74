/*
 * Static facade whose every method forwards to the PenManager singleton, passing a package name so
 * that pens, the current pen and defaults are looked up per package. No state is kept here; each
 * call fetches PenManager.getInstance() afresh, so results reflect whatever PenManager holds at
 * that moment.
 */
package com.elnovex.util;

import android.content.Context;

import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;

public final class PenUtils {
	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private PenUtils(){}
	
	public static void requestPen(Context context, String packageName, boolean show){
		PenManager.getInstance().requestPen(context, packageName, show);
	}
	
	public static int getPenCount(String packageName){
		return PenManager.getInstance().getPenCount(packageName);
	}
	
	public static PenPanel.Pen getPen(String packageName, int code){
		return PenManager.getInstance().getPen(packageName, code);
	}	
	
	public static PenPanel.Pen getCurrentPen(String packageName){
		return PenManager.getInstance().getCurrentPen(packageName);
	}	
	
	public static int getCurrentPenIndex(String packageName){
		return PenManager.getInstance().getCurrentPenIndex(packageName);
	}

	/**
	 * Reads the color from the pen getCurrentPen returns for the package, so a pen must exist for
	 * it.
	 */
	public static int getCurrentPenColor(String packageName){
		return PenManager.getInstance().getCurrentPen(packageName).getPenColor();
	}
	
	/**
	 * Same lookup as the color, reading the pen's width instead.
	 */
	public static float getCurrentPenWidth(String packageName){
		return PenManager.getInstance().getCurrentPen(packageName).getPenWidth();
	}
	
	
	public static void setPen(String packageName, int code, PenPanel.Pen pen){
		PenManager.getInstance().setPen(packageName, code, pen);
	}
	
	public static void setCurrentPen(String packageName, int code){
		PenManager.getInstance().setCurrentPen(packageName, code);
	}	
	
	public static PenPanel.Pen[] getAllPen(String packageName){
		return PenManager.getInstance().getAllPen(packageName);
	}

	public static void setDefault(String packageName, int key, PenPanel.Pen pen){
		PenManager.getInstance().setDefault(packageName, key, pen);
	}	
}
