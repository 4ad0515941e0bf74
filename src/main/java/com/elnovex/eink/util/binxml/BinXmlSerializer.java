/*
 * To write, call startDocument, then the tags and attributes, then endDocument; getBuffer then
 * returns the bytes.
 */
package com.elnovex.eink.util.binxml;

import com.elnovex.dom.Value;

/**
 * Writes binary XML; getBuffer() returns what was written since startDocument.
 */
public interface BinXmlSerializer {
    void reset();

    void startDocument();

    void endDocument();

    void startTag(int name);

    void endTag(int name);

    void attribute(int name, Value value);

    byte[] getBuffer();
}
