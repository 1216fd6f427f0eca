/*
 * Detects the operating system once from os.name and derives the classes directory path and native
 * library suffixes from it. A second static block records the process id and host address, so both
 * stay fixed for the life of the class.
 */
package com.tordevo.sys.util;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class SystemUtil {

	public static boolean isWindows;// window系统
	public static boolean isLinux;// linux系统
	public static boolean isOtherSystem;// 其他系统

	static {

		String systemname = System.getProperty("os.name");

		// Windows is tested first, then linux or unix, ignoring case. Any other name sets only
		// isOtherSystem, so exactly one flag is true.
		if (PatternUtil.isMatch(systemname, "^.*windows.*$",
				Pattern.CASE_INSENSITIVE)) {

			isWindows = true;
			isLinux = false;
			isOtherSystem = false;

		} else if (PatternUtil.isMatch(systemname, "^.*(linux|unix).*$",
				Pattern.CASE_INSENSITIVE)) {

			isWindows = false;
			isLinux = true;
			isOtherSystem = false;

		}else{

			isWindows = false;
			isLinux = false;
			isOtherSystem = true;
		}
	}

	/**
	 * This is declared after the first static block, so the flags are already set when it runs. It
	 * holds the class-path root as a URL string.
	 */
	private static String realPath = SystemUtil.class.getResource("/")
			.toString();

	public static String getClassesPath() {

		if (isWindows) {

			// Strips the URL scheme. A Windows file URL such as file:/C:/app/ loses six characters
			// to give C:/app/, while file:/opt/app/ loses five and keeps its leading slash.
			return realPath.substring(6);

		} else if (isLinux) {

			return realPath.substring(5);

		} else {

			return realPath.substring(5);
		}
	}

	public static String getCLibSuffix() {

		if (isWindows) {

			return ".lib";

		} else if (isLinux) {

			return ".so";

		} else {

			return ".so";
		}
	}

	public static String getCDllSuffix() {

		if (isWindows) {

			return ".dll";

		} else if (isLinux) {

			return ".so";

		} else {

			return ".so";
		}
	}

	private static final String CurrentPid;
	private static final String HostIp;

	static{

		String name = ManagementFactory.getRuntimeMXBean().getName();
		// Takes the text before the first @ of the runtime name; with no @, the whole name is
		// kept.
		CurrentPid = name.split("@")[0];

		HostIp = loadHostIp();
	}


	public static String getCurrentPid(){

		return CurrentPid;
	}

	public static String getHostIp(){

		return HostIp;
	}

	private static String loadHostIp(){
		try {
			InetAddress ia = InetAddress.getLocalHost();
			return ia.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// A failed local host lookup prints the trace and leaves HostIp null.
			return null;
		}
	}
}
