/*
 * Writes a ZIP archive to the wrapped stream, with each entry either stored as-is or passed
 * through an Encoding for the AES method, and ends it with a trailer block holding the archive
 * length and the checksum reported by the underlying stream. Entries follow a putNextEntry, write,
 * closeEntry cycle: putNextEntry emits the local header, writes go to the stream or the encoder,
 * and closeEntry calls writeCentralDir, which buffers the entry's central-directory record and
 * advances the running offset. The convenience write methods and move wrap this cycle, and move
 * copies an entry's raw bytes from a FilterReader's file instead of re-encoding them. Shared state
 * carries each entry from header to directory record, so only one entry is open at a time. finish,
 * reached through close, appends the buffered directory, the end record and the trailer.
 */
package com.elnovex.util.zip.impl;

import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipReader;
import com.elnovex.util.zip.ZipWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.zip.CRC32;

public class FilterWriter extends FilterOutputStream implements ZipWriter, ZipConstants {
    private static final int ZIP_LOCAL_HEADER_VERSION_NEEDED = 20;
    
    /**
     * Takes effect only for entries whose own method is still -1 (unset) when they are opened.
     */
    protected int mCompressMethod = STORED;  // write method: 0 (STORED) or 99 (AES)
    /**
     * Names already written, in order; used to reject duplicates and as the entry count in the end
     * record.
     */
    protected final Vector<String> mEntries = new Vector<String>();
    /**
     * Holds central-directory records until finish writes them; set to null by finish, which makes
     * checkClosed fail afterwards.
     */
    protected ByteArrayOutputStream mDir = new ByteArrayOutputStream();  // central directory buffer
    /**
     * Non-null from putNextEntry (or move) until writeCentralDir clears it; write(byte[],int,int)
     * refuses data while it is null.
     */
    protected ZipEntryImpl mCurrentEntry;  
    protected final CRC32 mCrc = new CRC32();
    protected int mOffset = 0;  //the total bytes of all zip entries before cdir
    /**
     * Built up in closeEntry and writeCentralDir to the full byte length of the current entry,
     * then added to mOffset.
     */
    protected int mCurOffset = 0;  //the current offset, this should be added to mOffset

    /**
     * Computed in putNextEntry or move and reused by writeCentralDir, so both headers carry the
     * same name length and bytes.
     */
    protected int mNameLength;
    protected byte[] mNameBytes;
    protected Encoding mEncoder; // encoder for non-stored entries


    
    /**
     * Stored-only writer with no encoder; setMethod(AES) can add one later.
     */
    public FilterWriter(OutputStream os) {
        super(os);
    }
    
    public FilterWriter(OutputStream os, Encoding encoder, int method) {
        super(os);
        // The method is checked before the encoder, so a bad method is reported even when the
        // encoder is also missing.
        if(method != STORED && method != AES) {
            throw new IllegalArgumentException("only support AES and STORED");
        }
        mEncoder = encoder;
        mCompressMethod = method;
        if(mEncoder == null && method != STORED){
            throw new IllegalArgumentException("enc == null and method != STORED");
        }
    }

    /**
     * out is set to null afterwards, so a second close does nothing instead of finishing twice.
     */
    public void close() throws IOException {
        if (out != null) {
            finish();
            out.close();
            out = null;
        }
    }
    
    public void write(byte[] buf) throws IOException {
        if(buf == null) {
            throw new IOException("input = null");
        }
        write(buf, 0, buf.length);
    }
    
    /**
     * Only off + len is checked against the array; the stored path writes bytes unchanged, so the
     * caller's CRC and sizes given to putNextEntry must match what is written here.
     */
    public void write(byte[] buf, int off, int len) throws IOException {
        if(mCurrentEntry == null) {
            throw new IOException("no ZipEntry active");
        }
        if(buf == null) {
            throw new IOException("input = null");
        }
        if(off + len > buf.length) {
            throw new IOException("offset + nbytes > input.length");
        }
        if(mCurrentEntry.mCompressionMethod == STORED) {
            out.write(buf, off, len);
        } else {
            mEncoder.write(buf, off, len);
        }
    }

