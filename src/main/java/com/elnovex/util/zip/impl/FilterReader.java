/*
 * Reads a ZIP archive from a file and serves its entries by name, either as streams or as whole
 * byte arrays. The one-argument constructors locate the End Of Central Directory record near the
 * end of the file and load every central directory record. The OPEN_READ constructor instead walks
 * local file headers from offset zero. Both paths fill an ordered map of entries and note the
 * first file entry's method and whether any file entry uses AES. Every entry stream shares one
 * RandomAccessFile and locks on it around each seek-and-read, so they can be used together until
 * close() clears it.
 */
package com.elnovex.util.zip.impl;

import android.util.Log;

import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipReader;
import com.elnovex.util.zip.ZipWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class FilterReader implements ZipReader, ZipConstants {
    static final int GPBF_DATA_DESCRIPTOR_FLAG = (1 << 3);
    static final int GPBF_UTF8_FLAG = (1 << 11);
    static final int GPBF_DATA_ENCRYPT_FLAG = (1 << 0);

    /**
     * Doubles as the longest archive comment a 16-bit length field allows, which sizes the
     * backward search window for the EOCD record.
     */
    static final int MAX_BUFFER_SIZE = 65535;
    static final int ENDSIG_BUFFER_SIZE = 100;

    // Lower bound for the inflater input buffer size.
    static final int MIN_BUFFER_SIZE = 1024;

    static final int TEMP_BUFFER_SIZE = 4096;

    /**
     * Holds the method of the first non-directory entry seen; -1 until such an entry is read.
     */
    private int mCompressMethod = -1;

    private final String mFileName;
    private boolean mEncrypt = false;
    private RandomAccessFile mRaf;
    private final ZipEntryImpl.LittleEndianReader mLer = new ZipEntryImpl.LittleEndianReader();
    /**
     * Insertion order keeps entries in archive order for entries(). A duplicate name replaces the
     * earlier value but keeps its original position.
     */
    private final LinkedHashMap<String, ZipEntry> mEntries =
        new LinkedHashMap<>();

    protected ZipEntryImpl mCurrentEntry;

    public FilterReader(String name) throws IOException {
        this(new File(name));
    }

    public FilterReader(File file) throws IOException {
        mFileName = file.getPath();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(mFileName);
        }

        mRaf = new RandomAccessFile(mFileName, "r");
        readCentralDir();
    }

    public static final int OPEN_READ = 1;

    public FilterReader(File file, int method) throws IOException {
        if (method != OPEN_READ) {
            throw new IOException("method != RECOVERY");
        }
        mFileName = file.getPath();
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(mFileName);
        }
        mRaf = new RandomAccessFile(mFileName, "r");
        readLocalHeaders();
    }

    public void close() throws IOException {
        RandomAccessFile localRaf = mRaf;
        if (localRaf != null) { // Only close initialized instances
            // Locks on the same object RAFStream.read locks on, so closing waits for any read
            // already in progress; clearing mRaf first makes later checkNotClosed calls fail.
            synchronized (localRaf) {
                mRaf = null;
                localRaf.close();
            }
        }
    }

    public byte[] read(String fileEntry) throws IOException {
        ZipEntryImpl ze = (ZipEntryImpl) getEntry(fileEntry);
        if (ze == null) {
            Log.e("ZIP", new StringBuilder()
                .append("entry not found. file:").append(mFileName)
                .append(" entry:").append(fileEntry).toString());
            return null;
        }
        // The size is cast to int, and an entry of size zero or less is logged and returns null
        // rather than an empty array.
        int size = (int) ze.getSize();
        if (size <= 0) {
            Log.e("ZIP", new StringBuilder()
                .append("entry not found. file:").append(mFileName)
                .append(" entry:").append(fileEntry)
                .append(" size:").append(size).toString());
            return null;
        }
        InputStream is = getInputStream(ze);
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, MAX_BUFFER_SIZE));
        byte[] chunk = new byte[TEMP_BUFFER_SIZE];
        int total = 0;
        // Reads at most the bytes still missing, so the result never exceeds the recorded size. A
        // stream that ends early stops the loop and is reported by the size check below.
        while (total < size) {
            int n = is.read(chunk, 0, Math.min(chunk.length, size - total));
            if (n <= 0) {
                break;
            }
            out.write(chunk, 0, n);
            total += n;
        }
        if (total != size) {
            throw new IOException("read size != entry size");
        }
        return out.toByteArray();
    }

    public Enumeration<? extends ZipEntry> entries() {
        checkNotClosed();
        final Iterator<ZipEntry> iterator = mEntries.values().iterator();
        return new Enumeration<ZipEntry>() {
            public boolean hasMoreElements() {
                checkNotClosed();
                return iterator.hasNext();
            }

            public ZipEntry nextElement() {
                checkNotClosed();
                return iterator.next();
            }
        };
    }

    public ZipEntry getEntry(String name) {
        checkNotClosed();
        if (name == null) {
            throw new NullPointerException();
        }
        ZipEntry result = mEntries.get(name);
        // Falls back to the name with a trailing slash, so "res" also finds a directory entry
        // stored as "res/".
        if (result == null) {
            result = mEntries.get(new StringBuilder().append(name).append("/").toString());
        }
        return result;
    }

    /**
     * Read each time getInputStream opens an AES entry, so it must be set before that call.
     */
    String mPassword;

    public InputStream getInputStream(ZipEntry ze) throws IOException {
        // Looks the entry up again by name, so only the entry stored in this reader's map is used
        // and an unknown name yields null.
        ze = getEntry(ze.getName());
        if (ze == null) {
            return null;
        }
        RandomAccessFile localRaf = mRaf;
        synchronized (localRaf) { // Make sure this access to mRaf is atomic
            ZipEntryImpl zip_entry = (ZipEntryImpl)ze;
            // Offset 28 of a local file header holds its extra-field length. That length can
            // differ from the central directory copy, so it is read from the local header before
            // skipping the name and extra field.
            RAFStream rafstrm = new RAFStream(localRaf, zip_entry.mLocalHeaderRelOffset + 28);
            int localExtraLenOrWhatever = mLer.readShortLE(rafstrm);
            rafstrm.skip(zip_entry.mNameLen + localExtraLenOrWhatever);
            // Caps the stream at the end of the compressed data, so reads cannot run into the next
            // header.
            rafstrm.mLength = rafstrm.mOffset + zip_entry.mCompressedSize;
            if (zip_entry.mCompressionMethod == ZipWriter.DEFLATED) {
                // For example, a 500-byte entry gets max(1024, 500) = 1024, and a 200000-byte
                // entry gets 65535.
                int bufSize = Math.max(MIN_BUFFER_SIZE, (int) Math.min(ze.getSize(), (long) MAX_BUFFER_SIZE));
                return new ZipInflaterInputStream(rafstrm, new Inflater(true), bufSize, ze);
            } else if (zip_entry.mCompressionMethod == ZipWriter.AES) {
                return new AESInputStream(localRaf, (int)rafstrm.mOffset, mPassword, zip_entry);
            } else {
                return rafstrm;
            }
        }
    }

    public String getName() {
        return mFileName;
    }

    public int size() {
        checkNotClosed();
        return mEntries.size();
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    RandomAccessFile getRandomAccessFile() {
        return mRaf;
    }

    private void readCentralDir() throws IOException {
        // Scan back, looking for the End Of Central Directory field.  If
        // the archive doesn't have a comment, we'll hit it on the first
        // try.
        //
        // No need to synchronize mRaf here -- we only do this when we
        // first open the Zip file.
        long scanOffset = mRaf.length() - 64;
        if (scanOffset < 0) {
            throw new IOException("too short to be Zip(" + mRaf.length() + "): " + mFileName);
        }

        // "PK\5\6" signature of the End Of Central Directory record
        byte[] eocd_sig = {80, 75, 5, 6};
        byte[] buf = new byte[64];
        mRaf.seek(scanOffset);
        mRaf.read(buf);
        int i;
        for (i = 0; i < buf.length - 3; i ++) {
            if (buf[i] == eocd_sig[0]
                    && buf[i + 1] == eocd_sig[1]
                    && buf[i + 2] == eocd_sig[2]
                    && buf[i + 3] == eocd_sig[3]) {
                mRaf.seek(scanOffset + i + 4);
                break;
            }
        }

        if (i >= buf.length - 3) {
            // scan back, looking for the End Of Central Directory field.
            // the archive has a long comment
            long stopOffset = scanOffset - MAX_BUFFER_SIZE - 1;
            if (stopOffset < 0) {
                stopOffset = 0;
            }

            buf = new byte[MAX_BUFFER_SIZE + 4];
            mRaf.seek(stopOffset);
            i = mRaf.read(buf) - 4;

            for (; i > 0; i--) {
                if (buf[i] == eocd_sig[0]
                        && buf[i + 1] == eocd_sig[1]
                        && buf[i + 2] == eocd_sig[2]
                        && buf[i + 3] == eocd_sig[3]) {
                    mRaf.seek(stopOffset + i + 4);
                    break;
                }
            }

            if(i <= 0) {
                throw new IOException("EOCD not found; not a Zip archive?" + getName());
            }
        }

        // Found it, read the EOCD.
        RAFStream rafs = new RAFStream(mRaf, mRaf.getFilePointer());
        // RAFStream keeps its own offset, so the EOCD fields are read from the pointer reached by
        // the seek above.
        BufferedInputStream bin = new BufferedInputStream(rafs, 22);

        int diskNumber = mLer.readShortLE(bin);
        int diskWithCentralDir = mLer.readShortLE(bin);
        int numEntries = mLer.readShortLE(bin);
        int totalNumEntries = mLer.readShortLE(bin);
        // central directory size, unused
        mLer.readIntLE(bin);
        long centralDirOffset = mLer.readIntLE(bin);
        // comment length, unused
        mLer.readShortLE(bin);
        // Only single-disk archives are accepted: both disk numbers must be zero and the two entry
        // counts must match.
        if (numEntries != totalNumEntries ||
            diskNumber != 0 ||
            diskWithCentralDir != 0) {
            throw new IOException("spanned archives not supported");
        }

        // Seek to the first CDE and read all entries.
        rafs = new RAFStream(mRaf, centralDirOffset);
        bin = new BufferedInputStream(rafs, TEMP_BUFFER_SIZE);
        for (i = 0; i < numEntries; i++) {
            // The same buffered stream is passed for every entry, so central directory records are
            // read one after another from its start.
            ZipEntryImpl newEntry = new ZipEntryImpl(mLer, bin);
            mEntries.put(newEntry.getName(), newEntry);
            if (!newEntry.isDirectory()) {
                if (mCompressMethod == -1) {
                    mCompressMethod = newEntry.getMethod();
                }
                if (!mEncrypt) {
                    // Once any file entry uses AES this stays true; directories never affect
                    // either flag.
                    mEncrypt = newEntry.getMethod() == ZipWriter.AES;
                }
            }
        }
    }

    private void readLocalHeaders() throws IOException {
        if (mRaf.length() < 22) {
            throw new IOException("too short to be Zip(" + mRaf.length() + "): " + mFileName);
        }

        int curOffset = 0;
        byte[] buf = new byte[4 * 256];
        int nRead = 0;
        int length = (int)mRaf.length();
        do {
            mRaf.seek(curOffset);
            nRead = mRaf.read(buf);
            // stop at the first position without a local file header signature
            if (nRead < 28 || ZipEntryImpl.toInt(buf, 0) != LOCSIG) {
                return;
            }
            ZipEntryImpl ze = null;
            try {
                ze = new ZipEntryImpl(buf, curOffset);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mEntries.put(ze.getName(), ze);
            // 30 is the fixed local header length, followed by the name, the compressed data and,
            // when present, the extra field.
            curOffset += (30 + ze.mNameLen + ze.mCompressedSize);
            if (ze.mExtra != null) {
                curOffset += ze.mExtra.length;
            }
            if (!ze.isDirectory()) {
                if (mCompressMethod == -1) {
                    mCompressMethod = ze.getMethod();
                }
                if (!mEncrypt) {
                    mEncrypt = ze.getMethod() == ZipWriter.AES;
                }
            }
            if (curOffset > length) {
                // truncated last entry: shrink it to the bytes actually present
                if (ze.mCompressionMethod != ZipWriter.AES) {
                    // For example, with a 1000-byte file and a computed next offset of 1040, both
                    // sizes shrink by 40. AES entries keep their recorded sizes.
                    ze.mSize -= (curOffset - length);
                    ze.mCompressedSize -= (curOffset - length);
                }
                break;
            }
        } while (true);
    }

    private void checkNotClosed() {
        if (mRaf == null) {
            throw new IllegalStateException("Zip file closed");
        }
    }

    /**
     * Each instance keeps its own position and end and seeks before every read, so many streams
     * can share one RandomAccessFile.
     */
    static class RAFStream extends InputStream {
        RandomAccessFile mSharedRaf;
        long mOffset;
        long mLength;

        public RAFStream(RandomAccessFile raf, long pos) throws IOException {
            mSharedRaf = raf;
            mOffset = pos;
            mLength = raf.length();
        }

        @Override
        public int available() throws IOException {
            return (mOffset < mLength ? (int)(mLength - mOffset) : 0);
        }

        @Override
        public int read() throws IOException {
            byte[] singleByteBuf = new byte[1];
            // Masks the byte to 0 to 255, so -1 can only mean end of data.
            return (read(singleByteBuf, 0, 1) == 1) ? singleByteBuf[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (mSharedRaf) {
                mSharedRaf.seek(mOffset);
                // Clamps the request to the bytes left before mLength; when none remain, the read
                // returns -1.
                if (len > mLength - mOffset) {
                    len = (int)(mLength - mOffset);
                }
                int count = mSharedRaf.read(b, off, len);
                if (count > 0) {
                    mOffset += count;
                    return count;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public long skip(long n) throws IOException {
            // Only moves the logical offset, clamped to the remaining length; the file is not
            // touched.
            if (n > mLength - mOffset) {
                n = mLength - mOffset;
            }
            mOffset += n;
            return n;
        }
    }

    static class ZipInflaterInputStream extends InflaterInputStream {
        ZipEntry mEntry;
        long mBytesRead = 0;
        boolean mClosed = false;
        public ZipInflaterInputStream(InputStream is, Inflater inf, int bsize, ZipEntry entry) {
            super(is, inf, bsize);
            mEntry = entry;
        }

        @Override
        public int read(byte[] buffer, int off, int nbytes) throws IOException {
            int nRead = 0;
            int nTotal = nbytes;
            // Keeps calling the inflater until the request is full or the data ends, so callers
            // get full reads except at the end.
            while (nbytes > 0) {
                nRead = super.read(buffer, off, nbytes);
                if (nRead == -1) {
                    break;
                } else {
                    off += nRead;
                    nbytes -= nRead;
                    mBytesRead += nRead;
                }
            }

            // For example, a request of 100 bytes that receives 60 and then end of data returns
            // 60; receiving nothing returns -1.
            return (nTotal > nbytes) ? (nTotal - nbytes) : -1;
        }

        @Override
        public int available() throws IOException {
            if (mClosed) {
                return 0;
            }
            // Reports the entry's uncompressed bytes not yet returned, or 0 once the underlying
            // inflater stream reports none left.
            return (super.available() == 0) ? 0 : (int) (mEntry.getSize() - mBytesRead);
        }

        @Override
        public void close() throws IOException {
            // The flag makes repeated close calls harmless and makes available() return 0
            // afterwards.
            if (!mClosed) {
                mClosed = true;
                super.close();
            }
        }
    }

    /**
     * Writes the int in little-endian order: 0x01020304 at offset 0 gives bytes 04, 03, 02, 01.
     */
    static byte[] toByteArray(int in, byte[] out, int offset) {
        out[offset + 0] = (byte) in;
        out[offset + 1] = (byte) (in >> 8);
        out[offset + 2] = (byte) (in >> 16);
        out[offset + 3] = (byte) (in >> 24);
        return out;
    }

    static byte[] toByteArray(int in, int outSize) {
        // Only the first four bytes of the new array are written, so outSize must be at least 4.
        return toByteArray(in, new byte[outSize], 0);
    }
}
