/*
 * Unchecked exception holding only a message; the tests expect it when a bet is refused.
 */
package com.api.BetStrat.exception;

public class BadRequestException extends RuntimeException {

	public BadRequestException(String message) {
		super(message);
	}

}
