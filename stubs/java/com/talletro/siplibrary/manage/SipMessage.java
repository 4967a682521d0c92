/*
 * Stand-in for the vendor SIP library's com.talletro.siplibrary.manage.SipMessage (a received SIP MESSAGE,
 * handed over in broadcasts as the extra "SipMessage").
 */
package com.talletro.siplibrary.manage;

import java.io.Serializable;

public class SipMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String body;

	public SipMessage(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