    @Override
    public void closeEntry() throws IOException {
        checkClosed();
        if(mCurrentEntry == null) {
            return;
        }
        // For encoded entries the value returned by the encoder's footer becomes the start of the
        // entry's length; writeCentralDir then adds the header, name, extra and compressed size.
        if(mCurrentEntry.getMethod() != STORED) {
            mCurOffset = mEncoder.writeFooter();
        } else {
            mCurOffset = 0;
        }
        writeCentralDir();
    }
    
    @Override
    public void write(String name, byte[] data) throws IOException {
        // A null array becomes a zero-length write, which the private write treats as a directory
        // entry.
        write(new ZipEntryImpl(name), data, 0, data == null ? 0 : data.length);
    }
    
    @Override
    public void write(String name, byte data[], int off, int len) throws IOException {
        write(new ZipEntryImpl(name), data, off, len);
    }
    
    @Override
    public void putNextEntry(ZipEntry zipEntry) throws IOException {
        if(mCurrentEntry != null) {
            closeEntry();
        }
        ZipEntryImpl ze = (ZipEntryImpl) zipEntry;
        // A stored entry's header is written before its data, so CRC and size must already be
        // known; an entry with method -1 counts as stored when the writer's default is STORED.
        if(ze.getMethod() == STORED 
                || (mCompressMethod == STORED && ze.getMethod() == -1)) {
            if(ze.mCrc == -1) {
                throw new IOException("CRC mismatch");
            }
            // At least one size must be given; if both are, they must be equal, since stored data
            // is not compressed.
            if(ze.mSize == -1 && ze.mCompressedSize == -1) {
                throw new IOException("Size mismatch");
            }
            if(ze.mSize != ze.mCompressedSize && ze.mCompressedSize != -1 && ze.mSize != -1) {
                throw new IOException("Size mismatch");
            }

        }
        checkClosed();
        if(mEntries.contains(ze.mName)) {
            throw new IOException("Entry already exists: " + ze.mName);
        }
        mNameLength = utf8Count(ze.mName);
        // The name length is a two-byte header field, so the limit is 65535 UTF-8 bytes.
        if(mNameLength > 0xffff) {
            throw new IllegalArgumentException("Name too long: " + mNameLength + " UTF-8 bytes");
        }
        mCurrentEntry = ze;
        // The name is reserved before any bytes are written, so a later failure still blocks reuse
        // of it.
        mEntries.add(mCurrentEntry.mName);
        if(mCurrentEntry.getMethod() == -1) {
            mCurrentEntry.setMethod(mCompressMethod);
        }
        if(mCurrentEntry.getMethod() != STORED) {
            mEncoder.init(mCurrentEntry);
        }
        // The UTF-8 flag is always set because names are encoded by toUTF8Bytes, not in the
        // platform charset.
        int flag = FilterReader.GPBF_UTF8_FLAG | mCurrentEntry.getFlags();
        mCurrentEntry.setFlags(flag);
        writeLong(out, LOCSIG);
        writeShort(out, ZIP_LOCAL_HEADER_VERSION_NEEDED);       // Version needed to extract
        writeShort(out, flag);     // General purpose bit flags
        writeShort(out, mCurrentEntry.getMethod());
        if(mCurrentEntry.getTime() == -1) {
            mCurrentEntry.setTime(System.currentTimeMillis());
        }
        writeShort(out, mCurrentEntry.mTime);
        writeShort(out, mCurrentEntry.mDate);
        // For STORED, whichever size is missing is copied from the other, so both sizes written
        // here equal mSize.
        if(mCurrentEntry.getMethod() == STORED) {
            if(mCurrentEntry.mSize == -1) {
                mCurrentEntry.mSize = mCurrentEntry.mCompressedSize;
            } else if(mCurrentEntry.mCompressedSize == -1) {
                mCurrentEntry.mCompressedSize = mCurrentEntry.mSize;
            }
            writeLong(out, mCurrentEntry.mCrc);      // CRC-32 checksum
            writeLong(out, mCurrentEntry.mSize);  // Compressed size
            writeLong(out, mCurrentEntry.mSize);      // Uncompressed size
        } else if(mCurrentEntry.getMethod() == AES) {
            // AES entries carry CRC 0 in the header, with the sizes the caller supplied.
            writeLong(out, 0);
            writeLong(out, mCurrentEntry.mCompressedSize);
            writeLong(out, mCurrentEntry.mSize);  // Uncompressed size
        }else {
            writeLong(out, 0);     // CRC-32 checksum
            writeLong(out, 0);     // Compressed size
            writeLong(out, 0);     // Uncompressed size
        }
        writeShort(out, mNameLength);
        if (mCurrentEntry.mExtra != null) {
            writeShort(out, mCurrentEntry.mExtra.length);
        } else {
            writeShort(out, 0);
        }
        mNameBytes = toUTF8Bytes(mCurrentEntry.mName, mNameLength);
        out.write(mNameBytes);   // copies out the name bytes
        if(mCurrentEntry.mExtra != null) {      // add extra stuff
            out.write(mCurrentEntry.mExtra);
        }
        // The encoder's own header follows the name and extra field, before any entry data.
        if(mCurrentEntry.mCompressionMethod != STORED) {
            mEncoder.writeHeader();
        }
    }
    
