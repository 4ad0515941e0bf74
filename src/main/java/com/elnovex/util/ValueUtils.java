/*
 * Converts in both directions between primitives, strings, arrays or graphics types and the dom
 * Value wrappers. Readers check the value's getType() code before calling the matching getter, and
 * return a caller default or null on a null or mismatched value. Writers wrap data in the matching
 * Value subclass and pass null through. Matrix and RectF share type code 11 and are stored as
 * plain float arrays of 9 and 4 entries.
 */
package com.elnovex.util;

import android.graphics.Bitmap;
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

public class ValueUtils {

	public static boolean toBoolean(Value v, boolean defaultValue) {
		// Any non-zero int counts as true; for example 2 gives true and 0 gives false.
		return v != null && v.getType() == 1 ? v.getInt() != 0
				: defaultValue;
	}

	public static Value toValue(Boolean flag) {
		return new IntValue(flag ? 1 : 0);
	}

	public static int toInt(Value v, int defaultValue) {
		return v != null && v.getType() == 1 ? v.getInt()
				: defaultValue;
	}

	public static Value toValue(int v) {
		return new IntValue(v);
	}

	public static float toFloat(Value v, float defaultValue) {
		return v != null && v.getType() == 3 ? v.getFloat() : defaultValue;
	}

	public static Value toValue(float v) {
		return new FloatValue(v);
	}

	public static Matrix toTransform(Value v) {
		if (v == null || v.getType() != 11) {
			return null;
		}
		Matrix mtx = new Matrix();
		float[] val = v.getFloatArray();
		// A type-11 value with fewer than 9 floats still yields a Matrix, left as the identity.
		if (val != null && val.length >= 9) {
			mtx.setValues(val);
		}
		return mtx;
	}

	public static Value toValue(Matrix matrix) {
		if (matrix == null) {
			return null;
		}
		float[] mtx = new float[9];
		// Writes the nine entries in the order Matrix.getValues uses, which setValues in
		// toTransform reads back.
		matrix.getValues(mtx);
		return new FloatArrayValue(mtx);
	}

	public static RectF toRectF(Value v) {
		if (v == null || v.getType() != 11) {
			return null;
		}
		RectF rc = new RectF();
		float[] fs = v.getFloatArray();
		// Shorter arrays give an all-zero rectangle rather than null; entries are read as left,
		// top, right, bottom, matching toValue(RectF).
		if (fs != null && fs.length >= 4) {
			rc.set(fs[0], fs[1], fs[2], fs[3]);
		}
		return rc;
	}

	public static Value toValue(RectF rect) {
		if (rect == null) {
			return null;
		}
		float[] content = {rect.left, rect.top, rect.right, rect.bottom};
		return new FloatArrayValue(content);
	}

	public static Paint.Style toPaintStyle(Value v, Paint.Style defaultPaintStyle) {
		Paint.Style[] styles = Paint.Style.values();
		// Defaulting to styles.length puts a missing or mismatched value out of range, so it falls
		// to defaultPaintStyle. With the three platform styles, 1 maps to the second constant,
		// while 3 or -1 map to the default.
		int value = toInt(v, styles.length);
		if (value < styles.length && value >= 0) {
			return styles[value];
		}
		return defaultPaintStyle;
	}

	public static Bitmap toBitmap(Value v) {
		if (v == null || v.getType() != 6) {
			return null;
		}
		byte[] data = v.getByteArray();
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Value toValue(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Bitmaps with alpha are stored as PNG to keep transparency and opaque ones as JPEG; the
		// quality of 80 only affects JPEG, since PNG is lossless.
		Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		bitmap.compress(format, 80, os);
		return new ByteArrayValue(os.toByteArray());
	}

	public static String toString(Value v) {
		if (v == null || v.getType() != 7) {
			return null;
		}
		// A type-7 value with no chars reads as an empty string, not null.
		return v.getCharArray() == null ? "" : new String(v.getCharArray());
	}

	public static Value toValue(String string) {
		if (string == null) {
			return null;
		}
		return new CharArrayValue(string.toCharArray());
	}

	public static int[] toIntArray(Value v) {
		if (v == null || v.getType() != 9) {
			return null;
		}
		return v.getIntArray();
	}

	public static Value toValue(int[] data) {
		return data == null ? null : new IntArrayValue(data);
	}

	public static Value toValue(byte[] data) {
		return data == null ? null : new ByteArrayValue(data);
	}

	public static byte[] toBytes(Value v) {
		if (v == null || v.getType() != 6) {
			return null;
		}
		return v.getByteArray();
	}

	public static Value toValue(float[] data) {
		return data == null ? null :new FloatArrayValue(data);
	}

}
