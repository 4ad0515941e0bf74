/*
 * Indexed spans, each bounded by a start and an end stroke and point index.
 */
package com.elnovex.recognizer.latest;

public interface InputRange {
	int getCount();

	int getStartStroke(int index);
	int getStartPoint(int index);
	int getEndStroke(int index);
	int getEndPoint(int index);
}
