/*
 * SILExceptionFactory returns this subtype, with no message, for the FILE_NOT_EXIST reason code.
 */
package com.valvirio.sil.exception;

public class FileNotExistSILException extends SILException {

	private static final long serialVersionUID = -1;

	public FileNotExistSILException() {
		super();
	}

	public FileNotExistSILException(String reason) {
		super(reason);
	}

}
