/*
 * SILExceptionFactory returns this subtype, with no message, for the UNSUPPORTED_VERSION reason
 * code.
 */
package com.valvirio.sil.exception;

public class UnsupportedVersionSILException extends SILException {

	private static final long serialVersionUID = -1;

	public UnsupportedVersionSILException() {
		super();
	}

	public UnsupportedVersionSILException(String reason) {
		super(reason);
	}

}
