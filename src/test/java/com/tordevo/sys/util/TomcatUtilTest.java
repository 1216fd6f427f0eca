/*
 * Checks that TomcatUtil.getHttpPort gives null when no Tomcat runs and gives the bound
 * connector's port as a string once an embedded Tomcat has started.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class TomcatUtilTest {

	@Test
	public void readsThePortTheRunningConnectorListensOn() throws Exception {
		assertNull(TomcatUtil.getHttpPort());
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		// Port 0 lets the OS choose, so the expected value is read from getLocalPort after start.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.start();
		try {
			assertEquals(String.valueOf(tomcat.getConnector().getLocalPort()), TomcatUtil.getHttpPort());
		} finally {
			tomcat.stop();
			// Stops and destroys the server so its connector is released even if the assertion
			// failed.
			tomcat.destroy();
		}
	}
}