    /**
     * Writes the low four bytes little-endian and drops the rest; returns the argument so callers
     * can add it to a running offset.
     */
    private long writeLong(OutputStream os, long l) throws IOException {
        os.write((int) (l & 0xffL));   // least significant
                        os.write((int) (l >> 8) & 0xff);
                        os.write((int) (l >> 16) & 0xff);
                        os.write((int) (l >> 24) & 0xff);   // most significant
        return l;
    }
    
    /**
     * Writes the low two bytes little-endian and returns the argument unchanged.
     */
    private int writeShort(OutputStream os, int i) throws IOException {
        os.write(i & 0xff); // least significant
                        os.write((i >> 8) & 0xff); // most significant
        return i;
    }
    
    /**
     * Counts one byte per char below 0x80, two below 0x800 and three otherwise; for example "aé€"
     * gives 1 + 2 + 3 = 6.
     */
    static  int utf8Count(String value) {
        int total = 0;
        int i = value.length();
        while(--i >= 0) {
            char ch = value.charAt(i);
            if(ch < 0x80) {
                total++;
            }else if(ch < UTF8_CH) {
                total += 2;
            }else {
                total += 3;
            }
        }
        return total;
    }
    
    private static final int UTF8_CH = 0x800;
    private static final int UTF8_MSK = 0x3F;
    private static final int UTF8_MSK1 = 0xC0;
    private static final int UTF8_MSK2 = 0xE0;
    private static final int UTF8_OFF1 = 6;
    private static final int UTF8_OFF2 = 12;
    
    /**
     * Fills the array from its end backward, so bytes_len must equal utf8Count(value) or the
     * indices run out or leave leading zeros; 'é' (0xE9) becomes 0xC3 0xA9.
     */
    static byte[] toUTF8Bytes(String value, int bytes_len) {
        byte buf[] = new byte[bytes_len];
        int pos = buf.length;
        int i = value.length();
        while(--i >= 0) {
            char ch = value.charAt(i);
            if(ch < 0x80) {
                buf[--pos] = (byte) ch;
            } else if(ch < UTF8_CH) {
                buf[--pos] = (byte) (0x80 | (ch & UTF8_MSK));
                buf[--pos] = (byte) (UTF8_MSK1 | (ch >> UTF8_OFF1));
            } else {
                buf[--pos] = (byte) (0x80 | (ch & UTF8_MSK));
                buf[--pos] = (byte) (0x80 | ((ch >> UTF8_OFF1) & UTF8_MSK));
                buf[--pos] = (byte) (UTF8_MSK2 | (ch >> UTF8_OFF2));
            }
        }
        return buf;
    }

