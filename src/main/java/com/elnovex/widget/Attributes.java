/*
 * Keeps widget attribute values under string keys in a Hashtable and reports each write to an
 * optional single listener before storing it. All typed getters read the same map. A missing key
 * returns the caller's default, and a present value is cast to the requested type. Reading a key
 * through a getter that does not match its stored type throws ClassCastException. Hashtable
 * rejects null, so putValue with a null value reaches the listener first and then throws
 * NullPointerException.
 */
package com.elnovex.widget;

import java.util.Hashtable;

public final class Attributes {
    
    public static final String KEY_TEXTBLOCK_SCROLL = "KEY_TEXTBLOCK_SCROLL";
    public static final String KEY_STROKE_WIDTH     = "KEY_STROKE_WIDTH";
    public static final String KEY_STROKE_COLOR     = "KEY_STROKE_COLOR";

    /**
     * Holds boxed primitives and arrays alike. Arrays are stored and returned by reference, so
     * changing a returned array changes what later reads see.
     */
    private Hashtable<String, Object> mData = new Hashtable<String, Object>();
    
    /**
     * Holds at most one listener: setting another replaces it, and null turns notification off.
     */
    private Attributes.AttributesChangeListener mAttributesChangeListener;
    
    public interface AttributesChangeListener {
        void onChange(String key, Object oldValue, Object newValue);
    }
    
    public void setAttributesChangeListener(Attributes.AttributesChangeListener l) {
        mAttributesChangeListener = l;
    }
    
    /**
     * The listener gets the previous value, which is null on the first write of a key, before the
     * map changes. A getValue inside onChange therefore still returns the old value.
     */
    public void putValue(String key, Object value) {
        Object oldValue = mData.get(key);
        if (mAttributesChangeListener != null) {
            mAttributesChangeListener.onChange(key, oldValue, value);
        }
        mData.put(key, value);
    }

    /**
     * Hashtable cannot hold null values, so a null from get always means the key is absent.
     */
    public Object getValue(String key, Object defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return obj;
        }
    }

    /**
     * A value of any other type throws ClassCastException instead of being converted to text.
     */
    public String getString(String key, String defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (String) obj;
        }
    }

    /**
     * The stored object must be a Byte; an Integer stored under the key makes this cast throw
     * rather than narrow.
     */
    public byte getByte(String key, byte defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (Byte) obj;
        }
    }

    public byte[] getByteArray(String key, byte[] defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (byte[]) obj;
        }
    }

    public short getShort(String key, short defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (Short) obj;
        }
    }

    public short[] getShortArray(String key, short[] defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (short[]) obj;
        }
    }

    /**
     * Only an Integer unboxes here; a Long or Short under the same key throws ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (Integer) obj;
        }
    }

    public int[] getIntArray(String key, int[] defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (int[]) obj;
        }
    }

    public long getLong(String key, long defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (Long) obj;
        }
    }

    public long[] getLongArray(String key, long[] defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (long[]) obj;
        }
    }

    /**
     * Only a Float passes the cast; a stored Double is not narrowed.
     */
    public float getFloat(String key, float defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (Float) obj;
        }
    }

    public float[] getFloatArray(String key, float[] defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (float[]) obj;
        }
    }

    public double getDouble(String key, double defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (Double) obj;
        }
    }

    public double[] getDoubleArray(String key, double[] defaultValue) {
        Object obj = mData.get(key);
        if (obj == null) {
            return defaultValue;
        } else {
            return (double[]) obj;
        }
    }
}
