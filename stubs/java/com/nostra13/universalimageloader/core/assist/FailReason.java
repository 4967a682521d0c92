/*
 * Stand-in for Universal Image Loader's com.nostra13.universalimageloader.core.assist.FailReason (why a load
 * failed). The app's listeners only take it and never ask the reason, so it carries none.
 */
package com.nostra13.universalimageloader.core.assist;

public class FailReason {
}
