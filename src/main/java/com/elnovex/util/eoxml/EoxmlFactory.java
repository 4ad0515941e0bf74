/*
 * Each call opens a new reader or writer on the file. The String forms only wrap the path in a
 * File, and any IOException from opening reaches the caller.
 */
package com.elnovex.util.eoxml;

import com.elnovex.util.eoxml.impl.EoxmlReaderImpl;
import com.elnovex.util.eoxml.impl.EoxmlWriterImpl;

import java.io.File;
import java.io.IOException;

/**
 * Entry point that hides the impl classes behind the EoxmlReader and EoxmlWriter interfaces.
 */
public abstract class EoxmlFactory {

	public static final EoxmlReader getReader(File file) throws IOException {
		return new EoxmlReaderImpl(file);
	}

	public static final EoxmlReader getReader(String filepath) throws IOException {
		return new EoxmlReaderImpl(new File(filepath));
	}

	/**
	 * @param appName the application named in the namespaces, such as EoxmlConst.APP_ENOTE
	 */
	public static final EoxmlWriter getWriter(File file, String appName) throws IOException {
		return new EoxmlWriterImpl(file, appName);
	}

	public static final EoxmlWriter getWriter(String filepath, String appName) throws IOException {
		return new EoxmlWriterImpl(new File(filepath), appName);
	}
}
