/*
 * Stand-in for the vendor SIP library's com.talletro.siplibrary.api.SipHandler: builds the XML bodies of the
 * camera messages and tells a body's kind from its <cmd>.
 */
package com.talletro.siplibrary.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipHandler {
	private static final Pattern CMD = Pattern.compile("<cmd>\\s*(\\d+)\\s*</cmd>");

	private static String body(SipMsgApiType type, String uri, int seq, String fields) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><msgcontent><cmd>" + type.cmd + "</cmd><uri>" + escape(uri)
				+ "</uri><seq>" + seq + "</seq>" + fields + "</msgcontent>";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String QueryHistoryRecord(String uri, int seq) {
		return body(SipMsgApiType.QUERY_HISTORY_RECORD, uri, seq, "");
	}

	public static String ControlStartRecord(String uri, int seq, String imsi) {
		return body(SipMsgApiType.CONTROL_START_RECORD, uri, seq, "<imsi>" + escape(imsi) + "</imsi>");
	}

	public static String ControlStopRecord(String uri, int seq, String sessionId) {
		return body(SipMsgApiType.CONTROL_STOP_RECORD, uri, seq, "<sessionID>" + escape(sessionId) + "</sessionID>");
	}

	public static String ControlHistoryRecordProgress(String uri, int seq, String sessionId, long timestamp) {
		return body(SipMsgApiType.CONTROL_HISTORY_RECORD_PROGRESS, uri, seq,
				"<sessionID>" + escape(sessionId) + "</sessionID><time>" + timestamp + "</time>");
	}

	public static String NotifyHistoryRecordHeartbeat(String uri, int seq, String sessionId) {
		return body(SipMsgApiType.NOTIFY_HISTORY_RECORD_HEARTBEAT, uri, seq, "<sessionID>" + escape(sessionId) + "</sessionID>");
	}

	public static SipMsgApiType parseXMLData(String body) {
		Matcher m = CMD.matcher(body == null ? "" : body);
		if (m.find()) {
			int cmd = Integer.parseInt(m.group(1));
			for (SipMsgApiType type : SipMsgApiType.values()) {
				if (type.cmd == cmd) {
					return type;
				}
			}
		}
		return SipMsgApiType.UNKNOWN;
	}
}
