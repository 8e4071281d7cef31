/*
 * Base checked exception that Util wraps failures in and every exception subtype here extends.
 */
package com.valvirio.sil.exception;

public class SILException extends Exception {

	private static final long serialVersionUID = -1;

	public SILException() {
		super();
	}

	public SILException(String reason) {
		super(reason);
	}

}
