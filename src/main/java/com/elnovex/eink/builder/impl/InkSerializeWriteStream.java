package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Every item name returns this same buffer, so all items written are appended into one byte
 * stream.
 */
public class InkSerializeWriteStream extends ByteArrayOutputStream implements InkOutputStream {
    public InkSerializeWriteStream() {
    }

    public InkSerializeWriteStream(int size) {
        super(size);
    }

    public OutputStream getOutputStream(String itemName) {
        return this;
    }
}
