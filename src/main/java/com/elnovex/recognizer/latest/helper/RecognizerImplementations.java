/*
 * Returns the remote factory from RecognizerFactoryImpl.getInstance(), typed as the
 * RecognizerFactory interface.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.impl.remote.RecognizerFactoryImpl;

public class RecognizerImplementations {
	public static RecognizerFactory getRemoteImplementation() {
		return RecognizerFactoryImpl.getInstance();
	}
}
