/*
 * Write side of an archive. An entry is added from a descriptor followed by raw byte writes, or in
 * one call from a name plus bytes or a File. It can also be copied or moved from a ZipReader using
 * a caller-supplied buffer. Comment, level, method and password are set on the writer itself.
 */
package com.elnovex.util.zip;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public interface ZipWriter extends Closeable{
	/**
	 * STORED (0) and DEFLATED (8) are the ZIP format's method numbers; AES equals EoxmlConst.AES.
	 */
	public static final int STORED = 0;
	public static final int DEFLATED = 8;
	public static final int AES = 99;
	
	void putNextEntry(ZipEntry zipEntry) throws IOException;
	void closeEntry() throws IOException;
	void write(byte[] bytes) throws IOException;
	void write(byte[] bytes, int offset, int count) throws IOException;
	void write(String name, byte[] bytes) throws IOException;
	void write(String name, byte[] bytes, int offset, int count) throws IOException;
	void write(String key, File file) throws IOException;
	boolean write(ZipReader reader, ZipEntry entry, byte[] buffer) throws IOException;
	boolean move(ZipReader reader, ZipEntry entry, byte[] buffer) throws IOException;
	
	void setComment(String comment);
	void setLevel(int level);
	void setMethod(int method);
	void setPassword(String password);
	void close() throws IOException;
}
