/*
 * A SearchResult with a global score of 0 and no occurrences.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.search.SearchResult;

public class EmptySearchResult implements SearchResult {
	public float getGlobalScore() {
		return 0.0f;
	}

	public InputRange[] getOccurrences() {
		return EmptyObject.EMPTY_INPUT_RANGE;
	}
}
