/*
 * Recognition output: best candidate, sentence candidates, per-character candidates and stroke
 * ranges.
 */
package com.elnovex.recognizer.latest;

public interface Result {

	String getBestCandidate();

	String[] getSentenceCandidates();

	InputRange[] splitStrokesByCharacters();

	String[][] getCharCandidates();

}