    private void checkClosed() throws IOException {
        if(mDir == null) {
            throw new IOException("Stream is closed");
        }
    }
    
    /**
     * Whole-buffer entry: any open entry is closed, CRC and sizes are filled in before
     * putNextEntry (which needs them for stored entries), then the data is written and the entry
     * closed.
     */
    private void write(ZipEntry zipEntry,  byte buf[], int off, int len) throws IOException {
        if(mCurrentEntry != null) {
            closeEntry();
        }
        ZipEntryImpl ze = (ZipEntryImpl) zipEntry;
        if(ze.mCompressionMethod == -1) {
            ze.setMethod(mCompressMethod);
        }
        // A null buffer makes a stored zero-length entry with CRC 0, whatever method was chosen
        // above.
        if(buf == null) { //write a directory
            zipEntry.setCrc(0);
            zipEntry.setSize(0);
            zipEntry.setMethod(STORED);
            zipEntry.setCompressedSize(0);
        }else {
            if(off + len > buf.length) {
                throw new IOException("offset + nbytes > input.length");
            }
            if(zipEntry.getMethod() != AES) {
                mCrc.reset();
                mCrc.update(buf, off, len);
                zipEntry.setCrc(mCrc.getValue());
                zipEntry.setSize(len);
                zipEntry.setCompressedSize(len);

            }else {
                zipEntry.setCrc(0);
                zipEntry.setSize(len);
                // Compressed size is the data length plus 28, so 100 bytes of input are recorded
                // as 128.
                zipEntry.setCompressedSize(len + 28); // AES overhead
            }
        }
        putNextEntry(zipEntry);
        if(buf != null) {
            write(buf, off, len);
        }
        closeEntry();
    }

    public void setComment(String comment) {
        
    }

    @Override
    public void setMethod(int method) {
        // Setting the current method again keeps the existing encoder and its password; switching
        // to AES creates a fresh AESOutputStream on the same underlying stream.
        if(mCompressMethod != method) {
            if(method == STORED) {
                mEncoder = null;
                mCompressMethod = method;
            } else {
                if(method != AES) {
                    throw new IllegalArgumentException("");
                }
                mEncoder = new AESOutputStream(out);
                mCompressMethod = method;
            }
        }
    }

    @Override
    public void setLevel(int level) {
        // In stored mode there is no encoder, so the level and password are ignored without error.
        if(mEncoder != null) {
            mEncoder.setLevel(level);
        }
    }

    @Override
    public void setPassword(String password) {
        if(mEncoder != null) {
            mEncoder.setPassword(password);
        }
    }

    @Override
    public void write(String name, File file) throws IOException {
        if(mCurrentEntry != null) {
            closeEntry();
        }
        // A null file, a directory or a missing path falls through to the IOException below.
        if(file != null && file.isFile()) {
            ZipEntryImpl ze = new ZipEntryImpl(name);
            if(ze.mCompressionMethod == -1) {
                ze.setMethod(mCompressMethod);
            }
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            int len = (int) raf.length();
            // Reads in chunks of at most 4096 bytes; for an empty file the array has length 0,
            // reads return 0 and both loops end at once, giving a zero-length entry.
            byte[] tmp = new byte[len > 4096 ? 4096 : len];
            // Non-AES entries need the CRC before the header, so the file is read once for the
            // checksum, rewound with seek(0), and read again for the data.
            if(mCompressMethod != AES) {
                mCrc.reset();
                int nread;
                while((nread = raf.read(tmp)) > 0) {
                    mCrc.update(tmp, 0, nread);
                }
                raf.seek(0L);
                ze.setCrc(mCrc.getValue());
                ze.setSize(len);
                ze.setCompressedSize(len);
            } else {
                ze.setCrc(0);
                ze.setSize(len);
                ze.setCompressedSize(len + 28); // AES overhead
            }
            putNextEntry(ze);
            int nread;
            while((nread = raf.read(tmp)) > 0) {
                write(tmp, 0, nread);
            }
            raf.close();
            closeEntry();
            return;
        }
        throw new IOException("InputStream = null");
    }

