/*
 * A Result with no candidates: each method returns a shared EmptyObject constant, so callers can
 * loop over it without null checks.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.Result;

public class EmptyResult implements Result {
	
	public String getBestCandidate() {
		return EmptyObject.EMPTY_STRING;
	}

	public String[] getSentenceCandidates() {
		return EmptyObject.EMPTY_STRING_ARRAY;
	}
	
	public String[][] getCharCandidates() {
		return EmptyObject.EMPTY_STRING_ARRAY_ARRAY;
	}
	
	public InputRange[] splitStrokesByCharacters() {
		return EmptyObject.EMPTY_INPUT_RANGE;
	}

}
