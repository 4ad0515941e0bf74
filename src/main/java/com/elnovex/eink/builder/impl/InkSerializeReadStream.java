package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Serves the same in-memory buffer for every item name, so every item reads from one shared
 * position. The null item list means the loader never reads any images.
 */
public class InkSerializeReadStream extends ByteArrayInputStream implements InkInputStream {
    public InkSerializeReadStream(byte[] buf) {
        super(buf);
    }

    public InkSerializeReadStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }

    public Collection<String> getItemList() {
        return null;
    }

    public InputStream getInputStream(String itemName) throws IOException {
        return this;
    }
}
