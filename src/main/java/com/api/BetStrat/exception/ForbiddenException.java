package com.api.BetStrat.exception;

/**
 * Unchecked exception that carries just a message, with no cause.
 */
public class ForbiddenException extends RuntimeException {

	public ForbiddenException(String message) {
		super(message);
	}

}
