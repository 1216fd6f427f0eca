/*
 * Checks three helpers: SqlUtil.getPstmtSql turning named markers into JDBC placeholders, PropUtil
 * saving a property to a file and reading it back, and XmlUtil.writeXml failing when the target
 * directory does not exist.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.junit.Assume;
import org.junit.Test;

public class SqlPropXmlUtilTest {

	@Test
	public void colonNamesAreBoundAndValuesKeptAsGiven() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		map.put("b", "o'neil");
		map.put("c", "a$1\\");
		List<Object> params = new ArrayList<Object>();
		// The forms ?a, ':b' and :c all become ?, and the quotes around ':b' are dropped with the
		// name; values are added to params in order of appearance.
		assertEquals("select * from t where a = ? and b = ? and c = ? ",
				SqlUtil.getPstmtSql("select * from t where a = ?a and b = ':b' and c = :c ", map, params));
		// Values pass unchanged into params: the quote in o'neil, the dollar sign and the
		// backslash stay as given.
		assertEquals(Arrays.<Object>asList(1, "o'neil", "a$1\\"), params);
		// The two-argument form puts the value between the quotes instead, with "$1" and the
		// trailing backslash kept literally.
		assertEquals("x = 'a$1\\' ", SqlUtil.getPstmtSql("x = ':c' ", map));
	}

	@Test
	public void setStringSavesTheFile() throws Exception {
		// The test is skipped where /home is not writable, since the file must be created under
		// it.
		Assume.assumeTrue(new File("/home").canWrite()); // 绝对路径按 /home/ 开头识别
		File dir = Files.createTempDirectory(Paths.get("/home"), "proputil").toFile();
		File file = new File(dir, "a.properties");
		try {
			PropUtil.setString(file.getPath(), "k", "v");
			assertEquals("v", PropUtil.getString(file.getPath(), "k"));
		} finally {
			file.delete();
			dir.delete();
		}
	}

	@Test
	public void writeXmlReportsAFileNotWritten() {
		try {
			XmlUtil.writeXml(DocumentHelper.createDocument(DocumentHelper.createElement("a")), new File("target/no-such-dir/a.xml"));
			fail("目录不存在时不应当作已保存");
		} catch (Exception e) {
			// The exact class is compared, so a wrapped or different exception fails even if its
			// message matches.
			assertEquals(java.io.FileNotFoundException.class, e.getClass());
		}
	}
}
