/*
 * The constructors pass a message, a cause, or both straight to Exception. AirPlaneModeException
 * and NoInternetException extend this class, so one catch of IException covers both.
 */
package com.talletro.routelibrary.exception;

/**
 * Base of the route library's checked exceptions.
 */
public class IException extends Exception {
	private static final long serialVersionUID = 1L;

	public IException() {
		super();
	}

	public IException(String detailMsg) {
		super(detailMsg);
	}

	public IException(Exception exp) {
		super(exp);
	}

	public IException(String detailMsg, Exception exp) {
		super(detailMsg, exp);
	}
}
