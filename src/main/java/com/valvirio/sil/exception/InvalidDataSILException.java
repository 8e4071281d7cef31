/*
 * SILExceptionFactory returns this subtype, with no message, for the INVALID_DATA reason code.
 */
package com.valvirio.sil.exception;

public class InvalidDataSILException extends SILException {

	private static final long serialVersionUID = -1;

	public InvalidDataSILException() {
		super();
	}

	public InvalidDataSILException(String reason) {
		super(reason);
	}

}