    @Override
    public boolean write(ZipReader zipReader, ZipEntry zipEntry, byte[] buf) throws IOException {
        // Returns false without writing when the name is already used, as move does.
        if(mEntries.contains(zipEntry.getName())) {
            return false;
        }
        int method = zipEntry.getMethod();
        if(zipEntry.isDirectory()) {
            write(zipEntry, null, 0, 0);
        } else if(method == mCompressMethod && method == STORED) {
            move(zipReader, zipEntry, buf);
        } else if(method == mCompressMethod && method == AES
                && mEncoder.getPassword().equals(((FilterReader) zipReader).mPassword)) {
            // same encryption and password: copy the raw entry
            move(zipReader, zipEntry, buf);
        } else {
            // Otherwise the entry is decoded through the reader and written again under this
            // writer's method.
            if(method != STORED && method != AES && method != DEFLATED) {
                throw new IOException("entry method mismatch");
            }
            InputStream in = zipReader.getInputStream(zipEntry);
            // The buffer is sized from available() and filled with a single read; the count read
            // becomes the new entry's length, and -1 yields an empty entry.
            int len = in.available();
            if(buf == null || len > buf.length) {
                buf = new byte[len];
            }
            int nread = in.read(buf);
            write(zipEntry.getName(), buf, 0, nread == -1 ? 0 : nread);
        }
        return true;
    }
    
    /**
     * Also sets the entry's total length: mCurOffset becomes its starting value plus 30 +
     * compressed size + name length + extra length, e.g. a stored 100-byte entry named "a.txt"
     * with no extra adds 30 + 100 + 5 = 135.
     */
    private void writeCentralDir() throws IOException {
        mCurOffset += 0 + 30;  // fixed size of the local file header
        writeLong(mDir, CENSIG);        // CEN header signature
        writeShort(mDir, ZIP_LOCAL_HEADER_VERSION_NEEDED);         // Version created by
        writeShort(mDir, ZIP_LOCAL_HEADER_VERSION_NEEDED);         // Version needed to extract
        writeShort(mDir, mCurrentEntry.mFlags);       // General purpose bit flags
        writeShort(mDir, mCurrentEntry.getMethod());
        writeShort(mDir, mCurrentEntry.mTime);            // Last modification time
        writeShort(mDir, mCurrentEntry.mDate);            // Last modification date
        
        // Write CEN end fields
        writeLong(mDir, mCurrentEntry.mCrc);     // CRC-32 checksum
        mCurOffset +=  writeLong(mDir, mCurrentEntry.mCompressedSize);// Compressed size
        writeLong(mDir, mCurrentEntry.mSize);     // Uncompressed size
        mCurOffset +=  writeShort(mDir, mNameLength);
        if (mCurrentEntry.mExtra != null) { // Extra length
            mCurOffset += writeShort(mDir, mCurrentEntry.mExtra.length);
        } else  {
            writeShort(mDir, 0);
        }
        String comment = mCurrentEntry.getComment();
        // This is the byte count in the platform charset, the same encoding used for the bytes
        // written below.
        writeShort(mDir, comment == null ? 0 : comment.getBytes().length); // Comment length
        writeShort(mDir, 0);         // File Disk Number
        writeShort(mDir, 0);         // Internal File attribute
        writeLong(mDir, 0);      //External File attribute
        // mOffset still points at this entry's local header here; it moves past the entry only
        // below.
        writeLong(mDir, mOffset);        // local header offset
        mDir.write(mNameBytes);
        mNameBytes = null;
        if(mCurrentEntry.mExtra != null) { // Write extra
            mDir.write(mCurrentEntry.mExtra);
        }
        mOffset += mCurOffset;
        if (comment != null) {              // Write file comment
            mDir.write(comment.getBytes());
        }
        // Clearing these fields ends the entry; putNextEntry can then open the next one.
        mCurOffset = 0;
        mCurrentEntry = null;
        mCrc.reset();
    }

