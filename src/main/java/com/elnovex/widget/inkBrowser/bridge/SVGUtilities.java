/*
 * Converts between com.elnovex.dom Value objects and Java and Android types in both directions.
 * Each reading method first checks that the Value's type code matches the getter it is about to
 * call. If the value is absent or of another type, it returns the given default or null. Each
 * writing method returns null for null input. convertTransform and convertRectF can hand back one
 * shared static Matrix or RectF, so such a result stays valid only until the next call of the same
 * method and must be copied if kept.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;

import java.io.ByteArrayOutputStream;

public class SVGUtilities {
    /** 
     * Reusable RectF
     */
    private static RectF gRectF;
    /** 
     * Reusable Matrix
     */
    private static Matrix gMatrix;
    public static boolean convertBoolean(Value v, boolean defaultValue) {
        if (v != null) {
            // Any non-zero int reads as true; for example 2 gives true and 0 gives false.
            if (v.getType() == 1) return v.getInt() != 0;
        }
        return defaultValue;
    }
    public static Value convertBoolean(Boolean b) {
        return new IntValue(b ? 1 : 0);
    }

    public static int convertInt(Value v, int defaultValue) {
        if (v != null) {
            if (v.getType() == 1) return v.getInt();
        }
        return defaultValue;
    }
    public static Value convertInt(int i) {
        return new IntValue(i);
    }

    public static float convertFloat(Value v, float defaultValue) {
        if (v != null) {
            if (v.getType() == 3) return v.getFloat();
        }
        return defaultValue;
    }
    public static Value convertFloat(float f) {
        return new FloatValue(f);
    }

    /**
     * Returns tranform matrix
     */
    public static Matrix convertTransform(Value v) {
        if (v != null) {
            if (v.getType() == 11) {
                Matrix transform = getTempMatrix();
                // The shared matrix is overwritten with the array's values, which must number at
                // least nine. When the value carries no array, a new identity Matrix is returned
                // instead of the shared one.
                if (v.getFloatArray() != null) {
                    transform.setValues(v.getFloatArray());
                } else {
                    transform = new Matrix();
                }
                return transform;
            }
            return null;
        }
        return null;
    }
    public static Value convertTransform(Matrix t) {
        if (t == null) return null;
        // Nine values in the row-major order Matrix.getValues uses, which is the same layout
        // convertTransform(Value) reads back.
        float[] tt = new float[9];
        t.getValues(tt);
        return new FloatArrayValue(tt);
    }

    /**
     * Returns RectF
     */
    public static RectF convertRectF(Value v) {
        if (v != null) {
            if (v.getType() == 11) {
                RectF rect = getTempRectF();
                float[] points = v.getFloatArray();
                // Values are read as left, top, right, bottom, the order convertRectF(RectF)
                // writes. A null array, or one of any other length, sets the fixed rectangle (0,
                // 0, 800, 1024) instead of failing.
                if (points != null && points.length == 4) {
                    rect.set(points[0], points[1], points[2], points[3]);
                } else {
                    rect.set(0, 0, 800f, 1024f);
                }
                return rect;
            }
            return null;
        }
        return null;
    }
    public static Value convertRectF(RectF rect) {
        if (rect == null) return null;
        float[] content = new float[4];
        content[0] = rect.left;
        content[1] = rect.top;
        content[2] = rect.right;
        content[3] = rect.bottom;
        return new FloatArrayValue(content);
    }

    /**
     * Convert the value to {@link Paint.Style}
     * @param v the value
     * @param defaultPaintStyle the default value
     * @return the paint style
     */
    public static Paint.Style convertPaintStyle(Value v, Paint.Style defaultPaintStyle) {
        Paint.Style styles[] = Paint.Style.values();
        // Using styles.length as the default sends a missing or non-int value into the
        // out-of-range branch. For example, a stored 1 gives styles[1], while 5 or -1 gives
        // defaultPaintStyle.
        int value = convertInt(v, styles.length);
        if (value >= styles.length || value < 0) {
            return defaultPaintStyle;
        }
        return styles[value];
    }
    /**
     * @return reusable RectF
     */
    private static RectF getTempRectF() {
        // Created on first use and never replaced, so every caller shares this one instance.
        if (gRectF == null) {
            gRectF = new RectF();
        }
        return gRectF;
    }
    /**
     * @return reusable Matrix
     */
    private static Matrix getTempMatrix() {
        if (gMatrix == null) {
            gMatrix = new Matrix();
        }
        return gMatrix;
    }

    public static Bitmap convertBitmap(Value v) {
        if (v != null) {
            if (v.getType() == 6) {
                if (v.getByteArray() != null) {
                    byte[] data = v.getByteArray();
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            return null;
        }
        return null;
    }
    public static Value convertBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        CompressFormat format;
        // Bitmaps with alpha use PNG so that transparency survives; all others use JPEG at quality
        // 80, a setting PNG ignores.
        if (bitmap.hasAlpha()) {
            format = CompressFormat.PNG;
        } else {
            format = CompressFormat.JPEG;
        }
        bitmap.compress(format, 80, os);
        return new ByteArrayValue(os.toByteArray());
    }

    public static String convertString(Value v) {
        if (v != null) {
            if (v.getType() == 7) {
                // A char-array value with no array reads as the empty string, while a value of
                // another type reads as null.
                return v.getCharArray() == null ? "" : new String(v.getCharArray());
            }
            return null;
        }
        return null;
    }

    public static Value convertString(String string) {
        if (string == null) return null;
        return new CharArrayValue(string.toCharArray());
    }

    public static int[] convertIntArray(Value v) {
        if (v != null) {
            if (v.getType() == 9) return v.getIntArray();
            return null;
        }
        return null;
    }

    public static Value convertIntArray(int[] data) {
        if (data == null) return null;
        return new IntArrayValue(data);
    }

    /**
     * Returns byte array value
     */
    public static Value convertByteArray(byte[] data) {
        if (data == null) return null;
        return new ByteArrayValue(data);
    }
    /**
     * Returns byte array
     */
    public static byte[] convertByteArray(Value v) {
        if (v != null) {
            if (v.getType() == 6) return v.getByteArray();
            return null;
        }
        return null;
    }

    public static Value convertFloatArray(float[] data) {
        if (data == null) return null;
        return new FloatArrayValue(data);
    }

}
