/*
 * Defines a handwriting recognition contract. Strokes given as float arrays are either fed one at
 * a time to a background session that reports back through a listener by session id, or recognized
 * together in one synchronous call.
 */
package com.elnovex.eink.recognizer;

import java.util.List;

public interface InkRecognizer {
    public interface InkResult {
        public InkInputRange[] splitStrokesByCharacters();
        public String[] getCharCandidates(int whichChar);
        public String getBestResult();
    }
    
    public interface InkInputRange {
        public int getStartStroke();
        public int getEndStroke();
        public int getStartPoint();
        public int getEndPoint();
    }
    
    public interface InkEventListener {
        void onComplete(int sessionId, InkResult result);
        void onCancel(int sessionId);
    }
    
    /**
     * Returned by addStroke when no background session could be started.
     */
    static final int INVALID_SESSION_ID = -1;
    
    public void setEventListener(InkEventListener eventListener);
    public int addStroke(float[] stroke);
    public void clear();
    public InkResult recognizeSynchronous(List<float[]> strokes);
    public void stop();
    public void dispose();
    public void setGestureSupport(boolean support);

}
