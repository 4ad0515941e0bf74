/*
 * Carries neither element nor node, and catching BridgeException also catches this halt.
 */
package com.elnovex.widget.inkBrowser.bridge;

/**
 * Thrown when a build is stopped because its thread was halted.
 */
public class InterruptedBridgeException extends BridgeException {
	private static final long serialVersionUID = 1L;

	public InterruptedBridgeException() {
	}
}
