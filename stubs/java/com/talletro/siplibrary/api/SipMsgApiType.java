/*
 * Stand-in for the vendor SIP library's com.talletro.siplibrary.api.SipMsgApiType: the kinds of camera
 * message, with the command number a message body carries in <cmd>. UNKNOWN is any other body.
 */
package com.talletro.siplibrary.api;

public enum SipMsgApiType {
	QUERY_HISTORY_RECORD(201),
	CONTROL_START_RECORD(202),
	CONTROL_STOP_RECORD(203),
	CONTROL_HISTORY_RECORD_PROGRESS(204),
	NOTIFY_HISTORY_RECORD_HEARTBEAT(209),
	PUSH_ALARM_EVENT(301),
	UNKNOWN(0);

	final int cmd;

	SipMsgApiType(int cmd) {
		this.cmd = cmd;
	}
}
