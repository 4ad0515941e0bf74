/*
 * Work on any thread can poll hasBeenHalted, not only work on this class.
 */
package com.elnovex.util;

/**
 * A thread whose long work checks {@link #hasBeenHalted()} and stops early once it is interrupted.
 */
public class HaltingThread extends Thread {

	/**
	 * Whether the current thread has been asked to stop.
	 */
	public static boolean hasBeenHalted() {
		// isInterrupted leaves the flag set, so repeated checks keep returning true.
		return currentThread().isInterrupted();
	}
}
