/*
 * Static Android Bitmap helpers: the two scale methods draw the source into a new bitmap of the
 * same Config with anti-aliasing and bitmap filtering, exportBitmap writes a bitmap as PNG to a
 * path, and recycleBitmap frees a bitmap's pixels and then requests a garbage collection.
 */
package com.elnovex.eink.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 对Bitmap的处理的统一工具类
 *
 */
public final class BitmapUtils {
    /**
     * Added before truncating to int so that scaled sizes round to the nearest pixel; for example,
     * 101 * 0.5 = 50.5 becomes 51.
     */
    private static final float ROUNDING = 0.5f;
    
    /* Image compression factor */
    @SuppressWarnings("unused")
    private static final int IMAGE_COMPRESS = 90;

    /**
     * 按比例缩放图片的大小
     * @param src 原始图片
     * @param scale 缩放的比例
     * @return 缩放后的图片
     */
    public static Bitmap scale(Bitmap src, float scale) {
        if (src == null) {
            return null;
        }

        // A scale of exactly 1 returns src itself, so the result may be the same object as the
        // input rather than a copy.
        if (scale == 1f) {
            return src;
        }

        int oldWidth = src.getWidth();
        int oldHeight = src.getHeight();
        float newWidth = oldWidth *  scale;
        float newHeith = oldHeight * scale;

        int finalWidth = (int) (newWidth + ROUNDING);
        int finalHeight = (int) (newHeith + ROUNDING);

        Bitmap.Config config = src.getConfig();
        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The draw filter adds ANTI_ALIAS and FILTER_BITMAP to each paint drawn on this canvas,
        // which smooths the sampling when the size changes.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Rect srcRect = new Rect(0, 0, oldWidth, oldHeight);
        Rect dstRect = new Rect(0, 0, finalWidth, finalHeight);
        canvas.drawBitmap(src, srcRect, dstRect, paint);

        return bitmap;
    }

    /**
     * 按指定的大小缩放图片
     * @param src 原始图片
     * @param width 缩放后的图片宽
     * @param height 缩放后的图片高
     * @return 缩放后的图片
     */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }

        // A zero or negative target dimension returns src unchanged; otherwise the source is
        // stretched to exactly width by height, with no aspect ratio kept.
        if (width <= 0 || height <= 0) {
            return src;
        }

        int oldWidth = src.getWidth();
        int oldHeight = src.getHeight();

        Bitmap.Config config = src.getConfig();
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Rect srcRect = new Rect(0, 0, oldWidth, oldHeight);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(src, srcRect, dstRect, paint);

        return bitmap;
    }

    
    /**
     * 将bitmap保存成图片文件
     * 
     * @param bitmap 要保存的bitmap
     * @param filePath 保存的文件路径
     * @return 是否保存成功
     */
    public static boolean exportBitmap(Bitmap bitmap, String filePath) {
        boolean isSaveSuccess = true;
        FileOutputStream fos = null;
        File file = new File(filePath);
        try {
            // FileOutputStream creates or truncates the file; a missing parent directory or a
            // write failure goes to the IOException branch and yields false.
            fos = new FileOutputStream(file);
            // compress bitmap to a PNG file
            bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_COMPRESS, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            isSaveSuccess = false;
            e.printStackTrace();
        }
        return isSaveSuccess;

    }
    
    /**
     * 回收bitmap的内存
     * 
     * @param bitmap 要回收的bitmap
     */
    public static void recycleBitmap(Bitmap bitmap){
    	if(bitmap != null && !bitmap.isRecycled()){
    		bitmap.recycle();
    		bitmap = null;
    	}
    	// The garbage collection is requested even when the bitmap was null or already recycled.
    	System.gc();
    }
}