    @Override
    public boolean move(ZipReader zipReader, ZipEntry zipEntry, byte[] buf) throws IOException {
        if(zipReader == null || zipEntry == null) {
            throw new IllegalArgumentException();
        }
        if(mCurrentEntry != null) {
            closeEntry();
        }
        if(mEntries.contains(zipEntry.getName())) {
            return false;
        }
        
        ZipEntryImpl ze = (ZipEntryImpl) zipEntry;
        mEntries.add(ze.mName);
        int nread = 0;
        if(buf == null) {
            buf = new byte[4096];
        }
        // Local header plus name, extra and compressed data, e.g. 30 + 5 + 100 = 135 bytes, copied
        // byte for byte from the source.
        int size = (int)(30 + ze.mNameLen + ze.mCompressedSize);
        if(ze.mExtra != null) {
            size += ze.mExtra.length;
        }
        RandomAccessFile zip = ((FilterReader) zipReader).getRandomAccessFile();
        // The reader's file is shared, so the seek and the reads are held under its lock so they
        // do not interleave with other users of the same file.
        synchronized (zip) {
            zip.seek(ze.mLocalHeaderRelOffset);
            //perform copy
            while(size > 0) {
                // A read returning -1 means the source is shorter than the expected size.
                nread = zip.read(buf, 0, (size < buf.length ? size : buf.length));
                if(nread != -1) {
                    out.write(buf, 0, nread);
                    size -= nread;
                } else {
                    throw new IOException("Unexpected end of source archive");
                }
            }
        }
        // Makes the copied entry current and rebuilds its name bytes so writeCentralDir can add
        // its directory record and advance mOffset by the copied length.
        mCurrentEntry = ze;
        mNameLength = utf8Count(mCurrentEntry.mName);
        mNameBytes = toUTF8Bytes(mCurrentEntry.mName, mNameLength);
        writeCentralDir();
        return true;
    }

    private void finish() throws IOException {
        if (out == null) {
            throw new IOException("Stream is closed");
        }
        // mDir is null once finish has run, so repeated calls return without writing anything.
        if(mDir == null) {
            return;  // finish is called already
        }
        if (mEntries.size() == 0) {
            throw new IOException("No entries");
        }
        if(mCurrentEntry != null) {
            closeEntry();
        }
        // Directory size is taken before the end record is appended, so it covers only the entry
        // records.
        int cdirSize = mDir.size();
        writeLong(mDir, ENDSIG);        // END record signature
        writeShort(mDir, 0);   // number of this disk
        writeShort(mDir, 0);   // central directory start disk
        writeShort(mDir, mEntries.size()); // number of directory entries on disk
        writeShort(mDir, mEntries.size()); // total number of directory entries
        writeLong(mDir, cdirSize);        // length of central directory
        writeLong(mDir, mOffset);         // offset of central directory
        
        out.write(mDir.toByteArray());
        
        // The end record written above lacks its final comment-length field; the trailer supplies
        // it with the 18-byte value, so totallen is the entry data plus directory plus end record
        // plus this 20-byte trailer, i.e. the whole archive.
        long totallen = mOffset + mDir.size() + COMMENT_SIZE + 2; //add comment
        mDir = null;
        ByteArrayOutputStream comment = new ByteArrayOutputStream(COMMENT_SIZE + 2); 
        // The underlying stream must be a CrcFileOutputStream, or this cast throws; its checksum
        // is read before the trailer is written.
        long crc = ((CrcFileOutputStream) out).getCrc();
        writeShort(comment, COMMENT_SIZE);
        comment.write("EREB".getBytes());
        writeShort(comment, 0);
        writeLong(comment, totallen);
        writeLong(comment, crc);
        writeLong(comment, crc);
        comment.writeTo(out);
    }
    
    /**
     * Length of the trailer that follows the comment-length field: 4 + 2 + 4 + 4 + 4 bytes.
     */
    static final int COMMENT_SIZE = 18;
}
