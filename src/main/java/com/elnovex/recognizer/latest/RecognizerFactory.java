/*
 * Installs or removes engine files for a Context and creates recognizers, index builders and
 * searchers. The create methods declare RemoteException, the Android binder call exception.
 */
package com.elnovex.recognizer.latest;

import android.content.Context;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.recognizer.latest.search.Searcher;

import java.io.IOException;

public interface RecognizerFactory {

	void installEngine(Context context) throws IOException;
	
	void uninstallEngine(Context context);
	
	SimpleRecognizer createSimpleRecognizer() throws RemoteException;

	BackgroundRecognizer createBackgroundRecognizer() throws RemoteException;
	
	IndexBuilder createIndexBuilder() throws RemoteException;

	Searcher createSearcher() throws RemoteException;

}
