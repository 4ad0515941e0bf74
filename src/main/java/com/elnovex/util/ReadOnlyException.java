/*
 * Unchecked exception carrying an optional message and cause; as a RuntimeException it can be
 * thrown without being declared.
 */
package com.elnovex.util;

public class ReadOnlyException extends RuntimeException {
	private static final long serialVersionUID = -7416205171957059347L;

	public ReadOnlyException() {
		super();
	}

	public ReadOnlyException(String detailMessage) {
		super(detailMessage);
	}

	public ReadOnlyException(Throwable throwable) {
		super(throwable);
	}

	public ReadOnlyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
