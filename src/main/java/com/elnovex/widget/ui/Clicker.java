/*
 * Decides whether a pointer trace is a click by growing a bounding box over its points from
 * stratTrace on, then testing that both sides stay within the tolerance scaled by density.
 */
package com.elnovex.widget.ui;

import android.graphics.RectF;

public class Clicker {
	private static final float TOLERATE = 5;
	private RectF mBound = new RectF( );
	private float mTolerate = TOLERATE;
	private float mDensity = 1;

	
	public void stratTrace(float x, float y) {
		mBound.left = x;
		mBound.right = x;
		mBound.top = y;
		mBound.bottom = y;
	}

	
	public void trace(float x, float y) {
		mBound.left = Math.min(x, mBound.left);
		mBound.right = Math.max(x, mBound.right);
		mBound.top = Math.min(y, mBound.top);
		mBound.bottom = Math.max(y, mBound.bottom);
	}
	
	
	/**
	 * Example: tolerance 5 and density 2 accept a box of up to 10 by 10.
	 */
	public boolean isClick( ){
		return mBound.width( ) <= mTolerate * mDensity && mBound.height( ) <= mTolerate * mDensity;
	}
	
	
	public void setTolearte(float tolearate){
		mTolerate = tolearate;
	}
	
	
	public float getX( ){
		return mBound.left + mBound.width( ) / 2;
	}
	
	
	public float getY( ){
		return mBound.top + mBound.height( ) / 2;
	}
	
	
	public void setDensity(float density){
		mDensity = density;
	}
}
