package com.lanlevio.mobile.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The login sends the MD5 of the password as 32 lower-case hex digits. */
public class MD5UtilTest {
	@Test
	public void hexDigestOfThePassword() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5_hex("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5_hex(""));
	}
}
