package com.api.BetStrat.exception;

/**
 * Unchecked exception carrying only a message and no wrapped cause.
 */
public class NoNextMatchException extends RuntimeException {

	public NoNextMatchException(String message) {
		super(message);
	}

}
