/*
 * Read and write access to one archive entry's metadata: name, time, sizes, checksum, method,
 * extra bytes and comment, plus whether the entry is encrypted.
 */
package com.elnovex.util.zip;

public interface ZipEntry {
	String getName();

	long getTime();
	
	void setTime(long time);
	
	boolean isDirectory();
	
	long getSize();
	
	void setSize(long size);
	
	long getCompressedSize();
	
	void setCompressedSize(long compressedSize);
	
	long getCrc();
	
	void setCrc(long crc);
	
	void setMethod(int method);
	
	int getMethod();
	
	void setExtra(byte[] data);
	
	byte[] getExtra();
	
	String getComment();
	
	void setComment(String comment);
	
	boolean isEncrypt();
}
