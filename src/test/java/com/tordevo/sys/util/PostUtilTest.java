/*
 * Runs PostUtil, HttpUtil, HttpsUtil and HttpExecutorImpl against two loopback servers, one plain
 * and one TLS, that share one handler. start makes a throwaway self-signed key with keytool, loads
 * it into an SSLContext for the https server, binds both servers to free ports and keeps their
 * base URLs in static fields. Each test compares what the handler echoes back, or the status, code
 * and message of the thrown exception, with what the client should have sent. stop shuts both
 * servers down after every test has run.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.execute.HttpExecutorImpl;
import com.tordevo.sys.exception.HttpConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.auth.AuthScope;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PostUtil/HttpUtil/HttpsUtil/HttpExecutorImpl against JDK http and https servers on loopback.
 * /echo answers "query|Content-Type|body"; /raw the undecoded query; /file octet-stream; /json a JSON body; /err 500; /slow after 1s.
 */
public class PostUtilTest {

	/**
	 * A class rule, so the folder exists before start runs and holds the keystore and the
	 * transferred files for all tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * HttpsServer extends HttpServer, so both servers fit one array and one setup loop.
	 */
	private static HttpServer http, https;
	private static String base, sbase;

	@BeforeClass
	public static void start() throws Exception {
		File ks = new File(tmp.getRoot(), "ks.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-validity", "1", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret",
				"-keypass", "secret").inheritIO().start();
		// A nonzero exit means there is no keystore, so setup fails here instead of on the load
		// below.
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null trust managers and random source take the JDK defaults; the server side only needs
		// its key here.
		ssl.init(kmf.getKeyManagers(), null, null);

		// Port 0 lets the OS choose a free port; the real one is read back from getAddress when
		// base and sbase are built.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https = s;
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", PostUtilTest::handle);
			// A cached pool keeps a sleeping /slow request from blocking the other requests.
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		sbase = "https://127.0.0.1:" + https.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath(), type = "text/plain; charset=UTF-8";
		// Missing query and header print as "null", so GET /echo?a=1 with no body echoes
		// "a=1|null|"; the branches below replace this default.
		String out = ex.getRequestURI().getQuery() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|" + read(ex.getRequestBody());
		int status = 200;
		if (path.equals("/raw")) {
			// getRawQuery keeps the percent escapes, so tests can check exactly how the client
			// encoded parameters.
			out = ex.getRequestURI().getRawQuery();
		} else if (path.equals("/file")) {
			type = "application/octet-stream";
			out = "bytes";
		} else if (path.equals("/json")) {
			type = "application/json";
			out = "{\"ok\":1}";
		} else if (path.equals("/err")) {
			// Keeps the echo body but answers with status 500.
			status = 500;
		} else if (path.equals("/slow")) {
			try {
				// One second is longer than the 200 ms timeouts the tests pass, so those calls
				// time out.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		byte[] b = out.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		// The length is the UTF-8 byte count, not the character count, since each Chinese
		// character takes three bytes.
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static String read(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The whole body is collected before decoding, so a multibyte character split across two
		// reads stays intact.
		for (int n; (n = is.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		return bos.toString("UTF-8");
	}

	@Test
	public void formPostOverHttpAndHttps() throws Exception {
		// The echo shows the form parameters arriving in the query string with an empty body,
		// under the form content type.
		assertEquals("a=中|application/x-www-form-urlencoded|", PostUtil.request(base + "/echo", "a=中"));
		// This passes only if the client completes a handshake with the self-signed certificate
		// made in start.
		assertEquals("a=1|application/x-www-form-urlencoded|", PostUtil.request(sbase + "/echo", "a=1"));
	}

	@Test
	public void contentPost() throws Exception {
		// The text travels as the body under the given type; there is no query, hence the leading
		// "null".
		assertEquals("null|application/json|{\"a\":\"中\"}", PostUtil.requestContent(base + "/echo", "application/json", "{\"a\":\"中\"}"));
	}

	@Test
	public void getWithParameters() throws Exception {
		String url = base + "/echo?a=1";
		// The map parameter is joined to the existing query with "&"; getQuery decodes it, so the
		// space and the Chinese show plainly.
		assertTrue(HttpsUtil.get(HttpsUtil.getClient(), url, "UTF-8", 0, null, Collections.singletonMap("b", "中 文")).startsWith("a=1&b=中 文|"));
	}

	@Test
	public void parametersEscapedInTheirEncoding() throws Exception {
		// The value is expected percent-encoded in GBK, the charset passed to post, not in UTF-8.
		assertEquals("name=" + URLEncoder.encode("王五", "GBK"), HttpUtil.post(base + "/raw", "GBK", 0, null, Collections.singletonMap("name", "王五")));
		// With no charset the expected escapes are UTF-8, a space becomes %20 rather than "+", and
		// an "&" inside a value becomes %26.
		assertEquals("note=%E5%BC%A0%20fish%26chips", HttpsUtil.get(HttpsUtil.getClient(), base + "/raw", null, Collections.singletonMap("note", "张 fish&chips")));
		// A parameter string is escaped the same way, its space becoming %20.
		assertEquals("city=New%20York", HttpsUtil.get(HttpsUtil.getClient(), base + "/raw", null, "city=New York"));
	}

	@Test
	public void downloadAndUpload() throws Exception {
		File f = new File(tmp.getRoot(), "down.bin");
		// /file answers octet-stream, and download writes the body into the file.
		PostUtil.download(base + "/file", f);
		assertEquals("bytes", FileUtil.read(f));

		File up = tmp.newFile("up.txt");
		FileUtil.write(up, "内容");
		String r = HttpsUtil.upload(HttpsUtil.getClient(), base + "/echo", Collections.singletonMap("k", "v"), up);
		// The echo body holds the raw multipart text, so the part headers and the file content can
		// be searched in it.
		assertTrue(r, r.contains("multipart/form-data") && r.contains("name=\"k\"") && r.contains("filename=\"up.txt\"") && r.contains("内容"));
	}

	@Test
	public void downloadOfAnotherTypeAndUploadOfAMissingFile() throws Exception {
		File f = new File(tmp.getRoot(), "plain.txt");
		// A text/plain reply is still written to the file, unlike the JSON reply in errorPaths.
		PostUtil.download(base + "/echo", f);
		assertTrue(FileUtil.read(f).startsWith("null|"));
		File missing = new File(tmp.getRoot(), "missing.txt");
		// A missing upload file surfaces as HttpConnectionException.
		assertThrows(HttpConnectionException.class, () -> HttpsUtil.upload(HttpsUtil.getClient(), base + "/echo", null, missing));
	}

	@Test
	public void basicClientPerHost() {
		// Different host and port pairs must give distinct clients, each with credentials scoped
		// to its own host and port.
		HttpClient a = HttpsUtil.getBasicClient("a.test", 443, "u", "p"), b = HttpsUtil.getBasicClient("b.test", 8443, "u", "p");
		assertNotNull(b.getState().getCredentials(new AuthScope("b.test", 8443)));
		assertNotSame(a, b);
	}

	@Test
	public void errorPaths() {
		// A 200 ms timeout against the one-second sleep gives status 98.
		assertEquals(98, assertThrows(HttpConnectionException.class, () -> PostUtil.request(base + "/slow", null, 200, null, null)).getStatus());
		HttpConnectionException e = assertThrows(HttpConnectionException.class, () -> PostUtil.request(base + "/err", "a=1"));
		assertEquals(500, e.getStatus());
		assertEquals("服务端内部错误", e.getMessage());
		e = assertThrows(HttpConnectionException.class, () -> PostUtil.download(base + "/json", new File(tmp.getRoot(), "x")));
		// A JSON reply to download fails with status 99 and the reply body as the message.
		assertEquals("99 {\"ok\":1}", e.getStatus() + " " + e.getMessage());
		e = assertThrows(HttpConnectionException.class, () -> PostUtil.request("ftp://h/p", "a=1"));
		assertEquals("1001 不是http请求", e.getStatus() + " " + e.getMessage());
	}

	@Test
	public void executorAnswers() throws Exception {
		assertEquals("{\"ok\":1}", HttpExecutorImpl.post(base + "/json", null, 0, null, null));
		// JSON is returned as text; a text/plain reply gives code UN, a timeout 98 and a 500 reply
		// 51.
		assertEquals("UN", assertThrows(RequestException.class, () -> HttpExecutorImpl.post(base + "/echo", null, 0, null, null)).getCode());
		assertEquals("98", assertThrows(RequestException.class, () -> HttpExecutorImpl.post(base + "/slow", null, 200, null, null)).getCode());
		assertEquals("51", assertThrows(RequestException.class, () -> HttpExecutorImpl.post(base + "/err", null, 0, null, null)).getCode());
	}
}
