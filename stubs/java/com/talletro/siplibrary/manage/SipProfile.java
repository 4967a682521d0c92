/*
 * Stand-in for the vendor SIP library's com.talletro.siplibrary.manage.SipProfile (a registered SIP account).
 */
package com.talletro.siplibrary.manage;

public class SipProfile {
	private final String uri;

	public SipProfile(String user, String domain) {
		uri = "sip:" + user + "@" + domain;
	}

	public String getUriString() {
		return uri;
	}
}
