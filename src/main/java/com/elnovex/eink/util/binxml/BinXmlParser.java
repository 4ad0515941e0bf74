/*
 * To read, call setInput, then call next until it returns 2 or 6. At 3 getName gives the tag, and
 * at 5 getName and getValue give the attribute.
 */
package com.elnovex.eink.util.binxml;

import com.elnovex.dom.Value;

/**
 * A pull parser of binary XML. Events: 2 end of document, 3 start tag, 4 end tag, 5 attribute,
 * 6 error, 9 data of another format version.
 */
public interface BinXmlParser {
    void setInput(byte[] buf);

    int getEventType();

    int next();

    /** The name of the current tag or attribute. */
    int getName();

    /** The value of the current attribute. */
    Value getValue();

    void reset();
}
