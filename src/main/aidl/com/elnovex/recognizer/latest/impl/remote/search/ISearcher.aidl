package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import com.elnovex.recognizer.latest.impl.remote.search.ParcelableSearchResult;

interface ISearcher {
    void setProperties(in Bundle properties);
    void setIndex(in byte[] buffer);
    void setIndexFile(String filename);
    void setQuery(String query);
    void run();
    ParcelableSearchResult getResult();
    void dispose();
}
