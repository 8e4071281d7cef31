/*
 * SILExceptionFactory returns this subtype, with no message, for the INVALID_TITLE reason code.
 */
package com.valvirio.sil.exception;

public class InvalidTitleSILException extends SILException {

	private static final long serialVersionUID = -1;

	public InvalidTitleSILException() {
		super();
	}

	public InvalidTitleSILException(String reason) {
		super(reason);
	}

}
