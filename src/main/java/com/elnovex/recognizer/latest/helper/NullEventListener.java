/*
 * A listener that does nothing, used as EmptyObject.EMPTY_EVENT_LISTENER.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;

public class NullEventListener implements EventListener {

	public void onCancel(int sessionId) {
	}

	public void onComplete(int sessionId, Result result) {
	}

}
