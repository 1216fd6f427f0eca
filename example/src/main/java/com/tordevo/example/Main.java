/*
 * Serves an unpacked war directory from embedded Tomcat. It sets the base directory, the port and
 * the bind address, mounts the war at the root context, then blocks until the server stops.
 */
package com.tordevo.example;

import java.io.File;

import org.apache.catalina.startup.Tomcat;

/**
 * 用内嵌Tomcat 9启动打好的war目录：参数为war目录，端口取系统属性port（默认8080）
 */
public class Main {
	public static void main(String[] args) throws Exception {
		// args[0] is required; with no arguments this line throws ArrayIndexOutOfBoundsException.
		File docBase = new File(args[0]);
		Tomcat tomcat = new Tomcat();
		// Tomcat's working directory is a sibling of the war directory: for /opt/demo/app it is
		// /opt/demo/tomcat.
		tomcat.setBaseDir(new File(docBase.getParentFile(), "tomcat").getAbsolutePath());
		tomcat.setPort(Integer.getInteger("port", 8080));
		// The connector only listens on loopback, so other machines cannot reach the server.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.addWebapp("", docBase.getAbsolutePath());
		tomcat.start();
		// Blocks the main thread until the server receives its shutdown command.
		tomcat.getServer().await();
	}
}
