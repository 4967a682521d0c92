/*
 * Four request kinds: HTTP GET and POST, and two LAN modes.
 */
package com.talletro.routelibrary.common;

 public enum RequestType {
	HTTP_GET,
	HTTP_POST,
	LAN_MULTICAST_REQUEST,
	LAN_REQUEST,
}
