/*
 * One ink stroke, an indexed sequence of float x and y points.
 */
package com.elnovex.recognizer.latest;

public interface Stroke {
	int getPointCount();
    float getX(int index);
    float getY(int index);
}
