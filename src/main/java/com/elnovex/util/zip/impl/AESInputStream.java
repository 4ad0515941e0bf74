/*
 * Decrypts one AES entry by reading straight from a RandomAccessFile shared with other streams.
 * The constructor reads the 16-byte salt and 2-byte check value at the entry start, derives the
 * keys and rejects a wrong password before any data is read. It also reads the 10-byte tag stored
 * after the data. Decoding.read then drives decrypt on each chunk, and checkEnd runs once the last
 * data byte is consumed.
 */
package com.elnovex.util.zip.impl;

import com.elnovex.utils.latest.encryption.AesHmac;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class AESInputStream extends Decoding implements ZipConstants{
	
	private static final int AUTH_SIZE = 10;

	private final byte[] mAuth = new byte[AUTH_SIZE];
	private final AesHmac mDecoder  = new AesHmac();
	
	public AESInputStream(RandomAccessFile raf, int position, String password, ZipEntryImpl zipEntry) throws IOException {
		super(raf,position);
		if(password == null || password.isEmpty())
			throw new IllegalArgumentException("password is empty");
		byte[] extra = zipEntry.getExtra();
		
		if(extra == null)
			throw new IOException("extran = null");
		// AESOutputStream.init writes these two extra bytes as zero; any other value is refused.
		if(extra[9]!=0 || extra[10]!= 0){
			throw new IOException("entry is not STORED AES method");
		}
		byte[] salt = new byte[16];
		byte[] veri = new byte[2];
		synchronized (raf) {
			raf.seek(position);
			raf.read(salt);
			raf.read(veri);
		}
		// The 66 derived bytes split into AES key 0–31, MAC key 32–63 and check value 64–65. Only
		// the check value is compared here.
		byte result[] = new byte[66];
		AesHmac.pbkdf2Hmac(password,salt, result);
		if(veri[0] != result[64] || veri[1] != result[65])
			throw new IOException("password is error");

		byte[] aesKey = new byte[32];
		byte[] macKey = new byte[32];
		System.arraycopy(result, 0, aesKey, 0, 32);
		System.arraycopy(result, 32, macKey, 0, 32);
		mDecoder.init(aesKey, macKey);
		mSharedRaf = raf;
		// Data starts after the 18 header bytes, and mLength is its absolute end. For example,
		// position 100 and size 50 give data at 118–167, with the tag read from 168.
		mOffset = position + 18;
		mLength = (int) (mOffset + zipEntry.getSize());

		synchronized (mSharedRaf) {
			mSharedRaf.seek(mLength);
			raf.read(mAuth);
		}
	}


	@Override
	protected void decrypt(byte[] buff,int offset, int readCount) throws IOException {
		if(offset < 0 ){
			throw new IOException("aes decrypt offset < 0");
		}
		// Clamps the count to the buffer; a non-positive count is an error.
		if(offset + readCount > buff.length )
			readCount = buff.length - offset;
		if(readCount <= 0)
			throw new IOException("aes decrypt length < 0");
		mDecoder.decrypt(buff, offset, readCount);
	}

	

	@Override
	protected boolean checkEnd() {
		byte[] result = new byte[AUTH_SIZE];
		mDecoder.doFinal(result);
		// Compares the 10 stored tag bytes with the 10 that doFinal places in result.
		return Arrays.equals(mAuth, result);
	}
}
