/*
 * Checked SILException subtype with no extra state, built with or without a reason message.
 */
package com.valvirio.sil.exception;

public class UnknownSILException extends SILException {

	private static final long serialVersionUID = -1;

	public UnknownSILException() {
		super();
	}

	public UnknownSILException(String reason) {
		super(reason);
	}

}
