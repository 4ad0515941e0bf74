/*
 * Wraps a text Layout chosen once in the constructor and forwards line, padding, direction and
 * ellipsis queries to it. Below API 23 it first tries to build a class looked up by name through
 * reflection, and uses the platform android.text.DynamicLayout when that class is absent. From API
 * 23 on it always uses the platform class.
 */
package com.elnovex.util;

import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DynamicLayout {
	/**
	 * Never null after construction, because every constructor path either assigns it or throws.
	 */
	private Layout mLayout;

	public DynamicLayout(CharSequence base, TextPaint paint, int width,
			Layout.Alignment align, float spacingmult, float spacingadd,
			boolean includepad) {
		if(Build.VERSION.SDK_INT < 23){
			try{
				Class mConstructorClass = Class.forName("android.text.EbenDynamicLayout");
				try{
					// Requires a public constructor with exactly the platform DynamicLayout's
					// parameter list, in this order.
					Constructor cons = mConstructorClass.getConstructor(
							CharSequence.class, TextPaint.class, int.class,
							Layout.Alignment.class, float.class, float.class,
							boolean.class);
					mLayout = (Layout)cons.newInstance(base, paint, width, align,
							spacingmult, spacingadd, includepad);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					// Each reflective failure is logged and rethrown as an
					// IllegalArgumentException with no message or cause. This includes
					// InvocationTargetException, which wraps whatever the constructor itself
					// threw.
					throw new IllegalArgumentException();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					throw new IllegalArgumentException();
				} catch (InstantiationException e) {
					e.printStackTrace();
					throw new IllegalArgumentException();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					throw new IllegalArgumentException();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					throw new IllegalArgumentException();
				}
			}catch(ClassNotFoundException e){
				// Only forName can throw ClassNotFoundException here, so a missing class is the
				// sole path to this fallback.
				mLayout = new android.text.DynamicLayout(base, paint, width,
						align, spacingmult, spacingadd, includepad);
			}
		}else{
			mLayout = new android.text.DynamicLayout(base, paint, width, align,
					spacingmult, spacingadd, includepad);
		}
	}
	
	/**
	 * Exposes the underlying layout for callers that need methods this class does not forward.
	 */
	public Layout getLayout(){
		return mLayout;
	}

	public int getLineCount() {
		return mLayout.getLineCount();
	}

	public int getLineTop(int line) {
		return mLayout.getLineTop(line);
	}

	public int getLineDescent(int line) {
		return mLayout.getLineDescent(line);
	}

	public int getLineStart(int line) {
		return mLayout.getLineStart(line);
	}

	public boolean getLineContainsTab(int line) {
		return mLayout.getLineContainsTab(line);
	}

	public int getParagraphDirection(int line) {
		return mLayout.getParagraphDirection(line);
	}

	public final Layout.Directions getLineDirections(int line) {
		return mLayout.getLineDirections(line);
	}

	public int getTopPadding() {
		return mLayout.getTopPadding();
	}

	public int getBottomPadding() {
		return mLayout.getBottomPadding();
	}

	public int getEllipsizedWidth() {
		return mLayout.getEllipsizedWidth();
	}

	public int getEllipsisStart(int line) {
		return mLayout.getEllipsisStart(line);
	}

	public int getEllipsisCount(int line) {
		return mLayout.getEllipsisCount(line);
	}
}
