/*
 * Checked SILException subtype with no extra state, built with or without a reason message.
 */
package com.valvirio.sil.exception;

public class SocketTimeoutSILException extends SILException {

	private static final long serialVersionUID = -1;

	public SocketTimeoutSILException() {
		super();
	}

	public SocketTimeoutSILException(String reason) {
		super(reason);
	}

}
