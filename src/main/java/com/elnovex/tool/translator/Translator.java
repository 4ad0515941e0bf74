/*
 * Converts ink data between the two EOXML encodings by pairing a parser for the source format with
 * a serializer for the target inside a HandDocumentBuilder. The container-level translate reads
 * the ink/main entry, takes the source format from its first byte, and writes the converted bytes
 * back under the same name. It then hands source and destination to EoxmlHelper.move. Both SQLite
 * formats throw NotImplementedException as a source.
 */
package com.elnovex.tool.translator;

import com.elnovex.eink.builder.dom.DocumentBuilder;
import com.elnovex.eink.builder.hand.HandDocumentBuilder;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.eink.util.binxml.hand.H5XmlParser;
import com.elnovex.eink.util.binxml.hand.H5XmlSerializer;
import com.elnovex.eink.util.binxml.hand.H8XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlSerializer;
import com.elnovex.util.EoxmlHelper;
import com.elnovex.util.NotImplementedException;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class Translator {
	public static enum DataFormat {
		SQLITE1(0), SQLITE2(1), EOXML1(2), EOXML2(3);

		/**
		 * Integer code for each constant, equal to its declaration position from 0 to 3.
		 */
		final int mFormat;

		DataFormat(int f) {
			mFormat = f;
		}
	}

	public static byte[] translate(byte[] data, byte[] thumbnail,
			byte[] transform, DocumentBuilder db) throws IOException,
			SAXException, DataFormatException {
		// Loads the bytes into the builder's document model and serializes it straight back, so
		// the builder's parser and serializer together decide the conversion.
		return db.save(db.load(data));
	}

	public static byte[] translate(byte[] data, byte[] thumbnail,
			byte[] transform, DataFormat from, DataFormat to)
			throws DataFormatException, SAXException, IOException {
		BinXmlParser p = null;
		BinXmlSerializer s = null;
		if (from == DataFormat.SQLITE1) {
			throw new NotImplementedException();
		} else if (from == DataFormat.SQLITE2) {
			throw new NotImplementedException();
		} else {
			if (from == DataFormat.EOXML1) {
				p = new H5XmlParser();
			} else if (from == DataFormat.EOXML2) {
				p = new H8XmlParser();
			} else {
				throw new DataFormatException();
			}
		}

		// For example, EOXML2 to EOXML1 yields an H8XmlParser with an H5XmlSerializer, while a
		// SQLite or null target throws DataFormatException here.
		if (to == DataFormat.EOXML1) {
			s = new H5XmlSerializer();
		} else if (to == DataFormat.EOXML2) {
			s = new H8XmlSerializer();
		} else {
			throw new DataFormatException();
		}

		return translate(data, thumbnail, transform, new HandDocumentBuilder(
				p, s));
	}

	public static void translate(EoxmlWriter dest, DataFormat to,
			EoxmlReader src) throws IOException, DataFormatException,
			SAXException {
		byte[] data = src.read("ink/main");
		byte[] result = null;
		// An empty entry fails here with ArrayIndexOutOfBoundsException before any format check; a
		// first byte of 0 means EOXML1 and 1 means EOXML2.
		if (data[0] == 0) {
			result = translate(data, null, null, DataFormat.EOXML1, to);
		} else if (data[0] == 1) {
			result = translate(data, null, null, DataFormat.EOXML2, to);
		} else {
			throw new DataFormatException();
		}
		Vector<String> args = new Vector<String>();
		args.add("ink/main");
		if (result != null) {
			dest.write("ink/main", result);
		}
		EoxmlHelper.move(src, dest, args);
	}

	public static void translate(EoxmlWriter dest, DataFormat to,
			byte[] data, byte[] thumbnail, byte[] transform, DataFormat from) {
		throw new NotImplementedException();

	}

	private Translator() {
	}
}
