/*
 * Draws an image node's bitmap unscaled, with bounds equal to the bitmap's pixel size. getBounds
 * caches that rectangle until its stale bit is set again and returns null when there is no bitmap.
 * primitivePaint draws at the cached rectangle's top-left corner.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.style.InkPaint;

public class ImageNodeRI extends GraphicsNodeRI {

	public ImageNodeRI(GraphicsNode data) {
		super(data);
	}
	/**
	 * Cached bitmap-size rectangle, reused in place across rebuilds.
	 */
	private RectF mBounds;
	@Override
	public void setValue(Integer val) {
	}

	@Override
	public ImageNode getData() {
		return (ImageNode)super.getData();
	}
	@Override
	protected RectF getBounds() {
		if ((mDirtyFlags & 0x1000000) != 0) {
            if (getData() != null && getData().getBitmap() != null) {
                Bitmap bitmap = getData().getBitmap();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // A 300 by 200 bitmap gives the rectangle (0, 0, 300, 200).
                if (mBounds == null) {
                    mBounds = new RectF(0, 0, w, h);
                } else {
                    mBounds.set(0, 0, w, h);
                }
            } else {
                mBounds = null;
            }
            mDirtyFlags &= ~0x1000000;
        }
        return mBounds;
	}
	@Override
	protected void primitivePaint(Canvas canvas, InkPaint paint) {
		if (getData() != null && getData().getBitmap() != null) {
            Bitmap bitmap = getData().getBitmap();
            // The position comes from the cached bounds, which getBounds fills in.
            canvas.drawBitmap(bitmap, mBounds.left, mBounds.top, paint);
        }

	}

}
