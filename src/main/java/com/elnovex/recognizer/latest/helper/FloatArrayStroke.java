/*
 * Wraps a flat array x0, y0, x1, y1 and so on, where point i sits at 2i and 2i+1. Length 6 gives 3
 * points, and getY(2) reads index 5. The array is kept, not copied.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.HandwritingContext;
import com.elnovex.recognizer.latest.Stroke;

public final class FloatArrayStroke implements Stroke {
    private final float[] mPoints;
	
	public static void addStrokesTo(HandwritingContext hcontext, float[][] strokes) {
    	for(int i=0;i<strokes.length;++i) {
    		hcontext.addStroke(new FloatArrayStroke(strokes[i]));
    	}
	}
	
    public FloatArrayStroke(float[] points) {
		mPoints = points;
		if(isOdd(points.length)) {
			// An odd length is rejected, since the last x would have no y.
			throw new RuntimeException();
		}
	}
	private boolean isOdd(float v) {
		return 0.0f != v % 2;
	}
	public int getPointCount() {
    	return mPoints.length / 2;
    }

	public float getX(int index) {
		return mPoints[index * 2];
	}

	public float getY(int index) {
		return mPoints[index * 2 + 1];
	}
}
