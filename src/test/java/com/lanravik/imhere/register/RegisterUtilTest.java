/*
 * Checks RegisterUtil.isMobile and isEmail against accepted and rejected inputs, including empty
 * and null ones, which must give false rather than throw.
 */
package com.lanravik.imhere.register;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterUtilTest {

	@Test
	public void mobileNumbers() {
		assertTrue(RegisterUtil.isMobile("13812345678"));
		assertTrue(RegisterUtil.isMobile("18900001111"));
		// Ten digits and twelve digits both fail, so only eleven-digit numbers pass.
		assertFalse(RegisterUtil.isMobile("1381234567"));
		assertFalse(RegisterUtil.isMobile("138123456789"));
		// A leading "12" fails while "13" and "18" pass, so the second digit is checked as well.
		assertFalse(RegisterUtil.isMobile("12812345678"));
		assertFalse(RegisterUtil.isMobile("23812345678"));
		assertFalse(RegisterUtil.isMobile("1381234567a"));
		assertFalse(RegisterUtil.isMobile(""));
		assertFalse(RegisterUtil.isMobile(null));
	}

	@Test
	public void emailAddresses() {
		assertTrue(RegisterUtil.isEmail("zhang.san@example.com"));
		assertTrue(RegisterUtil.isEmail("li_si+car@mail.example.com.cn"));
		assertFalse(RegisterUtil.isEmail("zhangsan"));
		assertFalse(RegisterUtil.isEmail("zhangsan@"));
		assertFalse(RegisterUtil.isEmail("@example.com"));
		assertFalse(RegisterUtil.isEmail("zhang san@example.com"));
		assertFalse(RegisterUtil.isEmail("zhangsan@example"));
		assertFalse(RegisterUtil.isEmail(null));
	}
}
