/*
 * Checked SILException subtype with no extra state, built with or without a reason message.
 */
package com.valvirio.sil.exception;

public class ConnectTimeoutSILException extends SILException {

	private static final long serialVersionUID = -1;

	public ConnectTimeoutSILException() {
		super();
	}

	public ConnectTimeoutSILException(String reason) {
		super(reason);
	}

}
