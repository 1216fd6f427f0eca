/*
 * Runs flows of the app registered as "flowtest" in two ways: through LMvcServlet with mock HTTP
 * requests, and directly through LBusiExecutor. registerApp must run first, so that the app info
 * and its flow module exist before any flow is resolved. servlet() returns the JSON reply, and
 * run() seeds ExecuteParamLocal and returns the flow's result map. The database test needs
 * TestDb's context, and the remote test starts a local echo HTTP server for the flow's HTTP nodes.
 */
package com.tordevo.plugin.flow2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordevo.TestDb;
import com.tordevo.plugin.flow2.service.impl.LBusiExecutor;
import com.tordevo.plugin.flow2.util.LoadingFile;
import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.plugin.webmvc.entity.LAppDefinedInfo;
import com.tordevo.plugin.webmvc.servlet.LMvcServlet;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.security.encrypt.MD5;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** 按LWebPluginStartConfig的方式注册app "flowtest"（basePackage flowtest，即test-classes/flowtest下的xml） */
public class FlowEngineTest {

	/**
	 * Runs once per class, before either helper resolves a flow under the "flowtest" name.
	 */
	@BeforeClass
	public static void registerApp() {
		LAppDefinedInfo appInfo = new LAppDefinedInfo();
		appInfo.setName("flowtest");
		appInfo.setUrlPattern("flowtest");
		appInfo.setBasePackage("flowtest");
		LMvcConst.addAppInfo(appInfo);
		LoadingFile.addModule(appInfo.getName(), appInfo.getBasePackage());
	}

	/**
	 * Posts only a score parameter and parses the body as JSON; the tests read retCode and retDesc
	 * under result and the flow output under content.
	 */
	private static JSONObject servlet(String uri, String score) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		request.addParameter("score", score);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new LMvcServlet().doPost(request, response);
		return JSONObject.fromObject(response.getContentAsString());
	}

	/**
	 * params are name/value pairs and must come in even count; for example, "name", "pad" becomes
	 * the request parameter name=pad.
	 */
	private static Map<?, ?> run(String flow, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		ExecuteParamLocal.init(request);
		ExecuteParamLocal.addParam("__flow_sessionId", "test");
		// The result object is cast to a map, so each flow run here must return its named outputs
		// as a map.
		return (Map<?, ?>) LBusiExecutor.doExecute("flowtest", flow).getResultObj();
	}

	@Test
	public void flowUrlGivesErrorCodeOrOutput() throws Exception {
		// Score 50 passes and yields retCode 00 with the grade output, score 30 stops with E1 and
		// its description, and an unknown flow name gives EE.
		JSONObject ok = servlet("/flowtest/flow/grade.json", "50");
		assertEquals("00", ok.getJSONObject("result").getString("retCode"));
		assertEquals("checked", ok.getJSONObject("content").getJSONObject("grade").getString("level"));
		assertEquals(20, ok.getJSONObject("content").getJSONObject("grade").getInt("bonus"));

		JSONObject low = servlet("/flowtest/flow/grade.json", "30");
		assertEquals("E1", low.getJSONObject("result").getString("retCode"));
		assertEquals("分数不足", low.getJSONObject("result").getString("retDesc"));

		JSONObject missing = servlet("/flowtest/flow/nosuch.json", "1");
		assertEquals("EE", missing.getJSONObject("result").getString("retCode"));
		assertEquals("资源flow配置未找到", missing.getJSONObject("result").getString("retDesc"));
	}

	@Test
	public void sqlSelectSyncAndSubFlowRunOnDatabase() throws Exception {
		TestDb.context();
		Map<?, ?> out = run("store", "name", "pad");
		assertEquals(2, out.get("added"));
		assertEquals(2, out.get("changed"));
		assertEquals("7", String.valueOf(((Map<?, ?>) out.get("one")).get("qty")));
		assertEquals("[{name=ink}, {name=pad}, {name=part}]", String.valueOf(out.get("all")));
		Map<?, ?> page = (Map<?, ?>) out.get("page");
		assertEquals(3, page.get("recordCount"));
		assertEquals(2, page.get("pageCount"));
		assertEquals(2, ((java.util.List<?>) page.get("list")).size());
		assertEquals("14", out.get("total"));
		assertEquals("4", out.get("sub"));
	}

	@Test
	public void httpAndCryptoNodes() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			// The reply joins the method, the X-Flow header, the raw query and the body with
			// spaces, so one string shows what the flow's HTTP node sent; an absent header prints
			// as null.
			byte[] resp = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Flow") + " "
					+ exchange.getRequestURI().getRawQuery() + " " + body.toString("UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, resp.length);
			exchange.getResponseBody().write(resp);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			Map<?, ?> out = run("remote", "url", url, "text", "tordevo 流程");
			String posted = (String) out.get("posted");
			// The POST carried X-Flow=yes and the text parameter form-encoded in UTF-8; the GET
			// had no header, query k=v and an empty body, hence the trailing space.
			assertTrue(posted, posted.startsWith("POST yes ") && posted.contains("text=tordevo+%E6%B5%81%E7%A8%8B"));
			assertEquals("GET null k=v ", out.get("got"));
			assertEquals(MD5.encode("tordevo 流程"), out.get("md5"));
			// DES and Base64 outputs must differ from the input, while each decrypt or decode must
			// give the input back.
			assertTrue(!"tordevo 流程".equals(out.get("des")) && !"tordevo 流程".equals(out.get("b64")));
			assertEquals("tordevo 流程", out.get("desBack"));
			assertEquals("tordevo 流程", out.get("aesBack"));
			assertEquals("tordevo 流程", out.get("b64Back"));
		} finally {
			// stop(0) in finally frees the port at once, even when an assertion failed.
			server.stop(0);
		}
	}
}
