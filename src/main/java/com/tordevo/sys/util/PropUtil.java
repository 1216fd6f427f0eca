/*
 * Loads, reads and writes java.util.Properties files. A path string is read either from the file
 * system or from the classpath, depending on its prefix. Read failures are printed and leave an
 * empty Properties, so lookups then return null or whatever StringUtil makes of null. The
 * path-based setString loads the file, changes one key and rewrites the whole file through
 * savePropFile. The typed getters read the text value through getString and parse it with
 * StringUtil.
 */
package com.tordevo.sys.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class PropUtil {

	public static Properties getPropFile(String filePath) {

		Properties prop = new Properties();

		// A drive-letter prefix or a /home/ prefix marks a file-system path; anything else is a
		// classpath resource, resolved relative to this class's package unless it starts with '/'.
		if (PatternUtil.isMatch(filePath, "^[a-zA-z]:") || filePath.startsWith("/home/")) {

			File file = new File(filePath);

			try (FileInputStream in = new FileInputStream(file)) {

				// Loaded from the byte stream, which Properties decodes as ISO 8859-1, unlike the
				// UTF-8 reader used in the classpath branch and in the File overload.
				prop.load(in);

			} catch (FileNotFoundException e) {

				// A missing or unreadable file is only printed; the caller gets an empty
				// Properties.
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

		} else {

			try {

				prop.load(new InputStreamReader(PropUtil.class.getResourceAsStream(filePath), "UTF-8"));
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		return prop;
	}

	public static Properties getPropFile(File file) {

		Properties prop = new Properties();

		try (FileInputStream in = new FileInputStream(file)) {

			prop.load(new InputStreamReader(in, "UTF-8"));

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return prop;
	}

	public static void savePropFile(String filePath, Properties prop) {

		OutputStream outputStream;

		try {

			// FileOutputStream creates or truncates the file at this path, resolving a relative
			// path against the working directory even when the properties came from the classpath.
			outputStream = new FileOutputStream(filePath);

			// store also writes a timestamp comment line above the entries.
			prop.store(outputStream, "");

			outputStream.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public static String getString(Properties prop, String key) {

		// Null for a null Properties or for a key that StringUtil.isNull rejects.
		if (prop == null || StringUtil.isNull(key)) {

			return null;
		}

		return prop.getProperty(key);
	}

	public static void setString(Properties prop, String key, String value) {

		// With a null Properties or a rejected key, nothing is set and no error is raised.
		if (prop != null && StringUtil.isNotNull(key)) {

			prop.setProperty(key, value);
		}
	}

	public static String getString(String filePath, String key) {

		return getString(getPropFile(filePath), key);
	}

	public static void setString(String filePath, String key, String value) {

		// A read-modify-write of the whole file: comments in the original are dropped by load, and
		// entries are rewritten in Properties iteration order.
		Properties prop = getPropFile(filePath);
		setString(prop, key, value);
		savePropFile(filePath, prop);
	}

	public static int getInteger(Properties prop, String key) {

		return StringUtil.getInteger(getString(prop, key));
	}

	public static int getInteger(String filePath, String key) {

		return StringUtil.getInteger(getString(filePath, key));
	}

	public static long getLong(Properties prop, String key) {

		return StringUtil.getLong(getString(prop, key));
	}

	public static long getLong(String filePath, String key) {

		return StringUtil.getLong(getString(filePath, key));
	}

	public static double getDouble(Properties prop, String key) {

		return StringUtil.getDouble(getString(prop, key));
	}

	public static double getDouble(String filePath, String key) {

		return StringUtil.getDouble(getString(filePath, key));
	}
}
