/*
 * Holds the fields of one zip entry and decodes them from two header layouts. The central
 * directory record, 46 fixed bytes, is read field by field from a stream through a
 * LittleEndianReader. The local header, 30 fixed bytes, is sliced from a byte array. Both paths
 * decode little-endian through toInt and toShort, so lengths and sizes come out unsigned. getTime
 * and setTime are the only code that unpacks or packs the DOS time and date.
 */
package com.elnovex.util.zip.impl;

import com.elnovex.util.zip.ZipEntry;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipException;

/**
 * A zip entry: made by name for writing, or read from a central directory record or a local
 * header. Unset values are -1; time and date are kept in the DOS form the headers hold.
 */
public class ZipEntryImpl implements ZipEntry, ZipConstants {
	String mName;
	String mComment;
	/**
	 * Values read from headers are unsigned, so a stored 0xFFFFFFFF becomes 4294967295 and never
	 * collides with the -1 that marks an unset value.
	 */
	long mCrc = -1;
	long mSize = -1;
	long mCompressedSize = -1;
	int mCompressionMethod = -1;
	int mTime = -1;
	int mDate = -1;
	int mFlags = 0;
	int mNameLen = -1;
	byte[] mExtra;
	long mLocalHeaderRelOffset = -1;

	public ZipEntryImpl(String name) {
		if (name == null) {
			throw new NullPointerException();
		}
		mName = name;
	}

	/**
	 * Reads one central directory record from in.
	 */
	ZipEntryImpl(LittleEndianReader ler, InputStream in) throws IOException {
		if (ler.readIntLE(in) != CENSIG) {
			throw new ZipException("Central Directory Entry not found");
		}
		// Ignored fields are still read, in the record's exact order, to keep the stream aligned.
		// Name, extra and comment follow the fixed part, which leaves the stream at the next
		// record.
		ler.readShortLE(in); // version made by
		ler.readShortLE(in); // version needed to extract
		mFlags = ler.readShortLE(in);
		mCompressionMethod = ler.readShortLE(in);
		mTime = ler.readShortLE(in);
		mDate = ler.readShortLE(in);
		mCrc = ler.readIntLE(in);
		mCompressedSize = ler.readIntLE(in);
		mSize = ler.readIntLE(in);
		mNameLen = ler.readShortLE(in);
		int extraLen = ler.readShortLE(in);
		int commentLen = ler.readShortLE(in);
		ler.readShortLE(in); // disk number start
		ler.readShortLE(in); // internal attributes
		ler.readIntLE(in); // external attributes
		mLocalHeaderRelOffset = ler.readIntLE(in);

		byte[] name = new byte[mNameLen];
		readFully(in, name);
		// The name is always decoded as UTF-8, whatever the flags say.
		mName = new String(name, StandardCharsets.UTF_8);
		if (extraLen > 0) {
			mExtra = new byte[extraLen];
			readFully(in, mExtra);
		}
		if (commentLen > 0) {
			byte[] comment = new byte[commentLen];
			readFully(in, comment);
			mComment = new String(comment);
		}
	}

	/**
	 * Reads the local header that starts at buf[0] and lies at offset in the file.
	 */
	ZipEntryImpl(byte[] buf, int offset) throws IOException {
		if (buf.length < 30 || toInt(buf, 0) != LOCSIG) {
			throw new ZipException("Local File Header not found");
		}
		mFlags = toShort(buf, 6);
		mCompressionMethod = toShort(buf, 8);
		mTime = toShort(buf, 10);
		mDate = toShort(buf, 12);
		mCrc = toInt(buf, 14);
		mCompressedSize = toInt(buf, 18);
		mSize = toInt(buf, 22);
		mNameLen = toShort(buf, 26);
		int extraLen = toShort(buf, 28);
		// Checked before slicing, so a name or extra length running past the end of buf throws
		// ZipException instead of an index error.
		if (30 + mNameLen + extraLen > buf.length) {
			throw new ZipException("Local File Header too long");
		}
		mName = new String(buf, 30, mNameLen, StandardCharsets.UTF_8);
		if (extraLen > 0) {
			mExtra = new byte[extraLen];
			System.arraycopy(buf, 30 + mNameLen, mExtra, 0, extraLen);
		}
		mLocalHeaderRelOffset = offset;
	}

