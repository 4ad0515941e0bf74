package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkOutputStream;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ZipInkOutputStream implements InkOutputStream {
    private final EoxmlWriter mWriter;
    /**
     * True when the writer was passed in by the caller. In that case the caller owns it, and
     * close() leaves it open.
     */
    private final boolean mRefence;

    public ZipInkOutputStream(String filename, String appName) throws IOException {
        mWriter = EoxmlFactory.getWriter(filename, appName);
        mRefence = false;
    }

    public ZipInkOutputStream(File file, String appName) throws IOException {
        mWriter = EoxmlFactory.getWriter(file, appName);
        mRefence = false;
    }

    public ZipInkOutputStream(EoxmlWriter writer) {
        mWriter = writer;
        mRefence = true;
    }

    public void close() throws IOException {
        if (!mRefence) {
            mWriter.close();
        }
    }

    public OutputStream getOutputStream(String itemName) {
        // A new stream is made for each item, and each stream may write only one buffer.
        return new ZipOutputStream(mWriter, itemName);
    }

    public EoxmlWriter getWriter() {
        return mWriter;
    }

    /**
     * Sends a whole buffer to the writer as one entry. close() does nothing because the data is
     * already handed to the writer by write().
     */
    static class ZipOutputStream extends OutputStream {
        private final EoxmlWriter mWriter;
        private final String mEntryName;
        private int mCount = 0;

        public ZipOutputStream(EoxmlWriter writer, String entryName) {
            mEntryName = entryName;
            mWriter = writer;
        }

        @Override
        public void close() throws IOException {
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            // The check runs before the count goes up, so a second write still passes and only the
            // third throws.
            checkWriteCount();
            mCount++;
            mWriter.write(mEntryName, buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            checkWriteCount();
            mCount++;
            mWriter.write(mEntryName, buffer, offset, count);
        }

        @Override
        public void write(int oneByte) throws IOException {
            // Single-byte writes always fail, so wrappers that write byte by byte, such as some
            // buffered streams, cannot use this class.
            throw new IOException("can't write one byte");
        }

        private void checkWriteCount() throws IOException {
            if (mCount > 1) {
                throw new IOException("only write once");
            }
        }
    }
}
