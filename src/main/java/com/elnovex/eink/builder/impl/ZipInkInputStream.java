package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkInputStream;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * Gives access to named entries of a container file through an EoxmlReader.
 */
public class ZipInkInputStream implements InkInputStream {
    private final EoxmlReader mReader;

    public ZipInkInputStream(String filename) throws IOException {
        mReader = EoxmlFactory.getReader(filename);
    }

    public ZipInkInputStream(File file) throws IOException {
        mReader = EoxmlFactory.getReader(file);
    }

    public void close() throws IOException {
        mReader.close();
    }

    /**
     * Builds a fresh list of every entry name on each call.
     */
    public Collection<String> getItemList() {
        List<String> entryList = new ArrayList<String>();
        Enumeration<? extends ZipEntry> entries = mReader.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            entryList.add(entry.getName());
        }
        return entryList;
    }

    /**
     * Returns null, not an exception, for a missing entry. The loader depends on this to skip
     * absent items.
     */
    public InputStream getInputStream(String itemName) throws IOException {
        ZipEntry ze = mReader.getEntry(itemName);
        return ze == null ? null : mReader.getInputStream(ze);
    }

    public EoxmlReader getReader() {
        return mReader;
    }
}
