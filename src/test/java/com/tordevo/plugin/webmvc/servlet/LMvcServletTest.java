/*
 * Tests request dispatch through LMvcServlet using mock servlet objects. URIs take the form
 * /mvc/app/action/method.suffix or /mvc/busicode/codes.suffix. JSON answers carry a result part
 * with retCode and retDesc, and a content part keyed by method name or busicode. start builds the
 * shared servlet once, call and json send GET requests to it, and the tests check parameter
 * binding, interceptor order, merged results, error codes and suffix handling.
 */
package com.tordevo.plugin.webmvc.servlet;

import static org.junit.Assert.assertEquals;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.listener.LWebStartListener;

import javax.servlet.ServletContextEvent;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;

/**
 * 按web.xml的顺序启动：Spring的ContextLoaderListener、LWebStartListener（mvctest/tordevo-plugin.xml），再由LMvcServlet分发
 */
public class LMvcServletTest {

	/**
	 * Shared by every test and reassigned by each call to start, including the calls made from
	 * LBusiJspTagTest.
	 */
	private static LMvcServlet servlet;

	@BeforeClass
	public static void start() throws Exception {
		// The same context object goes to both listeners and to the servlet config, so the servlet
		// sees the Spring context registered on it.
		MockServletContext sc = new MockServletContext();
		sc.addInitParameter("contextConfigLocation", "classpath:mvctest/applicationContext.xml");
		sc.addInitParameter("tordevoWebConfigLocation", "classpath:mvctest/tordevo-plugin.xml");
		ServletContextEvent evt = new ServletContextEvent(sc);
		new ContextLoaderListener().contextInitialized(evt);
		new LWebStartListener().contextInitialized(evt);
		servlet = new LMvcServlet();
		servlet.init(new MockServletConfig(sc));
	}

	/** 请求/mvc+uri，params为参数名、值交替 */
	static MockHttpServletResponse call(String uri, MockHttpSession session, String... params) throws Exception {
		// The servlet path /mvc is set explicitly so that the rest of the URI is the dispatch
		// path.
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/mvc" + uri);
		req.setServletPath("/mvc");
		// A fresh session is used when none is given.
		req.setSession(session == null ? new MockHttpSession() : session);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.service(req, resp);
		return resp;
	}

	static JSONObject json(String uri, String... params) throws Exception {
		// Only useful for .json URIs, whose body is parsed as a JSON object.
		return JSONObject.fromObject(call(uri, null, params).getContentAsString());
	}

	@Test
	public void methodGetsParamsSessionInterceptorsAndMergedResults() throws Exception {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("user", "ann");
		// demo is the app, act is the @LAction name of DemoAction and one is the method; the
		// session attribute user feeds session.user.
		JSONObject out = JSONObject.fromObject(call("/demo/act/one.json", session, "name", "Tom", "age", "30").getContentAsString());
		assertEquals("00", out.getJSONObject("result").getString("retCode"));
		JSONObject one = out.getJSONObject("content").getJSONObject("one");
		assertEquals("Tom", one.getString("name"));
		// lang was not sent, so it comes from the fixed value on its @LParam.
		assertEquals("zh", one.getString("lang"));
		assertEquals("ann", one.getString("user"));
		// Each interceptor appends its own name. Act comes from the class annotation and Meth from
		// the method annotation; Pub and App are not annotated on DemoAction and still run before
		// them.
		assertEquals("Pub,App,Act,Meth,", one.getString("trace"));
		// extra was added with Response.addResult and is merged into the method's own result map.
		assertEquals("x", one.getString("extra"));
	}

