/*
 * Reads the port of an HTTP connector from the platform MBean server, where Tomcat registers its
 * connectors, returning it as text or null when none matches or the lookup fails.
 */
package com.tordevo.sys.util;

import org.apache.log4j.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.lang.management.ManagementFactory;
import java.util.Set;

public class TomcatUtil {

	private static final Logger logger = Logger.getLogger(TomcatUtil.class);

	/**
	 * 从Tomcat注册的JMX信息中取HTTP连接器端口，取不到返回null
	 */
	public static String getHttpPort() {

		try {

			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			Set<ObjectName> names = server.queryNames(new ObjectName("*:type=Connector,*"), null);

			for (ObjectName name : names) {

				String protocol = String.valueOf(server.getAttribute(name, "protocol"));
				String scheme = String.valueOf(server.getAttribute(name, "scheme"));

				// A protocol starting with HTTP in any case or containing Http11 qualifies, but
				// only with scheme http, so https connectors are skipped; the first match in the
				// set's iteration order wins.
				if (protocol.toUpperCase().startsWith("HTTP") || protocol.contains("Http11")) {

					if ("http".equalsIgnoreCase(scheme)) {

						return String.valueOf(server.getAttribute(name, "localPort"));
					}
				}
			}
		} catch (Exception e) {

			logger.error("获取Tomcat端口失败", e);
		}

		return null;
	}
}
