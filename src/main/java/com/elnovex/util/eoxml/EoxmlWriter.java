/*
 * Declares the writing side of the eoxml format: an archive writer that gathers document
 * properties through setters and writes entries as flat xml tagged with a namespace built from app
 * name, format name and version. The properties only reach the file at close, so every setter has
 * to be called before close to have any effect.
 */
package com.elnovex.util.eoxml;

import android.content.ContentValues;

import com.elnovex.util.zip.ZipWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * A ZipWriter that writes the document properties (document.xml) when it is closed, and entries
 * as flat xml.
 */
public interface EoxmlWriter extends ZipWriter {
	public void setTitle(String text);

	public void setAuthor(String text);

	/**
	 * The version and the format name go into the namespace, see EoxmlUtils.getNameSpace.
	 */
	public void setVersion(String text);

	public void setFormatName(String text);

	public void setDateCreated(Date date);

	public void setDateModified(Date date);

	public void setAppVersion(String text);

	/**
	 * The namespace of the entries written as flat xml: app name, format name and version.
	 */
	public String getNameSpace();

	/**
	 * Writes wares as flat xml under the root ConfigProperties; the namespace is added to wares.
	 */
	public void write(String entryName, ContentValues wares) throws IOException;

	public void write(String entryName, Map<String, String> wares) throws IOException;
}
