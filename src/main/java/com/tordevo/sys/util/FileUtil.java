/*
 * Reads and writes files as UTF-8 text or from a stream, creating parent directories when writing.
 * IOExceptions are logged rather than thrown, so reads signal failure by returning null and writes
 * give callers no signal.
 */
package com.tordevo.sys.util;

import org.apache.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class FileUtil {

	private static final Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * 按UTF-8读取文件内容，失败返回null
	 */
	public static String read(File file) {

		try {

			// Loads the whole file into memory at once.
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {

			logger.error("读取文件失败：" + file, e);
			return null;
		}
	}

	/**
	 * 按UTF-8写文件，自动创建上级目录
	 */
	public static void write(File file, String content) {

		try {

			// A null content throws NullPointerException here, which is not caught.
			write(file, new ByteArrayInputStream(content.getBytes("UTF-8")));
		} catch (IOException e) {

			logger.error("写文件失败：" + file, e);
		}
	}

	/**
	 * 将流写入文件，自动创建上级目录
	 */
	public static void write(File file, InputStream is) {

		if (file.getParentFile() != null) {

			// The result of mkdirs is not checked; if the directory cannot be made, opening the
			// stream fails and the error is logged.
			file.getParentFile().mkdirs();
		}

		// try-with-resources closes the file; the input stream is not closed here and stays the
		// caller's to close.
		try (OutputStream os = new FileOutputStream(file)) {

			byte[] buf = new byte[8192];
			int len;

			while ((len = is.read(buf)) != -1) {

				os.write(buf, 0, len);
			}
		} catch (IOException e) {

			logger.error("写文件失败：" + file, e);
		}
	}
}
