/*
 * Checks ScriptUtil's eval, load and invoke calls on the javascript and groovy engines, and
 * BooleanUtil.operate on boolean expressions with and without a handler for operand names.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.script.Invocable;
import javax.script.ScriptException;

import org.junit.Test;

public class ScriptUtilTest {

	@Test
	public void javascriptAndGroovyEngines() throws Exception {
		// The javascript result is compared through Number.intValue, so an integer or a floating
		// result both pass.
		assertEquals(3, ((Number) ScriptUtil.evalScript("javascript", "1+2")).intValue());
		Invocable js = ScriptUtil.loadScript("javascript", "function add(a,b){return a+b;}", Invocable.class);
		assertEquals(5, ((Number) ScriptUtil.execScript(js, "add", new Object[] { 2, 3 })).intValue());
		assertEquals(3, ScriptUtil.evalScript("groovy", "1+2"));
		Invocable groovy = (Invocable) ScriptUtil.loadScript("groovy", "def add(a,b){ a+b }");
		assertEquals(5, ScriptUtil.execScript(groovy, "add", new Object[] { 2, 3 }));
		// An unknown engine name gives null rather than an exception.
		assertNull(ScriptUtil.loadScript("nope", "1"));
		try {
			// A syntax error must raise ScriptException; if it does not, the AssertionError below
			// is not caught by that handler and fails the test.
			ScriptUtil.evalScript("javascript", "1+");
			throw new AssertionError("syntax error passed");
		} catch (ScriptException e) {
		}
	}

	/** 处理器只认单个条件名，所以表达式必须先被拆开 */
	@Test
	public void booleanOperateParsesExpressions() {
		// Turns the names "yes" and "no" into "true" and "false" and hands any other text back
		// unchanged.
		BooleanUtil.IBoolStringHandler names = new BooleanUtil.IBoolStringHandler() {
			public String execute(String value) {
				return value.trim().equals("yes") ? "true" : value.trim().equals("no") ? "false" : value;
			}
		};
		assertTrue(BooleanUtil.operate("(yes) && !(no)", names));
		assertTrue(BooleanUtil.operate("no || yes", names));
		assertFalse(BooleanUtil.operate("yes && no", names));
		assertTrue(BooleanUtil.operate("(no || yes) && yes", names));
		// Two operands with no operator between them evaluate to false.
		assertFalse(BooleanUtil.operate("(yes) yes", names));
		assertTrue(BooleanUtil.operate("1 < 2"));
		// An arithmetic result that is not boolean evaluates to false.
		assertFalse(BooleanUtil.operate("1 + 1"));
	}

	/** 与(&&)先于或(||)结合 */
	@Test
	public void booleanAndBindsTighterThanOr() {
		// With && first this is true || (true && false), which is true; strict left to right would
		// give (true || true) && false, which is false.
		assertTrue(BooleanUtil.operate("true || true && false"));
		// Read as (false && true) || true this is true; grouping the right side first would give
		// false && (true || true), which is false.
		assertTrue(BooleanUtil.operate("(false) && true || true"));
		assertTrue(BooleanUtil.operate("true && (false || true)"));
	}
}
