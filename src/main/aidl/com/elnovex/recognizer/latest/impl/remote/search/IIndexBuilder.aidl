package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import com.elnovex.recognizer.latest.impl.remote.Strokes;

interface IIndexBuilder {
    void setProperties(in Bundle properties);
    void addStroke(in Strokes strokes);
    void clear();
    byte[] buildIndex();
    void buildIndexToFile(String filename);
    void dispose();
}
