/*
 * SILExceptionFactory returns this subtype, with no message, for the UNSUPPORTED_CLIENT reason
 * code.
 */
package com.valvirio.sil.exception;

public class UnsupportedClientSILException extends SILException {

	private static final long serialVersionUID = -1;

	public UnsupportedClientSILException() {
		super();
	}

	public UnsupportedClientSILException(String reason) {
		super(reason);
	}

}
