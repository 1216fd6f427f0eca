/*
 * Drives LBusiJspTag directly against a mock page context, after LMvcServletTest.start has set up
 * the demo application, and checks that each called method's result lands in a page attribute.
 */
package com.tordevo.plugin.webmvc.jsptag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tordevo.plugin.webmvc.servlet.LMvcServletTest;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;

public class LBusiJspTagTest {

	/**
	 * Sets either a path or comma-separated busicodes, gives the tag a body of param markup, runs
	 * doTag and returns the page so its attributes can be read.
	 */
	private static MockPageContext run(String path, String code, final String body) throws Exception {
		final MockPageContext page = new MockPageContext(null, new MockHttpServletRequest());
		LBusiJspTag tag = new LBusiJspTag();
		tag.setJspContext(page);
		tag.setPath(path);
		tag.setCode(code);
		// A null body leaves the tag with no fragment, which is what tagWithoutBody needs.
		tag.setJspBody(body == null ? null : new JspFragment() {
			@Override
			public void invoke(Writer out) throws IOException {
				out.write(body);
			}

			@Override
			public JspContext getJspContext() {
				return page;
			}
		});
		tag.doTag();
		return page;
	}

	@Test
	public void pathAndCodePutResultsIntoPageAttributes() throws Exception {
		// Called explicitly because @BeforeClass only fires for LMvcServletTest's own class.
		LMvcServletTest.start();
		// A path result is stored under the method's name; echo reads the word param from the
		// body.
		assertEquals("hi", run("/demo/act/echo", null, "<param name=\"word\" value=\"hi\"/>").getAttribute("echo"));

		// Busicode results are stored under C plus the code: 900_002 reaches two and 900_003
		// reaches echo.
		MockPageContext page = run(null, "900_002,900_003", "<param name=\"word\" value=\"yo\"/>");
		assertEquals("2", page.getAttribute("C900_002"));
		assertEquals("yo", page.getAttribute("C900_003"));

		page = run("/demo/act/nope", null, "");
		// An unknown method sets no page attribute at all instead of throwing.
		assertFalse(page.getAttributeNamesInScope(PageContext.PAGE_SCOPE).hasMoreElements());
	}

	@Test
	public void tagWithoutBody() throws Exception {
		LMvcServletTest.start();
		assertEquals("2", run("/demo/act/two", null, null).getAttribute("two"));
	}
}
