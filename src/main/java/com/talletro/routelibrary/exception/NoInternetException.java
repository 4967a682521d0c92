/*
 * A checked IException that CheckNetWork throws when airplane mode is off and no active network is
 * connected.
 */
package com.talletro.routelibrary.exception;

public class NoInternetException extends IException {
	private static final long serialVersionUID = 1L;

	public NoInternetException(String detailMsg) {
		super(detailMsg);
	}
}
