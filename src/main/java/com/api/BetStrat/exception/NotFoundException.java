package com.api.BetStrat.exception;

/**
 * Unchecked exception built from a message alone, with no cause attached.
 */
public class NotFoundException extends RuntimeException {

	public NotFoundException(String message) {
		super(message);
	}

}
