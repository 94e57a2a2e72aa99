package com.api.BetStrat.exception;

/**
 * Unchecked exception with only a message; the tests expect it when fetched scores are unusable.
 */
public class InternalServerErrorException extends RuntimeException {

	public InternalServerErrorException(String message) {
		super(message);
	}

}
