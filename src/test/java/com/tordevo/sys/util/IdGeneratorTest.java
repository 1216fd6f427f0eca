/*
 * Exercises IdGenerator.get by generator name (uuid, timerandom, currsecond, null and no name),
 * uniqueness of timerandom under rapid calls, and selfdefine, which evaluates the Groovy
 * expression passed as its second argument.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

public class IdGeneratorTest {

	@Test
	public void builtInGenerators() {
		String uuid = (String) IdGenerator.get("uuid");
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertNotEquals(uuid, IdGenerator.get("uuid"));
		String t1 = (String) IdGenerator.get("timerandom"), t2 = (String) IdGenerator.get("timerandom");
		// Six hex characters followed by 13, 1 and 3 digits, a 23-character id in all.
		assertTrue(t1, t1.matches("[0-9a-f]{6}\\d{13}\\d\\d{3}"));
		assertNotEquals(t1, t2);
		long sec = (Long) IdGenerator.get("currsecond");
		// Allows one second either way, so a call that crosses a second boundary still passes.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sec) <= 1);
		assertNull(IdGenerator.get("null"));
		assertNull(IdGenerator.get());
	}

	@Test
	public void timerandomIdsStayUnique() {
		java.util.Set<Object> ids = new java.util.HashSet<Object>();
		// Any repeat among 300000 rapid ids makes HashSet.add return false and fails at that
		// iteration.
		for (int i = 0; i < 300000; i++) {
			assertTrue(ids.add(IdGenerator.get("timerandom")));
		}
	}

	/** JdbcOperate调用方式：IdGenerator.get(Generator, Script) */
	@Test
	public void selfdefineRunsTheGroovyScript() {
		assertEquals("U3", IdGenerator.get("selfdefine", "'U' + (1 + 2)"));
	}
}
