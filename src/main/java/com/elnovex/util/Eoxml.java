/*
 * Combines an archive reader and writer behind one object: reads come from the source archive,
 * while writes, metadata setters and deletions target a temporary archive. The read and write
 * delegates call checkReader or checkWriter first and throw IllegalStateException when that side
 * is missing. When both exist, close() hands reader, writer and the queued deletion names to
 * EoxmlHelper, then closes both. For the four-argument constructor's action, it then copies or
 * moves the temporary file over the source archive. All writing must finish before close().
 */
package com.elnovex.util;

import android.content.ContentValues;

import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * 支持读取和更新资源，资源像zip的目录一样存在
 * 
 * 这个类不是线程安全的
 * 
 */
public class Eoxml implements EoxmlReader, EoxmlWriter {
	private final EoxmlReader mReader;
	private final EoxmlWriter mWriter;
	/**
	 * Entry names queued by deleteEntry; they are used only in close().
	 */
	private final Vector<String> mDels = new Vector<String>();
	/**
	 * Zero or negative means close() leaves the source file untouched; positive values other than
	 * RECOVER and RECOVER_DELETE make close() throw.
	 */
	private final int mAction;
	public static final int RECOVER = 1;
	public static final int RECOVER_DELETE = 2;
	private final String mTempfile;

	public Eoxml(File sfileName, String sAppName, String stmpfileName)
			throws IOException {
		mAction = 0;
		// A null source leaves mReader null, so every checked read method will throw
		// IllegalStateException.
		mReader = sfileName == null ? null : EoxmlFactory.getReader(sfileName);
		// A writer needs both the temp name and the app name; if either is null, writes throw and
		// deleteEntry returns false.
		if (stmpfileName != null && sAppName != null) {
			mTempfile = stmpfileName;
			mWriter = EoxmlFactory.getWriter(stmpfileName, sAppName);
		} else {
			mWriter = null;
			mTempfile = null;
		}
	}

	public Eoxml(String sfileName, String sAppName, String stmpfileName)
			throws IOException {
		mAction = 0;
		mReader = sfileName == null ? null : EoxmlFactory.getReader(sfileName);
		if (stmpfileName != null && sAppName != null) {
			mTempfile = stmpfileName;
			mWriter = EoxmlFactory.getWriter(stmpfileName, sAppName);
		} else {
			mWriter = null;
			mTempfile = null;
		}
	}

	/**
	 * eoxml 支持对已存在的资源可以写入，写入时保存到一个暂存的zip中。关闭时按action处理这个暂存zip。
	 * 
	 * 
	 * @param sfileName
	 *            文件目录
	 * @param sAppName
	 * @param stmpfileName
	 * @param action
	 *            RECOVER=1；关闭时将临时文件拷贝到原文件中
	 *            RECOVER_DELETE=2；关闭时将临时文件移动到原文件处
	 * @throws IOException
	 */
	public Eoxml(String sfileName, String sAppName, String stmpfileName,
			int action) throws IOException {
		// Unlike the other constructors, this one requires all three names, so close() always has
		// a source name to replace. The action value is stored unchecked, and an unsupported one
		// fails only in close().
		if (sfileName != null && sAppName != null && stmpfileName != null) {
			mAction = action;
			mTempfile = stmpfileName;
			mReader = EoxmlFactory.getReader(sfileName);
			mWriter = EoxmlFactory.getWriter(stmpfileName, sAppName);
		} else {
			throw new IllegalArgumentException("arg has null");
		}

	}

	public void close() throws IOException {
		String sfilename = null;
		// The source name is taken while the reader is still open. It stays null without both
		// sides, which cannot happen when an action is set.
		if (mReader != null && mWriter != null) {
			sfilename = mReader.getName();
			EoxmlHelper.moveDocument(mReader, mWriter);
			EoxmlHelper.move(mReader, mWriter, mDels);
		}

		if (mReader != null)
			mReader.close();
		if (mWriter != null)
			mWriter.close();

		// Reader and writer are already closed here, so a failed copy or move leaves the temporary
		// file in place and reports only the replacement failure.
		if (mAction > 0) {
			if (mAction == RECOVER) {
				boolean b = EoxmlHelper.copyFile(new File(mTempfile), new File(
						sfilename));
				if (!b) {
					throw new IOException("copy file error from:" + mTempfile
							+ " : to :" + sfilename);
				}
			} else if (mAction == RECOVER_DELETE) {
				boolean b = EoxmlHelper.moveFile(new File(mTempfile), new File(
						sfilename));
				if (!b) {
					throw new IOException("move file error from:" + mTempfile
							+ " : to :" + sfilename);
				}
			} else {
				throw new IOException("not support action");
			}

		}

	}

	public byte[] read(String filename) throws IOException {
		checkReader();
		return mReader.read(filename);
	}

	public ContentValues read(String entryName, ContentValues wares)
			throws IOException {
		checkReader();
		byte[] dat = mReader.read(entryName);
		// A null from the reader yields null here instead of calling fromXml.
		if (dat == null)
			return null;
		return EoxmlUtils.fromXml(dat, wares);
	}

