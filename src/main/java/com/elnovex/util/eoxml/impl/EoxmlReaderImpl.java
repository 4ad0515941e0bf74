/*
 * Reads an eoxml archive through FilterReader. read(name) returns the raw bytes of an entry, and
 * EoxmlUtils.fromXml turns them into a map. The document properties are parsed once from
 * document.xml and cached. getVersion, the date getters and getDoucmentValue all go through
 * getDocumentInfo, so each returns null, or 0, when document.xml is missing or unreadable.
 */
package com.elnovex.util.eoxml.impl;

import android.content.ContentValues;

import com.elnovex.util.eoxml.EoxmlConst;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.zip.impl.FilterReader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Reads an eoxml file. The document properties are read on first use, so an encrypted
 * document.xml can be read after setPassword.
 */
public class EoxmlReaderImpl extends FilterReader implements EoxmlReader, EoxmlConst {
	/**
	 * Cached properties of document.xml; null until a read succeeds.
	 */
	private Map<String, String> mDocument;

	public EoxmlReaderImpl(File file) throws IOException {
		super(file);
	}

	public float getVersion() {
		Map<String, String> info = getDocumentInfo();
		if (info == null || info.get(TAG_DOCUMENT) == null)
			return 0;
		// Float.parseFloat throws NumberFormatException if the version taken from the namespace is
		// not a number.
		return Float.parseFloat(EoxmlUtils.getVersion(info.get(TAG_DOCUMENT)));
	}

	public Date getDateCreated() {
		String date = getDoucmentValue(DATE_CREATED);
		return date == null ? null : EoxmlUtils.toDate(date);
	}

	public Date getDateModified() {
		String date = getDoucmentValue(DATE_MODIFIED);
		return date == null ? null : EoxmlUtils.toDate(date);
	}

	public String getDoucmentValue(String node) {
		Map<String, String> info = getDocumentInfo();
		return info == null ? null : info.get(node);
	}

	public Map<String, String> getDocumentInfo() {
		// A failed or missing read leaves mDocument null, so the next call tries again; this retry
		// is what lets a read after setPassword succeed.
		if (mDocument == null) {
			try {
				byte[] dat = read(FILE_DOCUMENT);
				if (dat != null)
					mDocument = EoxmlUtils.fromXml(dat, (Map<String, String>) null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mDocument;
	}

	public ContentValues read(String entryName, ContentValues wares) throws IOException {
		byte[] dat = read(entryName);
		return dat == null ? null : EoxmlUtils.fromXml(dat, wares);
	}

	public Map<String, String> read(String entryName, Map<String, String> wares) throws IOException {
		byte[] dat = read(entryName);
		return dat == null ? null : EoxmlUtils.fromXml(dat, wares);
	}
}
