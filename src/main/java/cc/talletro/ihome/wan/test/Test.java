/*
 * Prints what StringUtil.getIpFromString returns for 192.168.1a.1, a string containing a letter.
 */
package cc.talletro.ihome.wan.test;

import cc.talletro.ihome.wan.util.StringUtil;

public class Test {

	static int cnt = 0;

	public static void main(String[] args) {
		System.out.println(StringUtil.getIpFromString("192.168.1a.1"));
	}

}
