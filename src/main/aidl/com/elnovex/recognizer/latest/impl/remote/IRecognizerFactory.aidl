package com.elnovex.recognizer.latest.impl.remote;

import com.elnovex.recognizer.latest.impl.remote.IRecognizer;
import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcher;

interface IRecognizerFactory {
    IRecognizer createRecognizer();
    IIndexBuilder createIndexBuilder();
    ISearcher createSearcher();
}
