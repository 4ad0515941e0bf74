/*
 * Read side of an archive. Entries are found by name or enumerated, and are either read whole into
 * a byte array or opened as a stream. A password can be set for encrypted entries.
 */
package com.elnovex.util.zip;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public interface ZipReader extends Closeable {
	public static final int RECOVERY = 1;

	public void close() throws IOException;
	public byte[] read(String name) throws IOException;
	public ZipEntry getEntry(String name);
	public void setPassword(String password);
	public InputStream getInputStream(ZipEntry zipEntry) throws IOException;
	public int size();
	public String getName();
	public boolean isEncrypt();
	public Enumeration<? extends ZipEntry> entries();
}
