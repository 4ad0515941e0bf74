/*
 * A recognizer that reports through a settable EventListener and can be cancelled.
 */
package com.elnovex.recognizer.latest;

public interface BackgroundRecognizer extends Recognizer {
	public void setEventListener(EventListener eventListener);
	public void cancel();
}
