/*
 * Maps a reason code string to a SILException subtype using exact, case-sensitive matching.
 * Recognised codes give a subtype built with no message. A null reason gives a plain SILException
 * with message OTHER_REASON. Any other string gives a plain SILException carrying that string as
 * its message, e.g. "TIMEOUT" gives SILException("TIMEOUT").
 */
package com.valvirio.sil.exception;

public class SILExceptionFactory {

	public static SILException newSILException(String reason) {

		if (reason == null) {
			return new SILException("OTHER_REASON");
		}

		if (reason.equals("UNSUPPORTED_VERSION")) {
			return new UnsupportedVersionSILException();
		}
		else if (reason.equals("UNSUPPORTED_CLIENT")) {
			return new UnsupportedClientSILException();
		}
		else if (reason.equals("INVALID_TITLE")) {
			return new InvalidTitleSILException();
		}
		else if (reason.equals("INVALID_DATA")) {
			return new InvalidDataSILException();
		}
		else if (reason.equals("USER_EXISTS")) {
			return new UserExistsSILException();
		}
		else if (reason.equals("USER_NOT_EXIST")) {
			return new UserNotExistSILException();
		}
		else if (reason.equals("FILE_NOT_EXIST")) {
			return new FileNotExistSILException();
		}
		else if (reason.equals("INTERNAL_ERROR")) {
			return new InternalErrorSILException();
		}
		else if (reason.equals("OTEHR_CLIENT")) {
			return new OtherClientSILException();
		}

		return new SILException(reason);

	}

}
