/*
 * SILExceptionFactory returns this subtype, with no message, for the INTERNAL_ERROR reason code.
 */
package com.valvirio.sil.exception;

public class InternalErrorSILException extends SILException {

	private static final long serialVersionUID = -1;

	public InternalErrorSILException() {
		super();
	}

	public InternalErrorSILException(String reason) {
		super(reason);
	}

}
