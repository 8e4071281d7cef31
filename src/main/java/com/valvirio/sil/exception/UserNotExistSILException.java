/*
 * SILExceptionFactory returns this subtype, with no message, for the USER_NOT_EXIST reason code.
 */
package com.valvirio.sil.exception;

public class UserNotExistSILException extends SILException {

	private static final long serialVersionUID = -1;

	public UserNotExistSILException() {
		super();
	}

	public UserNotExistSILException(String reason) {
		super(reason);
	}

}
