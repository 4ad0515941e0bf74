package com.elnovex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.elnovex.eink.util.EmptyArray;
import com.elnovex.utils.latest.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public final class ImageUtils {
    /**
     * PNG ignores this quality hint; it only affects lossy formats such as JPEG.
     */
    private static final int QUALITY = 100;

    /**
     * Requested crop output width and height in pixels, with a 1:1 aspect.
     */
    private static final int OUTPUT_SIZE = 300;

    /**
     * Save bitmap data as only png format to stream.
     * 
     * @param stream output stream.
     * @return true if save finished, otherwise return false.
     */
    public static boolean save(Bitmap bitmap, OutputStream stream) {
        return save(bitmap, stream, Bitmap.CompressFormat.PNG);
    }

    /**
     * Save bitmap data to stream.
     * 
     * @param stream output stream.
     * @param format the compress format.
     * @return true if save finished, otherwise return false.
     * @note If the stream has not been closed, it need to call
     *       {@link OutputStream#flush()} after calling this method.
     */
    public static boolean save(Bitmap bitmap, OutputStream stream, 
            Bitmap.CompressFormat format) {
        // Null arguments return false without throwing.
        if (bitmap == null || stream == null) {
            return false;
        }
        
        try {
            // The boolean result of compress is ignored, so only a thrown exception yields false.
            bitmap.compress(format, QUALITY, stream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Convert bitmap data to byte array with png format.
     * 
     * @param bitmap
     * @return bytes of bitmap.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = null;

        try {
            // Presizes the buffer to the uncompressed ARGB size, 4 bytes per pixel; a 100x50
            // bitmap reserves 20000 bytes. A null bitmap throws here.
            stream = new ByteArrayOutputStream(bitmap.getWidth()
                    * bitmap.getHeight() * 4);

            if (ImageUtils.save(bitmap, stream, Bitmap.CompressFormat.PNG)) {
                return stream.toByteArray();
            }

            // Returns an empty array rather than null when encoding fails.
            return EmptyArray.BYTE;
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
    
    /**
     * Create a bitmap filled with white.
     * @param w
     * @param h
     * @param config
     * @return white bitmap.
     */
    public static Bitmap createBitmap(int w, int h, Bitmap.Config config) {
        // Filled white so that unpainted areas are not transparent.
        Bitmap b = Bitmap.createBitmap(w, h, config);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        return b;
    }

    /**
     * Create bitmap from file.
     * @param filename filename.
     * @return Bitmap file content. Null if file not exist.
     */
    public static Bitmap createBitmap(String filename) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and drops alpha; decodeFile returns null when the file
        // cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Merge overlayBitmap to destBitmap. To create a new bitmap with
     * ARGB_8888.And use destBitmap as background and draw overlayBitmap.
     * 
     * @param destBitmap
     *            the dest bitmap.
     * @param overlayBitmap
     *            the extra bitmap.
     * @return the merged bitmap with ARGB_8888.
     * @note Return null if any one of param is null or recycled.
     * 
     */
    public static Bitmap merge(Bitmap destBitmap, Bitmap overlayBitmap) {
        if (overlayBitmap == null || overlayBitmap.isRecycled()
                || destBitmap == null || destBitmap.isRecycled()) {
            return null;
        }

        // Copies into a mutable ARGB_8888 bitmap so neither input is modified.
        Bitmap mergedBitmap = destBitmap
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mergedBitmap);
        // The overlay is drawn at the top-left with no paint, so it is not scaled or clipped to
        // fit; parts outside the destination are cut off.
        canvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, null);

        return mergedBitmap;
    }

    /**
     * Resize image. It can be used for thumbnail.
     * 
     * @param bitmap
     *            original bitmap.
     * @param sx
     *            x scale.
     * @param sy
     *            y scale.
     * @return scaled image.
     */
    public static Bitmap scale(Bitmap bitmap, float sx, float sy) {
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }

        // Casting truncates; a 99 px width at 0.5 gives 49, and factors small enough to yield 0
        // make createScaledBitmap throw.
        int w = (int) (bitmap.getWidth() * sx);
        int h = (int) (bitmap.getHeight() * sy);

        return scale(bitmap, w, h);
    }

    /**
     * Resize image. It can be used for thumbnail.
     * 
     * @param bitmap
     *            original bitmap.
     * @param w
     *            specified width.
     * @param h
     *            specified height.
     * @return scaled image.
     */
    public static Bitmap scale(Bitmap bitmap, int w, int h) {
        // Unlike the float overload, this does no null or recycled check; true enables bilinear
        // filtering.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
    
    /**
     * Get image from specified Activity. it will perform a SDK Activity to get image.
     * You need to implement callback in {@link Activity#onActivityResult(int, int, Intent)}.
     * @param activity Who get image.
     * @param requestCode request code of the callback.
     */
    public static void requestImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // These crop extras are requests to the picking activity and may be ignored by it.
        intent.putExtra("crop", true);  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", OUTPUT_SIZE);  
        intent.putExtra("outputY", OUTPUT_SIZE);  
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);  
    }
    
    
    public static Bitmap getImage(Context context, Intent data) {
        // Reads the content Uri rather than the returned data extra; a null data intent throws
        // here.
        Uri uri = data.getData();
        ContentResolver resolver = context.getContentResolver();

        try {
            // The opened stream is never closed here; decodeStream returns null for undecodable
            // content.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private ImageUtils() {
        
    }
}
