/*
 * Stand-in for an engine app's recognition service: the library's RecognitionService serving the
 * stand-in engine StandInRecognizerFactory.
 */
package com.elnovex.recognizer.vo.service;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.impl.remote.RecognitionService;

public class StandInRecognitionService extends RecognitionService {

    @Override
    protected RecognizerFactory getRecognizerFactory() {
        return new StandInRecognizerFactory();
    }
}