	/**
	 * Little-endian unsigned 32 bit value at buf[offset].
	 */
	public static long toInt(byte[] buf, int offset) {
		// Masking with 0xFFL stops bytes of 0x80 and above from sign-extending. For example, the
		// bytes 50 4B 03 04 give 0x04034b50, which is LOCSIG.
		return (buf[offset] & 0xFFL) | (buf[offset + 1] & 0xFFL) << 8
				| (buf[offset + 2] & 0xFFL) << 16 | (buf[offset + 3] & 0xFFL) << 24;
	}

	private static int toShort(byte[] buf, int offset) {
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8;
	}

	private static void readFully(InputStream in, byte[] b) throws IOException {
		for (int off = 0, n; off < b.length; off += n) {
			n = in.read(b, off, b.length - off);
			if (n < 0) {
				throw new EOFException();
			}
		}
	}

	public String getName() {
		return mName;
	}

	public long getTime() {
		if (mTime == -1) {
			return -1;
		}
		GregorianCalendar cal = new GregorianCalendar();
		// Cleared so the current milliseconds do not leak into the result; the set below replaces
		// every other field.
		cal.set(Calendar.MILLISECOND, 0);
		// In mDate, bits 0-4 hold the day, 5-8 the month and 9-15 the years since 1980. In mTime,
		// bits 0-4 hold seconds/2, 5-10 the minute and 11-15 the hour. Calendar months start at 0,
		// hence the -1, and the result is read in the local time zone.
		cal.set(1980 + ((mDate >> 9) & 0x7f), ((mDate >> 5) & 0xf) - 1, mDate & 0x1f,
				(mTime >> 11) & 0x1f, (mTime >> 5) & 0x3f, (mTime & 0x1f) << 1);
		return cal.getTimeInMillis();
	}

	public void setTime(long time) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time);
		int year = cal.get(Calendar.YEAR);
		if (year < 1980) {
			// Years before 1980 cannot be packed, so they become 0x21, which decodes to 1 January
			// 1980 at midnight.
			mDate = 0x21;
			mTime = 0;
		} else {
			mDate = cal.get(Calendar.DATE) | (cal.get(Calendar.MONTH) + 1) << 5 | (year - 1980) << 9;
			// Seconds are halved, so odd seconds are lost. For example, 10:15:37 packs to 18 |
			// 15<<5 | 10<<11 = 20978, and getTime then returns 10:15:36.
			mTime = cal.get(Calendar.SECOND) >> 1 | cal.get(Calendar.MINUTE) << 5
					| cal.get(Calendar.HOUR_OF_DAY) << 11;
		}
	}

	public boolean isDirectory() {
		return mName.endsWith("/");
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public long getCompressedSize() {
		return mCompressedSize;
	}

	public void setCompressedSize(long compressedSize) {
		mCompressedSize = compressedSize;
	}

	public long getCrc() {
		return mCrc;
	}

	public void setCrc(long crc) {
		mCrc = crc;
	}

	public void setMethod(int method) {
		mCompressionMethod = method;
	}

	public int getMethod() {
		return mCompressionMethod;
	}

	public void setExtra(byte[] data) {
		mExtra = data;
	}

	public byte[] getExtra() {
		return mExtra;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	/**
	 * Bit 0 of the general purpose flags marks an encrypted entry.
	 */
	public boolean isEncrypt() {
		return (mFlags & 1) != 0;
	}

	public int getFlags() {
		return mFlags;
	}

	public void setFlags(int flags) {
		mFlags = flags;
	}

	/**
	 * Reads little-endian values from a stream.
	 */
	static class LittleEndianReader {
		/**
		 * Every read reuses these buffers, so one reader serves one stream at a time.
		 */
		private final byte[] mShort = new byte[2];
		private final byte[] mInt = new byte[4];

		int readShortLE(InputStream in) throws IOException {
			readFully(in, mShort);
			return toShort(mShort, 0);
		}

		long readIntLE(InputStream in) throws IOException {
			readFully(in, mInt);
			return toInt(mInt, 0);
		}
	}
}
