package com.elnovex.util;

import android.graphics.Paint;

import com.elnovex.recognizer.latest.Result;

public final class RecognizerUtils {

	private RecognizerUtils() {
	}

	/**
	 * Get the best candidate which can be drawn with input {@link Paint}
	 * @param result
	 * @param paint the {@link Paint} which the result will be drawn
	 * @return The best candidate
	 */
	public static String getBestCandidate(Result result, Paint paint) {
		// Candidates are scanned in order; the first that measures wider than zero with this paint
		// is returned.
		String[] cands = result.getSentenceCandidates();
		for (String cand : cands) {
			float width = paint.measureText(cand);
			if (width > .0f) {
				return cand;
			}
		}
		
		// Null when there are no candidates or none has visible width, for example when the font
		// lacks every glyph.
		return null;
	}

}
