/*
 * Callbacks for a session, keyed by id: completion with a Result, or cancellation.
 */
package com.elnovex.recognizer.latest;

public interface EventListener {
	void onComplete(int sessionId, Result result);
	void onCancel(int sessionId);
}
