/*
 * Base input stream that reads one entry in place from a RandomAccessFile, decrypting each chunk
 * as it arrives. mOffset is the absolute file position of the next unread byte, and mLength is the
 * absolute end set by the subclass. read advances mOffset, and on the read that reaches mLength it
 * asks checkEnd to verify the entry.
 */
package com.elnovex.util.zip.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public abstract class Decoding extends InputStream {
	protected RandomAccessFile mSharedRaf;
	protected int mLength;
	protected int mOffset;
	
	
	public Decoding(RandomAccessFile raf, int offset) {
		super();
		this.mOffset = offset;
		this.mSharedRaf = raf;
	}

	@Override
	public int available() throws IOException{
		return mLength - mOffset;
	}
	
	@Override
	public int read() throws IOException{
		// Single-byte reads, skip and reset are refused, so callers must read into arrays.
		throw new IOException("not support read()");
	}

	@Override
	public int read(byte[] buff) throws IOException {
		return read(buff, 0, buff.length);
	}
	
	/**
	 * @param buff
	 * @param offset
	 * @param readCount
	 * @throws IOException
	 */
	protected  abstract void decrypt(byte[] buff,int offset, int readCount) throws IOException ;

	
	@Override
	public int read(byte[] buff,int off, int len) throws IOException{
		//越界检查
		if (off > buff.length || off < 0) {
			throw new ArrayIndexOutOfBoundsException("Offset out of bounds: "+ off);
		}
		if (len < 0 || len > buff.length - off) {
			throw new ArrayIndexOutOfBoundsException("Length out of bounds: "	+ len);
		}
		int readCount = 0;

		// Each read seeks to this stream's own position while holding the file's lock, so several
		// streams over one file keep their positions apart.
		synchronized(mSharedRaf){
			mSharedRaf.seek(mOffset);
			int limit = mLength - mOffset;
			// At the end it returns -1, or 0 for a zero-length request. The clamp stops reads at
			// mLength, before any bytes past the entry.
			if (limit <= 0) return len == 0 ? 0 : -1;
			if( len > limit) len = limit;
			readCount = mSharedRaf.read(buff, off, len);
			if(readCount > 0){
				decrypt(buff,off,readCount);
				mOffset += readCount;
			}
		}
		
		// The check runs on the read that consumes the last byte; later reads return at the limit
		// test above. A failed check turns that final read into an IOException.
		if(mOffset == mLength){
			if(!checkEnd())
				throw new IOException("check entry error");
		}
		return readCount;
	}
	
	protected abstract boolean checkEnd();

	@Override
	public synchronized void reset() throws IOException{
		throw new IOException("doesn't support reset");
	}
	
	@Override
	public long skip(long byteCount) throws IOException{
		throw new IOException("doesn't support skip");
	}
}
