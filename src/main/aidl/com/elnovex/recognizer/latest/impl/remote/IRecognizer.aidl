package com.elnovex.recognizer.latest.impl.remote;

import android.os.Bundle;
import com.elnovex.recognizer.latest.impl.remote.Strokes;
import com.elnovex.recognizer.latest.impl.remote.ResultImpl;

interface IRecognizer {
    void setProperties(in Bundle bundle);
    void addStroke(in Strokes strokes);
    void clear();
    ResultImpl getResult();
    void dispose();
}
