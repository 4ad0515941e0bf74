/*
 * Facade that forwards every BinXmlSerializer call to one native wrapper chosen in the constructor
 * by Library.is64bits: long handles when true, int handles when false. Its static block runs
 * Libraries.loadHand5 once, at class initialization, before either wrapper is built. The choice is
 * final for the object's life.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.Libraries;
import com.elnovex.utils.latest.Library;

/**
 * The H5 serializer: picks the 32 or 64 bit native wrapper once, by the word size of the running
 * VM.
 */
public class H5XmlSerializer implements BinXmlSerializer {
    static {
        Libraries.loadHand5();
    }

    private final BinXmlSerializer mSerializer;

    public H5XmlSerializer() {
        if (Library.is64bits()) {
            mSerializer = new H5XmlSerializer64();
        } else {
            mSerializer = new H5XmlSerializer32();
        }
    }

    public void reset() {
        mSerializer.reset();
    }

    public void startDocument() {
        mSerializer.startDocument();
    }

    public void endDocument() {
        mSerializer.endDocument();
    }

    public void startTag(int name) {
        mSerializer.startTag(name);
    }

    public void endTag(int name) {
        mSerializer.endTag(name);
    }

    public void attribute(int name, Value value) {
        mSerializer.attribute(name, value);
    }

    public byte[] getBuffer() {
        // Whatever the wrapper returns is passed through unchanged.
        return mSerializer.getBuffer();
    }
}