	public Map<String, String> read(String entryName,
			Map<String, String> wares) throws IOException {
		checkReader();
		byte[] dat = mReader.read(entryName);
		if (dat == null)
			return null;
		return EoxmlUtils.fromXml(dat, wares);
	}

	public ZipEntry getEntry(String name) {
		checkReader();
		return mReader.getEntry(name);
	}

	/**
	 * Applied to whichever of reader and writer exist; with neither, the call does nothing.
	 */
	public void setPassword(String aPasswd) {
		if (mReader != null)
			mReader.setPassword(aPasswd);
		if (mWriter != null)
			mWriter.setPassword(aPasswd);
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		checkReader();
		return mReader.getInputStream(entry);
	}

	public int size() {
		checkReader();
		return mReader.size();
	}

	public String getName() {
		checkReader();
		return mReader.getName();
	}

	public boolean isEncrypt() {
		checkReader();
		return mReader.isEncrypt();
	}

	public Enumeration<? extends ZipEntry> entries() {
		checkReader();
		return mReader.entries();
	}

	public float getVersion() {
		checkReader();
		return mReader.getVersion();
	}

	public Date getDateCreated() {
		checkReader();
		return mReader.getDateCreated();
	}

	public Date getDateModified() {
		checkReader();
		return mReader.getDateModified();
	}

	public String getDoucmentValue(String node) {
		checkReader();
		return mReader.getDoucmentValue(node);
	}

	public Map<String, String> getDocumentInfo() {
		checkReader();
		return mReader.getDocumentInfo();
	}

	public void closeEntry() throws IOException {
		checkWriter();
		mWriter.closeEntry();
	}

	public void putNextEntry(ZipEntry ze) throws IOException {
		checkWriter();
		mWriter.putNextEntry(ze);
	}

	public void write(byte[] b) throws IOException {
		checkWriter();
		mWriter.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		checkWriter();
		mWriter.write(b, off, len);
	}

	public void write(String filename, byte[] b) throws IOException {
		checkWriter();
		mWriter.write(filename, b);
	}

	public void write(String filename, byte[] b, int off, int len)
			throws IOException {
		checkWriter();
		mWriter.write(filename, b, off, len);
	}

	public void write(String entryName, ContentValues wares) throws IOException {
		checkWriter();
		// Adds a "ConfigProperties" key holding the writer's namespace to the caller's own object
		// before serialising, so the caller sees it afterwards. For example, {"a":"1"} is passed
		// to toXml as {"a":"1","ConfigProperties":namespace}, with "ConfigProperties" as the first
		// argument.
		wares.put("ConfigProperties", mWriter.getNameSpace());
		write(entryName, EoxmlUtils.toXml("ConfigProperties", wares));
	}

	public void write(String entryName, Map<String, String> wares)
			throws IOException {
		checkWriter();
		wares.put("ConfigProperties", mWriter.getNameSpace());
		write(entryName, EoxmlUtils.toXml("ConfigProperties", wares));
	}

	public boolean deleteEntry(String name) {
		// Only records the name, duplicates included, and nothing is removed until close().
		// Without a writer the name is dropped and false is returned.
		return mWriter == null ? false : mDels.add(name);
	}

	public void write(String filename, File fIn) throws IOException {
		checkWriter();
		mWriter.write(filename, fIn);
	}

	public boolean write(ZipReader reader, ZipEntry entry, byte[] buf)
			throws IOException {
		checkWriter();
		return mWriter.write(reader, entry, buf);
	}

	public boolean move(ZipReader reader, ZipEntry entry, byte[] buf)
			throws IOException {
		checkWriter();
		return mWriter.move(reader, entry, buf);
	}

	public void setComment(String text) {
		checkWriter();
		mWriter.setComment(text);
	}

	public void setLevel(int aLevel) {
		checkWriter();
		mWriter.setLevel(aLevel);
	}

	public void setMethod(int method) {
		checkWriter();
		mWriter.setMethod(method);
	}

	public void setTitle(String text) {
		checkWriter();
		mWriter.setTitle(text);
	}

	public void setAuthor(String text) {
		checkWriter();
		mWriter.setAuthor(text);
	}

	public void setVersion(String text) {
		checkWriter();
		mWriter.setVersion(text);
	}

	public void setFormatName(String text) {
		checkWriter();
		mWriter.setFormatName(text);
	}

	public void setDateCreated(Date date) {
		checkWriter();
		mWriter.setDateCreated(date);
	}

	public void setDateModified(Date date) {
		checkWriter();
		mWriter.setDateModified(date);
	}

	public void setAppVersion(String text) {
		checkWriter();
		mWriter.setAppVersion(text);
	}

	public String getNameSpace() {
		checkWriter();
		return mWriter.getNameSpace();
	}

	/**
	 * Returns the wrapped reader directly, possibly null; using it bypasses the checkReader guard.
	 */
	public final EoxmlReader getReader() {
		return mReader;
	}

	public final EoxmlWriter getWriter() {
		return mWriter;
	}

	/**
	 * Guards every reader-backed delegate; the reader is null only when a three-argument
	 * constructor got a null source.
	 */
	private void checkReader() {
		if (mReader == null) {
			throw new IllegalStateException("reader = null");
		}
	}

	private void checkWriter() {
		if (mWriter == null) {
			throw new IllegalStateException("writer = null");
		}
	}
}
