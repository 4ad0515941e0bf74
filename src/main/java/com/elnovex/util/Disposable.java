package com.elnovex.util;

/**
 * Implemented by objects that release their state and must not be used afterwards.
 */
public interface Disposable {
	/**
	 * Makes an object inaccessible.
	 * Once an object has been disposed, it can be no longer used.
	 */
	public void dispose();
}
