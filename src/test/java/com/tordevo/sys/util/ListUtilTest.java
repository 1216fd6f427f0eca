/*
 * Checks that ListUtil.toArray returns String[] for a list of strings and Object[] for a mixed
 * list.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class ListUtilTest {

	@Test
	public void toArrayKeepsTheElementType() {
		// If the returned array were really Object[], this assignment would throw
		// ClassCastException, so it checks the runtime type.
		String[] names = ListUtil.toArray(Arrays.asList("a", "b"));
		assertArrayEquals(new String[] { "a", "b" }, names);
		Object[] mixed = ListUtil.toArray(Arrays.<Object>asList("a", 1));
		assertArrayEquals(new Object[] { "a", 1 }, mixed);
	}
}
