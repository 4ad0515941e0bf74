package com.elnovex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnovex.utils.latest.Log;

import java.lang.ref.SoftReference;

public final class TempCache {
	private SoftReference<Bitmap> mTmpBitmap;
	private SoftReference<Canvas> mTmpCanvas;
	private boolean mPrepareTempBitmapFailed;
	private int mWidth;
	private int mHeight;

	private static TempCache sInstance;

	/**
	 * use this method, for encoding pictures, etc.
	 * @return the {@link TempCache} instance
	 */
	public static TempCache getTempCache() {
		if (sInstance == null) {
			sInstance = new TempCache();
		}
		return sInstance;
	}

	/**
	 * It will make the {@link TempCache} instance create a new {@link Bitmap}
	 * for drawing, {@link Canvas}, etc, as well
	 * @param width specific width of the new {@link Bitmap}
	 * @param height specific height of the new {@link Bitmap}
	 * @return {@link Canvas} the new canvas which can help to have a canvas
	 *         operation
	 */
	public final Canvas prepareTempBitmap(int width, int height) {
		Bitmap bitmap = null;
		Canvas result = null;
		// A cached canvas is reused when it is at least as large as requested, so it may be bigger
		// than width by height.
		if (mTmpCanvas != null && mWidth >= width && mHeight >= height) {
			result = mTmpCanvas.get();
		}
		// After an OutOfMemoryError no new bitmap is tried until resetFlag(), so the result can be
		// null.
		if (result == null && !mPrepareTempBitmapFailed) {
			try {
				Log.v("Cache", "create new bitmap " + width + " * " + height);
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				result = new Canvas(bitmap);

				// Soft references let the collector reclaim the bitmap, so a later call may have
				// to allocate again.
				mTmpBitmap = new SoftReference<Bitmap>(bitmap);

				mTmpCanvas = new SoftReference<Canvas>(result);

				mWidth = width;
				mHeight = height;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				mPrepareTempBitmapFailed = true;
			}
		}

		return result;
	}

	/**
	 * get temporary {@link Bitmap} which can be accessed freely
	 * @return {@link Bitmap} which is used temporarily
	 */
	public final Bitmap getTempBitmap() {
		if (mTmpBitmap != null) {
			return mTmpBitmap.get();
		}
		return null;
	}

	public final void resetFlag() {
		mPrepareTempBitmapFailed = false;

	}

	public final void dispose() {
		mTmpCanvas = null;
		mTmpBitmap = null;
	}
}
