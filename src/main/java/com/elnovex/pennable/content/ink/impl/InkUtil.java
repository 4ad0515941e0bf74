/*
 * Loads ink content from an Eoxml reader or from a named archive by parsing it into an InkObject
 * and then invalidating it.
 */
package com.elnovex.pennable.content.ink.impl;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class InkUtil {

    /**
     * The ink must be an InkObject or the cast throws ClassCastException.
     */
    public static void loadInk(Ink ink, EoxmlReader reader) throws IOException, SAXException, DataFormatException {
     	InkObject obj = (InkObject) ink;
    	obj.parse(reader, true);
		obj.invalidate(null);
    }
    
    public static void loadInk(Ink ink, String zipName) throws IOException, SAXException, DataFormatException {
		EoxmlReader reader = null;
		try {
			reader = EoxmlFactory.getReader(zipName);
			loadInk(ink, reader);
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			if (reader != null)
				reader.close();
		}
    }

}
