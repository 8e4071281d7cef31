/*
 * SILException subtype that SILExceptionFactory creates, without a message, for one specific
 * reason string.
 */
package com.valvirio.sil.exception;

public class OtherClientSILException extends SILException {

	private static final long serialVersionUID = -1;

	public OtherClientSILException() {
		super();
	}

	public OtherClientSILException(String reason) {
		super(reason);
	}

}
