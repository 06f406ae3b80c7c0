package com.qualazo.huatangji.json.simple.parse;

/**
 * Thrown for JSON text that cannot be parsed, and for server replies with an error status.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorType;

	public ParseException(int errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	public int getErrorType() {
		return errorType;
	}
}
