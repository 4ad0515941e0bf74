/*
 * Adds to zip entry access the properties from document.xml, read one by name or all at once, and
 * two ways to read a flat xml entry: into ContentValues or into a string map.
 */
package com.elnovex.util.eoxml;

import android.content.ContentValues;

import com.elnovex.util.zip.ZipReader;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * A ZipReader that also reads the document properties of the file (document.xml) and entries
 * written as flat xml.
 */
public interface EoxmlReader extends ZipReader {
	/**
	 * The version of the document's namespace, 0 when the file has no document properties.
	 */
	public float getVersion();

	public Date getDateCreated();

	public Date getDateModified();

	/**
	 * One value of the document properties by its element name, such as EoxmlConst.TITLE.
	 */
	public String getDoucmentValue(String node);

	/**
	 * All document properties, the namespace under EoxmlConst.TAG_DOCUMENT; null when the file
	 * has none or they can't be read.
	 */
	public Map<String, String> getDocumentInfo();

	/**
	 * Reads an entry written by EoxmlWriter.write(String, ContentValues); null when it is missing.
	 */
	public ContentValues read(String entryName, ContentValues wares) throws IOException;

	public Map<String, String> read(String entryName, Map<String, String> wares) throws IOException;
}
