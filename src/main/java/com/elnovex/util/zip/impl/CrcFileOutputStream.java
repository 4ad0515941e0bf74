/*
 * File output stream that keeps a running CRC-32 of every byte written through it, readable at any
 * time with getCrc. The checksum covers all bytes since construction and is not reset here.
 */
package com.elnovex.util.zip.impl;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class CrcFileOutputStream extends FileOutputStream {
	private final byte[] mOne = new byte[1];
	protected CRC32 mOutCrc = new CRC32();

	public CrcFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}

	public CrcFileOutputStream(File file, boolean append)
			throws FileNotFoundException {
		super(file, append);
	}

	public CrcFileOutputStream(FileDescriptor fd) {
		super(fd);
	}

	public CrcFileOutputStream(String filepath) throws FileNotFoundException {
		super(filepath);
	}

	public CrcFileOutputStream(String filepath, boolean append)
			throws FileNotFoundException {
		super(filepath, append);
	}

	/**
	 * crc校验码
	 * 
	 * @return
	 */
	public long getCrc() {
		return mOutCrc.getValue();
	}

	@Override
	public void write(byte[] buff) throws IOException {
		// Routed to the three-argument write so these bytes are counted too.
		write(buff, 0, buff.length);
	}

	@Override
	public void write(byte[] buff, int offset, int count) throws IOException {
		// The CRC is updated before the file write, so bytes from a failing write are still in the
		// checksum.
		mOutCrc.update(buff, offset, count);
		super.write(buff, offset, count);
	}

	@Override
	public void write(int i) throws IOException {
		// A single byte goes through a reused one-byte buffer on the same counted path.
		mOne[0] = (byte) i;
		write(mOne, 0, 1);
	}

}
