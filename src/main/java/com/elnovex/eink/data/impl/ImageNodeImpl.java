/*
 * Image node holding a bitmap reference and a public Value, both stored and returned as given.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Bitmap;

import com.elnovex.dom.Value;
import com.elnovex.eink.data.ImageNode;

public class ImageNodeImpl extends GraphicsNodeImpl implements ImageNode {

	private Bitmap mBitmap;
	
	public Value mValue;

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

}