	@Test
	public void combinedMethodsAndBusicodes() throws Exception {
		// A dash joins several methods in one request, and each result is keyed by its method
		// name.
		JSONObject content = json("/demo/act/one-two.json", "name", "Tom").getJSONObject("content");
		assertEquals("Tom", content.getJSONObject("one").getString("name"));
		assertEquals("2", content.getString("two"));

		// Busicodes are joined the same way and results are keyed by code; 900_001 reaches one()
		// through its major and minor types.
		JSONObject out = json("/busicode/900_001-900_002.json", "name", "Bo");
		assertEquals("00", out.getJSONObject("result").getString("retCode"));
		assertEquals("Bo", out.getJSONObject("content").getJSONObject("900_001").getString("name"));
		assertEquals("2", out.getJSONObject("content").getString("900_002"));
	}

	@Test
	public void failedRulesAnswerTheirCodeAndMessage() throws Exception {
		JSONObject result = json("/demo/act/one.json").getJSONObject("result");
		// With name missing, the notnull rule fails and its errNo and errMsg are answered.
		assertEquals("N1", result.getString("retCode"));
		assertEquals("no name", result.getString("retDesc"));

		// The value "x" fails the ^[0-9]+$ check on age, so N2 is answered.
		result = json("/demo/act/one.json", "name", "Tom", "age", "x").getJSONObject("result");
		assertEquals("N2", result.getString("retCode"));
		assertEquals("bad age", result.getString("retDesc"));

		// 无描述抛出的编码取RequestException.properties中的描述
		result = json("/demo/act/must.json").getJSONObject("result");
		assertEquals("A2", result.getString("retCode"));
		assertEquals("\u8bf7\u6c42\u53c2\u6570[must]\u4e0d\u5b58\u5728", result.getString("retDesc"));
	}

	@Test
	public void unknownAppActionOrMethodAnswersEE() throws Exception {
		// An unknown action, method or app segment each gives EE instead of an exception.
		assertEquals("EE", json("/demo/nope/one.json").getJSONObject("result").getString("retCode"));
		assertEquals("EE", json("/demo/act/nope.json").getJSONObject("result").getString("retCode"));
		assertEquals("EE", json("/nope/act/one.json").getJSONObject("result").getString("retCode"));
	}

	@Test
	public void emptyOrUnknownBusicodesAnswerEE() throws Exception {
		// A lone dash splits into no codes, and an unmapped code fails in the same way.
		assertEquals("EE", json("/busicode/-.json").getJSONObject("result").getString("retCode"));
		assertEquals("EE", json("/busicode/999_999.json").getJSONObject("result").getString("retCode"));
	}

	@Test
	public void codeMissingFromTheBundleWithoutMessage() {
		// A code with no description in the bundle yields an empty message, not null.
		assertEquals("", new RequestException("ZZ").getMessage());
	}

	@Test
	public void servletPathFoundBehindContextPathOrEncoding() throws Exception {
		// {contextPath, servletPath, requestURI}
		String[][] cases = { { "/mvcshop", "/mvc", "/mvcshop/mvc/demo/act/two.json" }, { "", "/mvc api", "/mvc%20api/demo/act/two.json" } };
		for (String[] c : cases) {
			MockHttpServletRequest req = new MockHttpServletRequest("GET", c[2]);
			req.setContextPath(c[0]);
			req.setServletPath(c[1]);
			req.setPathInfo("/demo/act/two.json");
			MockHttpServletResponse resp = new MockHttpServletResponse();
			servlet.service(req, resp);
			assertEquals("2", JSONObject.fromObject(resp.getContentAsString()).getJSONObject("content").getString("two"));
		}
	}

	@Test
	public void subfixesRedirectOrPickTheirClass() throws Exception {
		// .redirect sends a redirect to the string the method returns.
		assertEquals("/target", call("/demo/act/go.redirect", null).getRedirectedUrl());
		// PlainSubfix answers retCode, a colon and the content map's toString; trim drops any
		// whitespace around the body.
		assertEquals("00:{two=2}", call("/demo/act/two.plain", null).getContentAsString().trim());
		assertEquals("00:{two=2}", call("/demo/act/two.text", null).getContentAsString().trim());
	}
}
