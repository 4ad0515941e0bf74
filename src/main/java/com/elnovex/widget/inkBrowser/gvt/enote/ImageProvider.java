/*
 * Supplies drawables for image spans in editable text, backed by the image entries of an archive
 * file and by bitmaps added in memory. setFilePath must run first: it records the archive path and
 * lists the entry names under ink/image/. loadImage looks in the soft-reference cache, then the
 * added bitmaps, and otherwise returns a placeholder while an ImgGetThread reads and decodes the
 * entry, caches it, and on the main thread puts a clone of the span back at the same range. The
 * added-bitmap map and the instance returned by getInstance are static, so they are shared across
 * instances.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.Log;

import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ImageProvider {
    private String mFilePath;
    /**
     * Entry names with the ink/image/ prefix removed, e.g. ink/image/a.png becomes a.png;
     * addBitmap ignores these names.
     */
    private ArrayList<String> mImgFileNameList = new ArrayList<String>();

    /** Loader threads fill this map while the UI thread reads and clears it. */
    private Map<String, SoftReference<Drawable>> mImgRefHash =
            Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    /**
     * Static, so bitmaps added through any instance are visible to all and cleared by any
     * freeCache call.
     */
    private static HashMap<String, Bitmap> mAddBitmapHash = new HashMap<String, Bitmap>();
    private static final String TAG = "ImageProvider";

    /**
     * Static lock held for the whole of each ImgGetThread run, so image loads from all instances
     * run one at a time.
     */
    private static final Integer SYNC_SEM = 1;
    private static ImageProvider instance = null;

    public static ImageProvider getInstance() {
        if (instance == null) {
            instance = new ImageProvider();
        }
        return instance;
    }

    /**
     * Each new instance replaces the one getInstance returns.
     */
    public ImageProvider() {
        Log.d(TAG, "initialing.");
        instance = this;
    }

    public void setFilePath(String filePath) {
        if (filePath == null) {
            Log.e(TAG, "[setFilePath] the file Path is null.");
            return;
        }
        mFilePath = filePath;
        // The list is cleared before the read, so a failed read leaves it empty or holding only
        // the names read before the failure; a null path leaves both path and list as they were.
        mImgFileNameList.clear();

        EoxmlReader reader = null;
        try {
            reader = com.elnovex.util.eoxml.EoxmlFactory.getReader(filePath);
            Enumeration<? extends ZipEntry> entries = reader.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName();
                if (entryName.startsWith("ink/image/")) {
                    mImgFileNameList.add(entryName.replaceFirst("ink/image/", ""));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public ArrayList<String> getFileImgList() {
        if (mImgFileNameList == null) {
            mImgFileNameList = new ArrayList<String>();
        }
        return mImgFileNameList;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Names that match an archive image are ignored, so the archive copy wins for those; a later
     * add under the same name replaces the earlier bitmap.
     */
    public void addBitmap(String name, Bitmap bitmap) {
        if (mImgFileNameList.contains(name)) {
            return;
        }
        if (bitmap == null) {
            Log.e(TAG, "[addBitmap] bitmap name " + name + " is null!");
            return;
        }
        mAddBitmapHash.put(name, bitmap);
    }

    /**
     * Returns an added bitmap first, then the bitmap inside a cached drawable; yields null when
     * the soft reference was collected or the drawable is not a BitmapDrawable, and never starts a
     * load.
     */
    public Bitmap getBitmapFromMemory(String imgName) {
        Bitmap resultImg = mAddBitmapHash.get(imgName);

        if (resultImg != null) {
            return resultImg;
        }
        SoftReference<Drawable> resultRef = mImgRefHash.get(imgName);

        if (resultRef == null) {
            return null;
        }

        Drawable result = resultRef.get();
        if (result != null && result instanceof BitmapDrawable) {
            return ((BitmapDrawable) result).getBitmap();
        }
        return null;
    }

    public Drawable loadImage(SpanCollection.AbsImageSpan imgSpan) {
        if (mFilePath == null || mFilePath.trim().equals("")) {
            Log.e(TAG, "[loadImage] mFilePath is null");
            return new LoadingDrawable();
        }
        if (imgSpan == null) {
            Log.e(TAG, "[loadImage] imgSpan is null");
            return new LoadingDrawable();
        }

        if (imgSpan.getName() == null) {
            Log.e(TAG, "[loadImage] imgSpan.getName() is null");
            return new LoadingDrawable();
        }

        Drawable returnDrawable = null;

        SoftReference<Drawable> drawableRef = mImgRefHash.get(imgSpan.getName());
        if (drawableRef != null) {
            returnDrawable = drawableRef.get();
        }

        // Added bitmaps are wrapped anew on every call, since they are not put into the soft
        // cache.
        if (returnDrawable == null) {
            Bitmap bitmap = mAddBitmapHash.get(imgSpan.getName());
            if (bitmap != null) {
                returnDrawable = createDrawable(bitmap, imgSpan.getWidth(), imgSpan.getHeight());
            }
        }

        // Each miss starts its own thread, so repeated calls for one name before it loads start
        // several; the lock and cache recheck in run keep later ones from reading the archive
        // again.
        if (returnDrawable == null) {
            ImgGetThread imgGetThread = new ImgGetThread(imgSpan);
            imgGetThread.start();

            returnDrawable = new LoadingDrawable();
        }

        return returnDrawable;
    }

    /**
     * Clears both caches; the file path and name list stay, so later loads read from the archive
     * again.
     */
    public void freeCache() {
        Log.d(TAG, "[freeCache]");
        mImgRefHash.clear();
        mAddBitmapHash.clear();
    }

    /**
     * Placeholder returned while an image loads or when loadImage gets bad input; its bounds are
     * 40 by 40.
     */
    private class LoadingDrawable extends Drawable {

        private Paint mTextPaint;
        private Paint mRectPaint;

        public LoadingDrawable() {
            mTextPaint = new Paint();
            mTextPaint.setColor(Color.RED);
            mTextPaint.setTextSize(28);
            mTextPaint.setStrokeWidth(4);

            mRectPaint = new Paint();
            mRectPaint.setColor(Color.LTGRAY);
            mRectPaint.setStrokeWidth(3);
            mRectPaint.setStyle(Paint.Style.STROKE);

            setBounds(0, 0, 40, 40);
        }

        public void draw(Canvas canvas) {
            canvas.drawRect(5, -5, 35, 25, mRectPaint);
            canvas.drawText(" ? ", 6, 22, mTextPaint);
        }

        public void setAlpha(int alpha) {
        }

        public void setColorFilter(ColorFilter cf) {
        }

        public int getOpacity() {
            return 0;
        }

    }

    private class ImgGetThread extends Thread {

        private SpanCollection.AbsImageSpan mOriginSpan = null;

        public ImgGetThread(SpanCollection.AbsImageSpan originSpan) {
            mOriginSpan = originSpan;
        }

        public void run() {
            synchronized (SYNC_SEM) {
                Drawable result = null;
                EoxmlReader reader = null;
                String imgName = mOriginSpan.getName();

                // Rechecked under the lock: an earlier thread for the same name may have finished
                // while this one waited.
                Reference<Drawable> drawableRef = mImgRefHash.get(imgName);
                if (drawableRef != null) {
                    result = drawableRef.get();
                }

                if (result == null) {
                    try {
                        reader = com.elnovex.util.eoxml.EoxmlFactory.getReader(mFilePath);
                        byte[] d = reader.read("ink/image/" + imgName);
                        Bitmap bitmap = null;
                        if (d != null) {
                            bitmap = BitmapFactory.decodeByteArray(d, 0, d.length);
                        }

                        if (bitmap != null) {
                            result = createDrawable(bitmap, mOriginSpan.getWidth(), mOriginSpan.getHeight());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // On a failed read or decode nothing is cached and the span is left as it is.
                if (result == null) {
                    new IllegalStateException("ImgGetThread getBitmap in [" + mFilePath + "] is null").printStackTrace();
                    return;
                }

                mImgRefHash.put(imgName, new SoftReference<Drawable>(result));

                // The text is edited and drawn on the UI thread, so the span is swapped there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        int start = mOriginSpan.getEditable().getSpanStart(mOriginSpan);
                        int end = mOriginSpan.getEditable().getSpanEnd(mOriginSpan);

                        // A value of -1 means the span is no longer in the editable, for example
                        // removed while the image loaded.
                        if (start == -1 || end == -1) {
                            Log.e(TAG, "[ImgGetThread] the originSpan is not here");
                            return;
                        }

                        // Removing the span and setting a clone at the same range hands the
                        // editable a new span object for that text.
                        try {
                            mOriginSpan.getEditable().removeSpan(mOriginSpan);
                            mOriginSpan.getEditable().setSpan(mOriginSpan.cloneSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Bounds come from the span size, so the bitmap is drawn stretched to width by height.
     */
    private Drawable createDrawable(Bitmap bitmap, int width, int height) {
        Drawable d = new BitmapDrawable(bitmap);
        d.setBounds(0, 0, width, height);
        return d;
    }
}
