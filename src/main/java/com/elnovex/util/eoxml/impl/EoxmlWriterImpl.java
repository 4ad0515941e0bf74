/*
 * Writes an eoxml archive through FilterWriter over a CrcFileOutputStream. Each flat-xml entry
 * goes out at once, tagged with the namespace. The properties set here, or copied by
 * putDocumentInfo, wait in mDocument until close writes them as document.xml. Format name and
 * version are kept apart from mDocument because they become part of the namespace rather than
 * properties of their own.
 */
package com.elnovex.util.eoxml.impl;

import android.content.ContentValues;

import com.elnovex.util.eoxml.EoxmlConst;
import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.zip.impl.CrcFileOutputStream;
import com.elnovex.util.zip.impl.FilterWriter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes an eoxml file; close adds document.xml with the properties set, the dates defaulting to
 * the time of closing.
 */
public class EoxmlWriterImpl extends FilterWriter implements EoxmlWriter, EoxmlConst {
	private final String mAppName;
	private String mFormatName;
	private String mVersion;
	/**
	 * Properties in the order they were first set. LinkedHashMap keeps that order in document.xml,
	 * and setting a key again replaces its value in place.
	 */
	private final Map<String, String> mDocument = new LinkedHashMap<String, String>();

	public EoxmlWriterImpl(File file, String appName) throws IOException {
		super(new CrcFileOutputStream(file));
		mAppName = appName;
	}

	@Override
	public void close() throws IOException {
		// document.xml is added only while out is non-null, and before super.close, so it follows
		// every entry written earlier.
		if (out != null) {
			Map<String, String> doc = new LinkedHashMap<String, String>();
			// The namespace is put first so it leads the document. close falls back to
			// FORMAT_DOCUMENT when no format name was set, whereas getNameSpace passes mFormatName
			// as it is.
			doc.put(TAG_DOCUMENT, EoxmlUtils.getNameSpace(mAppName,
					mFormatName == null ? FORMAT_DOCUMENT : mFormatName, mVersion));
			doc.putAll(mDocument);
			String now = EoxmlUtils.toString(new Date());
			if (!doc.containsKey(DATE_CREATED))
				doc.put(DATE_CREATED, now);
			if (!doc.containsKey(DATE_MODIFIED))
				doc.put(DATE_MODIFIED, now);
			write(FILE_DOCUMENT, EoxmlUtils.toXml(TAG_DOCUMENT, doc));
		}
		super.close();
	}

	/**
	 * Takes over the properties of another file's document.xml that were not set here; the
	 * modification date is left to close.
	 */
	public void putDocumentInfo(Map<String, String> info) {
		String ns = info.get(TAG_DOCUMENT);
		if (ns != null) {
			if (mFormatName == null)
				mFormatName = EoxmlUtils.getFormatName(ns);
			if (mVersion == null)
				mVersion = EoxmlUtils.getVersion(ns);
		}
		// Only these four keys are copied, and only when not yet set here. So with a title A set
		// and info titled B, A is kept.
		for (String key : new String[] { TITLE, AUTHOR, DATE_CREATED, APP_VERSION }) {
			if (!mDocument.containsKey(key) && info.get(key) != null)
				mDocument.put(key, info.get(key));
		}
	}

	public void setTitle(String text) {
		mDocument.put(TITLE, text);
	}

	public void setAuthor(String text) {
		mDocument.put(AUTHOR, text);
	}

	public void setVersion(String text) {
		mVersion = text;
	}

	public void setFormatName(String text) {
		mFormatName = text;
	}

	public void setDateCreated(Date date) {
		mDocument.put(DATE_CREATED, EoxmlUtils.toString(date));
	}

	public void setDateModified(Date date) {
		mDocument.put(DATE_MODIFIED, EoxmlUtils.toString(date));
	}

	public void setAppVersion(String text) {
		mDocument.put(APP_VERSION, text);
	}

	public String getNameSpace() {
		return EoxmlUtils.getNameSpace(mAppName, mFormatName, mVersion);
	}

	public void write(String entryName, ContentValues wares) throws IOException {
		// The namespace is stored into the caller's own wares under TAG_CONFIG, so the passed map
		// is changed and any TAG_CONFIG value already in it is overwritten.
		wares.put(TAG_CONFIG, getNameSpace());
		write(entryName, EoxmlUtils.toXml(TAG_CONFIG, wares));
	}

	public void write(String entryName, Map<String, String> wares) throws IOException {
		wares.put(TAG_CONFIG, getNameSpace());
		write(entryName, EoxmlUtils.toXml(TAG_CONFIG, wares));
	}
}
