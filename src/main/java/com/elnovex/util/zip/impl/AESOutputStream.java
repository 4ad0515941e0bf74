/*
 * Encrypts one entry's data with AES and appends a 10-byte tag, in the layout that AESInputStream
 * reads back. Calls must come in a fixed order. First setPassword, then init with the entry, which
 * draws a fresh salt, derives the keys and marks the entry. Next writeHeader, then the data
 * writes, and last writeFooter for the tag. Each write encrypts before passing bytes on, so stored
 * data is the plaintext's length plus 28 bytes of header and tag.
 */
package com.elnovex.util.zip.impl;

import com.elnovex.utils.latest.encryption.AesHmac;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class AESOutputStream extends Encoding implements ZipConstants{
	static final int HMAC_SIZE = 20;
	static final int AUTHEN_CODE_SIZE = 10;
	static final int KEY_PKDF_SIZE = 66;
	static final int KEY_SIZE_BIT = 256;
	static final int KEY_SIZE_BYTE = KEY_SIZE_BIT /8;

	private final byte[] mSalt = new byte[16];
	private final byte[] mVerification = new byte[2];
	private final byte[] mHmacResult = new byte[HMAC_SIZE];
	private String mPassword;
	/**
	 * One SecureRandom is shared by all instances for drawing salts.
	 */
	private static final Random RANDOM = new SecureRandom();
	private final AesHmac mEncoder = new AesHmac();
	
	private final byte[] mAesKey = new byte[KEY_SIZE_BYTE];
	private final byte[] mMacKey = new byte[KEY_SIZE_BYTE];

	private static final int AES_FALG = 0x99;
	private static final int AES_SIZE = 0x7;
	private static final int AES_VEND0 = 0x41;
	private static final int AES_VEND1 = 0x45;
	
	public AESOutputStream(OutputStream out) {
		super(out);
	}

	public void close() throws IOException {
		super.close();
	}

	@Override
	public void write(byte[] buff) throws IOException {
		write(buff, 0, buff.length);
	}

	@Override
	public void write(byte[] buff, int offset, int count) throws IOException {
		if (offset > buff.length || offset < 0) {
			throw new ArrayIndexOutOfBoundsException("Offset out of bounds: "+ offset);
		}
		if (count < 0 || count > buff.length - offset) {
			throw new ArrayIndexOutOfBoundsException("Length out of bounds: "	+ count);
		}
		// A copy is encrypted, so the caller's buffer keeps its data.
		byte[] cipher = Arrays.copyOfRange(buff, offset, offset + count);
		mEncoder.encrypt(cipher, 0, count);
		out.write(cipher);
	}

	@Override
	public void write(int i) throws IOException {
		// Single-byte writes are refused, so data must go through the array writes.
		throw new IOException("it doesn't support");
	}

	@Override
	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	public void init(Object header) throws IOException {
		// init needs the password, so setPassword must come first.
		if (mPassword == null)
			throw new IllegalArgumentException((mPassword == null)?"password == null" : "salt == null");
		// A fresh salt per entry gives each entry its own keys even under one password.
		RANDOM.nextBytes(mSalt);
		byte[] sr = new byte[KEY_PKDF_SIZE];
		// The 66 derived bytes split as the AES key, the MAC key and the 2-byte check value,
		// matching the split in AESInputStream.
		AesHmac.pbkdf2Hmac(mPassword,mSalt,sr);
		System.arraycopy(sr, 0, mAesKey, 0, KEY_SIZE_BYTE);
		System.arraycopy(sr, KEY_SIZE_BYTE, mMacKey, 0, KEY_SIZE_BYTE);
		System.arraycopy(sr, 64, mVerification, 0, 2);
		mEncoder.init(mAesKey, mMacKey);
		// The header must be a ZipEntryImpl, or this cast throws.
		ZipEntryImpl ze = (ZipEntryImpl) header;
		// No CRC is kept for the entry; AESInputStream.checkEnd compares the tag instead. Flag bit
		// 0 is set while other flag bits are kept.
		ze.setCrc(0);
		ze.setFlags(ze.getFlags() | 1);
		byte[] extra = new byte[11];
		extra[0] = 1;
		extra[1] = (byte) AES_FALG;
		extra[2] = (byte) AES_SIZE;
		extra[3] = 0;
		extra[4] = 2;
		extra[5] = 0;
		extra[6] = (byte) AES_VEND0;
		extra[7] = (byte) AES_VEND1;
		extra[8] = 3;
		extra[9] = 0;
		// Bytes 9 and 10 stay zero, which AESInputStream requires before it will decrypt.
		extra[10] = 0;
		ze.setExtra(extra);
	}

	@Override
	public void writeHeader() throws IOException {
		// These 18 bytes come before the data, which is why AESInputStream starts decrypting at
		// position + 18.
		out.write(mSalt);
		out.write(mVerification);
	}


	@Override
	public int writeFooter() throws IOException {
		// doFinal fills a 20-byte result, but only its first 10 bytes are stored, matching the
		// reader's AUTH_SIZE.
		mEncoder.doFinal(mHmacResult);
		out.write(mHmacResult, 0, AUTHEN_CODE_SIZE);
		return 0;
	}

	@Override
	String getPassword() {
		return mPassword;
	}
}
