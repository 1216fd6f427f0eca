/*
 * Checks that DateUtil.getDate keeps the millisecond field and reads dashed, spaced and compact
 * forms of one timestamp as the same instant.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void getDateReadsMilliseconds() {
		assertEquals("2024-01-02 14:04:01 045", DateUtil.getFormat(DateUtil.getDate("2024-01-02 14:04:01 045"), "yyyy-MM-dd HH:mm:ss ms"));
		// The separator-free forms must give exactly the same Date, millisecond part included.
		assertEquals(DateUtil.getDate("2024-01-02 14:04:01 123"), DateUtil.getDate("20240102 140401 123"));
		assertEquals(DateUtil.getDate("2024-01-02 14:04:01 123"), DateUtil.getDate("20240102140401123"));
	}
}
