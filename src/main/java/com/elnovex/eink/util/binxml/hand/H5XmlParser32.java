/*
 * Java side of a native binary XML parser, used by H5XmlParser when Library.is64bits is false, so
 * its native handle is an int. The constructor creates one native parser, and every method passes
 * that handle to a static native call. The pull methods move and read the native state. getValue
 * asks for the current value's type code, calls the single native reader for that type and wraps
 * the result in the matching Value subclass. This class loads no library itself; H5XmlParser runs
 * Libraries.loadHand5 in its static block before building it.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.DoubleArrayValue;
import com.elnovex.dom.DoubleValue;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.LongArrayValue;
import com.elnovex.dom.LongValue;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.ShortArrayValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.epen.PathHelper;
import com.elnovex.epen.Strokes;

final class H5XmlParser32 implements BinXmlParser {
    /**
     * Handle to the native parser. This object owns it, and finalize() frees it exactly once.
     */
    private final int mNativeParser;
    
    public H5XmlParser32() {
        // The handle is final, so one object always drives the same native parser, and reset
        // reuses it rather than making a new one.
        mNativeParser = native_newParser();
    }
    
    public void reset() {
        native_reset(mNativeParser);
    }

    public void setInput(byte[] buf) {
        // The whole buffer is handed to the native side in one call; input cannot be fed piece by
        // piece.
        native_setInput(mNativeParser, buf);
    }

    public int getEventType() {
        return native_getEventType(mNativeParser);
    }

    /**
     * Only next() is synchronized. The other accessors read parser state without locking.
     */
    synchronized public int next() {
        return native_next(mNativeParser);
    }

    public int getName() {
        // getValue calls this too, to tell a path attribute apart from a plain int.
        return native_getName(mNativeParser);
    }

    /**
     * Reads the value at the current parser position and wraps it in the matching Value type. An
     * unrecognised type code returns null.
     */
    public Value getValue() {
        Value v = null;
        // Reading the type code first means only the one matching native reader runs for the
        // current value.
        int valueType = native_getValueType(mNativeParser);
        switch(valueType) {
        case 1:
            // name 640 carries a native path handle instead of a plain int
            if (getName() == 640) {
                // The native path handle is wrapped through PathHelper, so this parser does not
                // keep its own reference to it.
                int path = native_getPathValue_internal(mNativeParser);
                // This switch has no case 14, so a PathValue is produced only here, when the type
                // code is 1 and the name is 640.
                v = new PathValue(PathHelper.newPath(path));
            } else {
                // Every other type-1 value, whatever its name, becomes an IntValue.
                v = new IntValue(native_getIntValue(mNativeParser));
            }
            break;
        case 2:
            v = new LongValue(native_getLongValue(mNativeParser));
            break;
        case 3:
            v = new FloatValue(native_getFloatValue(mNativeParser));
            break;
        case 4:
            v = new DoubleValue(native_getDoubleValue(mNativeParser));
            break;
        case 5: {
            // The native side fills the strokes object created here through its native handle, and
            // the result is returned at once.
            Strokes stk = new Strokes();
            // mNativeStrokes is cast to int, the handle width these natives take.
            native_getStrokeValue(mNativeParser, (int) stk.mNativeStrokes);
            return new StrokesValue(stk);
            }
        case 6:
            // Cases 6 to 12 use the same codes as the serializers' attribute switch, running from
            // byte arrays at 6 to double arrays at 12.
            v = new ByteArrayValue(native_getByteArrayValue(mNativeParser));
            break;
        case 7:
            v = new CharArrayValue(native_getCharArrayValue(mNativeParser));
            break;
        case 8:
            v = new ShortArrayValue(native_getShortArrayValue(mNativeParser));
            break;
        case 9:
            v = new IntArrayValue(native_getIntArrayValue(mNativeParser));
            break;
        case 10:
            v = new LongArrayValue(native_getLongArrayValue(mNativeParser));
            break;
        case 11:
            v = new FloatArrayValue(native_getFloatArrayValue(mNativeParser));
            break;
        case 12:
            v = new DoubleArrayValue(native_getDoubleArrayValue(mNativeParser));
            break;
        default:
            // Codes 13 and 14 land here as well, so a caller must null-check the result.
            break;
        }
        return v;
    }
    
    /**
     * Freed only when the garbage collector finalizes this object. No explicit release method
     * exists, so the native memory lives until then.
     */
    protected void finalize() throws Throwable {
        native_delParser(mNativeParser);
        super.finalize();
    }
    
    /**
     * Every native is static and takes the handle as its first argument, so this object holds no
     * native state besides that one int.
     */
    private native static int native_newParser();
    private native static void native_delParser(int parser);
    private native static void native_reset(int parser);
    private native static void native_setInput(int parser, byte[] buf);
    private native static int native_getEventType(int parser);
    private native static int native_next(int parser);
    private native static int native_getName(int parser);
    private native static int native_getValueType(int parser);
    private native static int native_getIntValue(int parser);
    private native static long native_getLongValue(int parser);
    private native static float native_getFloatValue(int parser);
    private native static double native_getDoubleValue(int parser);
    private native static byte[] native_getByteArrayValue(int parser);
    private native static char[] native_getCharArrayValue(int parser);
    private native static short[] native_getShortArrayValue(int parser);
    private native static int[] native_getIntArrayValue(int parser);
    private native static long[] native_getLongArrayValue(int parser);
    private native static float[] native_getFloatArrayValue(int parser);
    private native static double[] native_getDoubleArrayValue(int parser);
    private native static void native_getStrokeValue(int parser, int strokes);
    private native static int native_getPathValue_internal(int parser);
}
