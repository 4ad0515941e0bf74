/*
 * Adds submission and candidate counts to a handwriting context; -1 is reserved as
 * INVALID_SESSION_ID.
 */
package com.elnovex.recognizer.latest;

public interface Recognizer extends HandwritingContext {
	public final static int INVALID_SESSION_ID = -1;
	
	int submit();
	void setSentenceCandidateSize(int sentenceCandidateSize);
	void setCharacterCandidateSize(int characterCandidateSize);
}
