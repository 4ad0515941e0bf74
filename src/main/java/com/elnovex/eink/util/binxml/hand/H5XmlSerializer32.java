/*
 * Java side of a native binary XML writer, used by H5XmlSerializer when Library.is64bits is false,
 * so its native handle is an int. The constructor creates one native serializer, and every method
 * passes that handle to a static native call. attribute turns each Value into a typed native call
 * chosen by its type code, so data crosses into native code as primitives, Java arrays or handles
 * instead of Value objects. This class loads no library itself; H5XmlSerializer runs
 * Libraries.loadHand5 in its static block before building it.
 */
package com.elnovex.eink.util.binxml.hand;

import android.graphics.Path;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.PathHelper;
import com.elnovex.epen.Strokes;

final class H5XmlSerializer32 implements BinXmlSerializer {
    /**
     * Handle to the native serializer. This object owns it, and finalize() frees it exactly once.
     */
    private final int mNativeSerializer;

    public H5XmlSerializer32() {
        // The handle is final, so one object always writes through the same native serializer, and
        // reset reuses it.
        mNativeSerializer = native_newSerializer();
    }

    public void reset() {
        native_reset(mNativeSerializer);
    }

    public void startDocument() {
        native_startDocument(mNativeSerializer);
    }

    public void endDocument() {
        native_endDocument(mNativeSerializer);
    }

    public void startTag(int name) {
        native_startTag(mNativeSerializer, name);
    }

    public void endTag(int name) {
        native_endTag(mNativeSerializer, name);
    }

    /**
     * Writes the value by its type, as the parser's getValue reads it back. A path is handed over
     * as the data of PathHelper.getData; a type with no codec is not written.
     */
    public void attribute(int name, Value value) {
        // A null value throws NullPointerException here. The chosen getter throws
        // UnsupportedOperationException when a subclass reports a type it does not answer, for
        // example type 9 on a value without getIntArray.
        int type = value.getType();
        switch (type) {
        case 1:
            native_attributeInt(mNativeSerializer, name, value.getInt());
            break;
        case 2:
            native_attributeLong(mNativeSerializer, name, value.getLong());
            break;
        case 3:
            native_attributeFloat(mNativeSerializer, name, value.getFloat());
            break;
        case 4:
            native_attributeDouble(mNativeSerializer, name, value.getDouble());
            break;
        case 5:
            // The Strokes handle is narrowed to int to fit this native's parameter. getObject must
            // return a Strokes, or the cast throws ClassCastException.
            native_attributeStrokes(mNativeSerializer, name, (int) ((Strokes) value.getObject()).mNativeStrokes);
            break;
        case 6:
            // Types 6 to 12 share one native entry point. The type code travels with the array
            // because the array arrives there as a plain Object.
            native_attributeArray(mNativeSerializer, name, type, value.getByteArray());
            break;
        case 7:
            native_attributeArray(mNativeSerializer, name, type, value.getCharArray());
            break;
        case 8:
            native_attributeArray(mNativeSerializer, name, type, value.getShortArray());
            break;
        case 9:
            native_attributeArray(mNativeSerializer, name, type, value.getIntArray());
            break;
        case 10:
            native_attributeArray(mNativeSerializer, name, type, value.getLongArray());
            break;
        case 11:
            native_attributeArray(mNativeSerializer, name, type, value.getFloatArray());
            break;
        case 12:
            native_attributeArray(mNativeSerializer, name, type, value.getDoubleArray());
            break;
        case 14:
            // A Path is written as an array of type 14 built by PathHelper.getData. getObject must
            // return a Path, or the cast throws.
            native_attributeArray(mNativeSerializer, name, type, PathHelper.getData((Path) value.getObject()));
            break;
        default:
            break;
        }
    }

    /**
     * A copy of what was written; a later reset does not clear it.
     */
    public byte[] getBuffer() {
        return native_getBuffer(mNativeSerializer);
    }

    /**
     * The native serializer is freed only when the garbage collector finalizes this object; no
     * explicit release method exists.
     */
    protected void finalize() throws Throwable {
        native_delSerializer(mNativeSerializer);
        super.finalize();
    }

    /**
     * Every native is static and takes the int handle first, so this object holds no native state
     * besides that handle.
     */
    private native static int native_newSerializer();
    private native static void native_delSerializer(int serializer);
    private native static void native_reset(int serializer);
    private native static void native_startDocument(int serializer);
    private native static void native_endDocument(int serializer);
    private native static void native_startTag(int serializer, int name);
    private native static void native_endTag(int serializer, int name);
    private native static void native_attributeInt(int serializer, int name, int value);
    private native static void native_attributeLong(int serializer, int name, long value);
    private native static void native_attributeFloat(int serializer, int name, float value);
    private native static void native_attributeDouble(int serializer, int name, double value);
    private native static void native_attributeArray(int serializer, int name, int type, Object array);
    private native static void native_attributeStrokes(int serializer, int name, int strokes);
    private native static byte[] native_getBuffer(int serializer);
}
