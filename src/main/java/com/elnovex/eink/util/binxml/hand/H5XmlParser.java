/*
 * Facade that forwards every BinXmlParser call to one wrapper chosen in the constructor, so
 * callers never see the native handle width. The static block runs Libraries.loadHand5 once, at
 * class initialization, before the constructor can build either wrapper. The choice is fixed for
 * the object's life because mParser is final.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.epen.Libraries;
import com.elnovex.utils.latest.Library;

/**
 * The H5 parser: picks the 32 or 64 bit native wrapper once, by the word size of the running
 * VM.
 */
public class H5XmlParser implements BinXmlParser {
    static {
        Libraries.loadHand5();
    }

    private final BinXmlParser mParser;

    public H5XmlParser() {
        // true picks the wrapper with long handles, and false picks the one with int handles.
        if (Library.is64bits()) {
            mParser = new H5XmlParser64();
        } else {
            mParser = new H5XmlParser32();
        }
    }

    public void setInput(byte[] buf) {
        mParser.setInput(buf);
    }

    public int getEventType() {
        return mParser.getEventType();
    }

    public int next() {
        return mParser.next();
    }

    public int getName() {
        return mParser.getName();
    }

    public Value getValue() {
        return mParser.getValue();
    }

    public void reset() {
        mParser.reset();
    }
}
