/*
 * Locates class-path resources under a base folder, preferring API-level-suffixed variants, and
 * decodes them into bitmaps or drawables. getInputStream does the lookup for getBitmap,
 * getDrawable and get9Drawable. Each of those closes the stream in a finally block and returns
 * null when nothing is found or decoding throws. getName repeats the same search but returns only
 * the matching path.
 */
package com.elnovex.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.elnovex.utils.latest.IOUtils;

import java.io.InputStream;

public final class Res {
	/**
	 * Levels up to and including 15 are never probed as suffixes; at or below it, the lookup goes
	 * straight to the unsuffixed folder.
	 */
	private static final int ANDROID_LOW_LEVEL = 15;

	public static Bitmap getBitmap(String filename, String path) {

		InputStream in = getInputStream(filename, path);
		if (in != null) {
			try {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				IOUtils.closeQuietly(in);
			}
		}
		return null;
	}

	public static Drawable getDrawable(String filename, String path) {

		InputStream in = getInputStream(filename, path);
		if (in != null) {
			try {
				Bitmap one = BitmapFactory.decodeStream(in);
				return new BitmapDrawable(one);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				IOUtils.closeQuietly(in);
			}
		}
		return null;
	}

	public static Drawable get9Drawable(String filename, String path) {
		InputStream in = getInputStream(filename, path);
		if (in != null) {
			try {
				return NinePatchTool.decodeDrawableFromStream(in, path);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				IOUtils.closeQuietly(in);
			}
		}
		return null;
	}

	/**
	 * Lookups go through Res.class, so a name without a leading slash resolves relative to this
	 * class's package.
	 */
	public static InputStream getInputStream(String filename, String path) {
		InputStream in = null;

		int now = Build.VERSION.SDK_INT;
		// Strips one trailing slash so "res/drawable/" and "res/drawable" build the same paths;
		// filename must not be null.
		if (filename.endsWith("/")) {
			filename = filename.substring(0, filename.length() - 1);
		}
		// Example: on API 19 with filename "res/drawable" and path "a.png", it tries
		// res/drawable-v19/a.png down to -v16, then res/drawable/a.png.
		while (now > ANDROID_LOW_LEVEL) {
			String path0 = filename + "-v" + now + "/" + path;
			in = Res.class.getResourceAsStream(path0);
			if (in != null) {
				return in;
			}
			now--;
		}
		in = Res.class.getResourceAsStream(filename + "/" + path);
		return in;
	}

	/**
	 * 获取描述该资源的路径，
	 * @param filename 镜像名
	 * @param path 资源名
	 * @return 返回为资源实际的全路径，如".../res/drawable/background.png"
	 * 如果返回为null，则资源不存在。
	 */
	public static String getName(String filename, String path) {
		InputStream in = null;
		String path0 = null;
		int now = Build.VERSION.SDK_INT;
		if (filename.endsWith("/")) {
			filename = filename.substring(0, filename.length() - 1);
		}
		while (now > ANDROID_LOW_LEVEL) {
			path0 = filename + "-v" + now + "/" + path;
			in = Res.class.getResourceAsStream(path0);
			if (in != null) {
				IOUtils.closeQuietly(in);
				return path0;
			}
			now--;
		}
		// Mirrors getInputStream's search order, so the name returned is the one getInputStream
		// would open.
		path0 = filename + "/" + path;
		in = Res.class.getResourceAsStream(path0);
		if (in != null) {
			IOUtils.closeQuietly(in);
		}else{
			path0 = null;
		}
		return path0;
	}

	private Res() {
	}
}
