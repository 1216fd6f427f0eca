/*
 * Checks that LScriptException builds its message from a bundle key and arguments, and that an
 * unknown key yields the argument text itself.
 */
package com.tordevo.sys.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 资源文件i18n/LScriptException.properties由测试资源给出 */
public class LScriptExceptionTest {

	@Test
	public void messageFromTheBundleFormatsTheArguments() {
		assertEquals("脚本t.groovy执行失败", new LScriptException("S1", "t.groovy").getMessage());
		assertEquals("x", new LScriptException("nokey", "x").getMessage());
	}
}
