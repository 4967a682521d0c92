/*
 * A checked IException that LibraryPhoneStateUtil.CheckNetWork throws when the airplane-mode
 * setting is on.
 */
package com.talletro.routelibrary.exception;

public class AirPlaneModeException extends IException {
	private static final long serialVersionUID = 1L;

	public AirPlaneModeException(String detailMsg) {
		super(detailMsg);
	}
}
