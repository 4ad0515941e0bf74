/*
 * Checked exception whose four constructors pass an optional detail message and an optional cause
 * unchanged to Exception, so callers must catch or declare it.
 */
package com.elnovex.pennable.enote.content;

public class EnoteException extends Exception {
	private static final long serialVersionUID = 6851180881421570517L;
	
	public EnoteException() {
		super();
	}

	public EnoteException(String detailMessage) {
		super(detailMessage);
	}

	public EnoteException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EnoteException(Throwable throwable) {
		super(throwable);
	}
}
