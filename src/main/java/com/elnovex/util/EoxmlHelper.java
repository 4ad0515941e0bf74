/*
 * Copies document properties and entries from an open eoxml reader into an open writer. It never
 * closes either one; the caller owns both. The file helpers return false instead of throwing.
 */
package com.elnovex.util;

import com.elnovex.util.eoxml.EoxmlConst;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.eoxml.impl.EoxmlWriterImpl;
import com.elnovex.util.zip.ZipEntry;
import com.elnovex.utils.latest.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

/**
 * Carries the content of one eoxml file into the writer of another, and copies or moves files.
 */
public final class EoxmlHelper {
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Hands the reader's document properties to the writer, which keeps those already set on it.
	 */
	public static void moveDocument(EoxmlReader reader, EoxmlWriter writer) throws IOException {
		Map<String, String> info = reader.getDocumentInfo();
		// The writer must be an EoxmlWriterImpl, as EoxmlFactory.getWriter returns, or the cast
		// throws. A reader with no properties leaves the writer unchanged.
		if (info != null)
			((EoxmlWriterImpl) writer).putDocumentInfo(info);
	}

	/**
	 * Writes every entry of reader, except document.xml, the excluded names and those the writer
	 * already holds, to writer.
	 */
	public static void move(EoxmlReader reader, EoxmlWriter writer, Collection<String> excludedNames)
			throws IOException {
		// One buffer serves every entry, rather than one per copy.
		byte[] buffer = new byte[BUFFER_SIZE];
		for (Enumeration<? extends ZipEntry> e = reader.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			String name = entry.getName();
			// document.xml is skipped here; its properties go through moveDocument. A null
			// excludedNames excludes nothing.
			if (!EoxmlConst.FILE_DOCUMENT.equals(name)
					&& (excludedNames == null || !excludedNames.contains(name)))
				writer.write(reader, entry, buffer);
		}
	}

	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		try {
			in = new FileInputStream(from);
			// Any IOException gives false after its stack trace is printed, and the input stream
			// is always closed.
			IOUtils.copy(to, in);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Renames from to to, replacing to; copies and deletes where renaming fails.
	 */
	public static boolean moveFile(File from, File to) {
		// An existing target is deleted first. If that fails, nothing moves and from stays in
		// place.
		if (to.exists() && !to.delete())
			return false;
		if (from.renameTo(to))
			return true;
		// Fallback: from is deleted only after a full copy, so a failed copy leaves it in place. A
		// copy that succeeds followed by a failed delete returns false with both files present.
		return copyFile(from, to) && from.delete();
	}

	private EoxmlHelper() {
	}
}
