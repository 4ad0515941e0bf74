/*
 * Two round trips for a Document. parse(byte[]) and write(Document) work on the bytes of one
 * entry, while the EoxmlReader and EoxmlWriter forms take a whole archive. DataFormatException is
 * the java.util.zip error for bad compressed data.
 */
package com.elnovex.widget.inkBrowser.dom;

import com.elnovex.dom.Document;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * Makes, reads and writes the Document of an ink: from and to its main entry bytes, or from and
 * to an eoxml file with its images and media.
 */
public interface DocumentBuilder {
	public Document newDocument();

	public Document parse(byte[] source) throws SAXException, IOException, DataFormatException;

	public Document parse(EoxmlReader reader) throws SAXException, IOException, DataFormatException;

	public byte[] write(Document document) throws IOException;

	public void write(EoxmlWriter writer, Document document) throws IOException;
}
