/*
 * SILExceptionFactory returns this subtype, with no message, for the USER_EXISTS reason code.
 */
package com.valvirio.sil.exception;

public class UserExistsSILException extends SILException {

	private static final long serialVersionUID = -1;

	public UserExistsSILException() {
		super();
	}

	public UserExistsSILException(String reason) {
		super(reason);
	}

}
