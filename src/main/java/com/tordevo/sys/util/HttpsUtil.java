/*
 * Static helpers that send HTTP GET requests, form-style POSTs, raw-body POSTs, multipart uploads
 * and POST-based downloads through commons-httpclient 3. Each turns the outcome into a response
 * string, a written file or an HttpConnectionException. The static initializer registers a
 * ServerOnlySSLSocketFactory for the https scheme on port 443, builds one
 * MultiThreadedHttpConnectionManager from default HttpManagerParams, and caches a default client
 * that shares it; getBasicClient adds cached clients on the same manager that carry preemptive
 * basic credentials. The short overloads fill in the default encoding and the zero timeout and
 * funnel into one full method per request style, which sets headers, executes the call and
 * releases the connection in finally. The post, get and postContent paths follow a 302 by calling
 * themselves with the Location value; socket timeouts become code 98 and other non-200 statuses
 * carry their own code.
 */
package com.tordevo.sys.util;

import com.tordevo.security.ssl.ServerOnlySSLSocketFactory;
import com.tordevo.sys.entities.HttpManagerParams;
import com.tordevo.sys.exception.HttpConnectionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.log4j.Logger;

public class HttpsUtil {
	private static Logger logger = Logger.getLogger(HttpUtil.class);
	
	// 默认请求编码
	private static String _encoding;
	// httpclient管理器
	public static HttpConnectionManager _connectionManager;
	// httpclient对象集合
	private static Map<String, HttpClient> _clientMap = new ConcurrentHashMap<String, HttpClient>();

	// 请求读数据超时时间(ms),0表示使用连接管理器的设置
	private static int _timeout = 0;
	
	/**
	 * Monitor for the double-checked creation in getBasicClient; it is assigned only at the end of
	 * the static block, so nothing inside that block may reach getBasicClient.
	 */
	private static byte[] clientLock;

	/*
	 * 初始化读取httpclient参数
	 */
	static {
		// Read once at class load; overloads without an encoding argument use it, as do the
		// overloads that get a null or empty encoding, and the three-argument get uses it to
		// decode responses.
		_encoding = PropUtil.getString("/config/tordevo-sys.properties", "encoding");
		ProtocolSocketFactory factory = new ServerOnlySSLSocketFactory();
		Protocol myhttps = new Protocol("https", factory, 443);
		// The registration goes into commons-httpclient's static protocol registry, so https URLs
		// resolved through that registry, by any client, use this factory with default port 443.
		Protocol.registerProtocol("https", myhttps);
		
		_connectionManager = new MultiThreadedHttpConnectionManager();
		// All cached clients share this manager, so its per-host and total connection limits apply
		// across every caller; each request must release its connection or later calls wait for a
		// free one.
		_connectionManager.setParams(loadHttpConfFromObj(new HttpManagerParams()));

		// 创建默认httpclient客户端对象并放入缓存
		HttpClient defaultClient = new HttpClient(_connectionManager);
		// Cached under the key default, which never collides with getBasicClient keys because
		// those start with B_.
		_clientMap.put("default", defaultClient);
		clientLock = new byte[1];
	}
	
	/**
	 * 默认httpClient
	 */
	public static HttpClient getClient() {
		return _clientMap.get("default");
	}
	
	/**
	 * 单个HttpClient用户认证模式
	 * @param username 认证名称
	 * @param password 认证密码
	 */
	public static HttpClient getBasicClient(String hostname, int port, String username, String password) {
		// The key joins host, port, user name and password, so a change in any of them gives a
		// separate cached client; host h, port 8443, user u and password p give B_h_8443_u_p.
		String key = "B_" + hostname + "_" + port + "_" + username + "_" + password;
		// Fast path without the lock; ConcurrentHashMap makes an entry put by another thread
		// visible here.
		if (_clientMap.get(key) == null) {
			HttpClient client = null;
			synchronized (clientLock) {
				// Checked again under the lock so that two threads which both saw no entry create
				// only one client for the key.
				client = _clientMap.get(key);
				if (client == null) {
					client = new HttpClient(_connectionManager);
					// Preemptive mode sends the credentials with the first request instead of
					// waiting for a 401 challenge; they apply only to the given host and port, in
					// any realm.
					client.getParams().setAuthenticationPreemptive(true);
					Credentials credentials = new UsernamePasswordCredentials(username, password);
					client.getState().setCredentials(new AuthScope(hostname, port, AuthScope.ANY_REALM), credentials);
					_clientMap.put(key, client);
				}
			}
			return client;
		}
		// Reached only when the unlocked lookup already found a client.
		return _clientMap.get(key);
	}

	/*
	 * 设置httpclient连接管理器参数
	 */
	private static HttpConnectionManagerParams loadHttpConfFromObj(HttpManagerParams params) {
		// Copies connection and read timeouts in milliseconds, stale checking, TCP_NODELAY and the
		// per-host and total pool sizes from the bean into fresh manager parameters; it is called
		// once, from the static block, with a default-constructed HttpManagerParams.
		HttpConnectionManagerParams managerParams = new HttpConnectionManagerParams();
		// 设置连接超时时间(ms)
		managerParams.setConnectionTimeout(params.getConnectionTimeout());
		// 设置读数据超时时间(ms)
		managerParams.setSoTimeout(params.getSoTimeout());
		// 设置过期连接检查
		managerParams.setStaleCheckingEnabled(params.getStaleCheckEnabled());
		// TCP_NODELAY disables Nagle's algorithm, so small request writes are not held back.
		managerParams.setTcpNoDelay(params.getTcpNoDelay());
		/**
		 * 同一时间内同一host可持有的连接数
		 */
		managerParams.setDefaultMaxConnectionsPerHost(params.getDefaultMaxConnectionsPerHost());
		/**
		 * 同一时间内多个host最大的连接数
		 */
		managerParams.setMaxTotalConnections(params.getMaxTotalConnections());
		// 在同一个有效的client中,请求异常自动重试次数为0次
		managerParams.setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
		return managerParams;
	}

	// --------------------------------------------------------post请求调用

	// --------------------------------------------------------参数为字符串模式
	/**
	 * http的post请求,内容为字符串参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, String encoding, String content) throws HttpConnectionException {
		if (StringUtil.isNull(encoding)) {
			encoding = _encoding;
		}
		// RequestUtil.getReqParams turns the string into a parameter map, which goes through the
		// map-based post with the default timeout and no extra headers.
		return post(client, url, encoding, _timeout, null, RequestUtil.getReqParams(content));
	}

	/**
	 * http的post请求,内容为字符串参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, String content) throws HttpConnectionException {
		return post(client, url, _encoding, content);
	}

	/**
	 * http的post请求,内容为字符串参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param headerMap 请求header头信息
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, Map<String, String> headerMap, String content) throws HttpConnectionException {
		return post(client, url, _encoding, _timeout, headerMap, RequestUtil.getReqParams(content));
	}

	/**
	 * http的post请求,内容为字符串参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param headerMap 请求header头信息
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, String encoding, Map<String, String> headerMap, String content) throws HttpConnectionException {
		return post(client, url, encoding, _timeout, headerMap, RequestUtil.getReqParams(content));
	}

	// --------------------------------------------------------参数为map模式
	/**
	 * http的post请求,内容为map参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param requestParams 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, String encoding, Map<String, String> requestParams) throws HttpConnectionException {
		if (StringUtil.isNull(encoding)) {
			encoding = _encoding;
		}
		return post(client, url, encoding, _timeout, null, requestParams);
	}

	/**
	 * http的post请求,内容为map参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param requestParams 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, Map<String, String> requestParams) throws HttpConnectionException {
		return post(client, url, _encoding, requestParams);
	}

	/**
	 * http的post请求,内容为map参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param headerMap 请求header头信息
	 * @param requestParams 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, Map<String, String> headerMap, Map<String, String> requestParams) throws HttpConnectionException {
		return post(client, url, _encoding, _timeout, headerMap, requestParams);
	}

	/**
	 * http的post请求,内容为map参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param headerMap 请求header头信息
	 * @param requestParams 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, String encoding, Map<String, String> headerMap, Map<String, String> requestParams) throws HttpConnectionException {
		return post(client, url, encoding, _timeout, headerMap, requestParams);
	}

	/**
	 * http的post请求,内容为map参数.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param timeout 请求超时
	 * @param headerMap 请求header头信息
	 * @param requestParams 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(HttpClient client, String url, String encoding, int timeout, Map<String, String> headerMap, Map<String, String> requestParams) throws HttpConnectionException {
		// The parameters travel in the URL query string of this POST; no request body is set.
		logger.info("开始http调用地址:" + url);
		PostMethod method = new PostMethod(url);
		// Default headers go in first so that a header of the same name in headerMap, applied
		// later with setRequestHeader, replaces them.
		method.addRequestHeader("Connection", "Keep-Alive");
		method.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		method.getParams().setContentCharset(encoding);
		method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// The URI charset set here is read back below when the query string is encoded.
		method.getParams().setUriCharset(encoding);
		// Zero keeps the read timeout configured on the connection manager; any other value
		// overrides it for this request only, and only this overload and its callers that pass a
		// timeout can set it.
		if (timeout != 0) {
			method.getParams().setSoTimeout(timeout);
		}
		// 添加url模式请求参数
		NameValuePair[] params = new NameValuePair[requestParams == null ? 0 : requestParams.keySet().size()];
		if (MapUtil.isNotNull(requestParams)) {
			Iterator<String> it = requestParams.keySet().iterator();
			int count = 0;
			while (it.hasNext()) {
				String key = it.next();
				// Parameter order follows the map's iteration order, so pass a LinkedHashMap when
				// order matters.
				params[count++] = new NameValuePair(key, requestParams.get(key));
			}
		}
		// setQueryString(NameValuePair[])固定按UTF-8编码,这里按请求编码(未设置时为UTF-8)编码
		method.setQueryString(EncodingUtil.formUrlEncode(params, method.getParams().getUriCharset()));
		// 添加请求header
		if (MapUtil.isNotNull(headerMap)) {
			Iterator<String> it = headerMap.keySet().iterator();
			while (it.hasNext()) {
				String headerName = it.next();
				method.setRequestHeader(headerName, headerMap.get(headerName));
			}
		}
		logger.info("请求header信息:" + headerMap);
		logger.info("请求参数信息:" + requestParams);
		try {
			logger.info("开始调用:");
			// The client resolves https URLs through the factory registered in the static block.
			int statusCode = client.executeMethod(method);
			logger.info("返回http响应码:" + statusCode);
			// 重定向访问
			if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				// Only a 302 is followed: the method calls itself on the Location value with the
				// same encoding, timeout, headers and parameters, and the parameters replace any
				// query the Location carried; each further 302 adds one more level of recursion.
				Header location = method.getResponseHeader("Location");
				return post(client, location.getValue(), encoding, timeout, headerMap, requestParams);
			} else if (statusCode == HttpStatus.SC_OK) {
				// The method buffers the body on the first read, so the logged text and the
				// returned text are the same.
				logger.info("响应信息：" + method.getResponseBodyAsString());
				return  method.getResponseBodyAsString();
			} else {
				// Any other status, other 3xx codes included, becomes an exception carrying that
				// status code.
				throw new HttpConnectionException(statusCode);
			}
		} catch (SocketTimeoutException e) {
            // This catch must stay ahead of the IOException one because SocketTimeoutException is
            // a subclass of it; timeouts are reported as code 98 with the socket's message.
            throw new HttpConnectionException(98,e.getMessage());
        }catch (HttpException e) {
			throw new HttpConnectionException(e);
		} catch (IOException e) {
			throw new HttpConnectionException(e);
		} finally {
			// Returns the connection to the shared manager on every path, redirects and exceptions
			// included; without it the pool would run out of connections for the host.
			method.releaseConnection();
		}
	}

	// --------------------------------------------------------get请求调用
	public static String get(HttpClient client, String url) throws HttpConnectionException {
		// No headers and empty content, so the URL is requested unchanged.
		return get(client, url, null, "");
	}

	public static String get(HttpClient client, String url, Map<String, String> headerMap, Map<String, String> contentMap) throws HttpConnectionException {
		// The default encoding is used both to escape the parameters and to decode the response,
		// with the manager's read timeout.
		return get(client, url, _encoding, _timeout, headerMap, contentMap);
	}

	public static String get(HttpClient client, String url, Map<String, String> headerMap, String content) throws HttpConnectionException {
		// Escapes the whole content string as one query with the default encoding and appends it
		// after a newly added '?'; empty content leaves the URL unchanged.
		try {
			// 请求内容按默认编码转义
			url = url + (StringUtil.isNull(content) ? "" : "?" + URIUtil.encodeQuery(content, _encoding));
		} catch (URIException e) {
			throw new HttpConnectionException(e);
		}
		return get(client, url, headerMap);
	}

	/**
	 * Executes the URL exactly as given, with no escaping; the response bytes are decoded with the
	 * default encoding whatever the server declares, and a null body gives null.
	 */
	public static String get(HttpClient client, String url, Map<String, String> headerMap) throws HttpConnectionException {
		GetMethod method = new GetMethod(url);
		method.addRequestHeader("Connection", "Keep-Alive");
		method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 在同一个有效的client中,请求异常自动重试次数为0次
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
		// Headers from headerMap are applied afterwards and can replace this Content-Type and the
		// Connection header.
		method.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		// 添加http请求头参数
		if (MapUtil.isNotNull(headerMap)) {
			Iterator<String> it = headerMap.keySet().iterator();
			while (it.hasNext()) {
				String headerName = it.next();
				method.setRequestHeader(headerName, headerMap.get(headerName));
			}
		}
		try {
			// 执行GetMethod
			int statusCode = client.executeMethod(method);
			// 重定向访问
			if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				Header location = method.getResponseHeader("Location");
				// The redirect is followed with the same headers, recursing once per 302.
				return get(client, location.getValue(), headerMap);
			} else if (statusCode == HttpStatus.SC_OK) {
				byte[] by = method.getResponseBody();
				if (by == null) {
					return null;
				} else {
					return new String(by, _encoding);
				}
			} else {
				throw new HttpConnectionException(statusCode);
			}
		} catch (SocketTimeoutException e) {
            throw new HttpConnectionException(98,e.getMessage());
        }catch (HttpException e) {
			throw new HttpConnectionException(e);
		} catch (IOException e) {
			throw new HttpConnectionException(e);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Full GET: escapes the parameters and the base URL separately, joins them, applies the
	 * optional timeout and headers, and decodes a 200 response with the given encoding.
	 */
	public static String get(HttpClient client, String url, String encoding, int timeout, Map<String, String> headerMap, Map<String, String> requestParams) throws HttpConnectionException {
		// Declared outside the try because URL escaping can fail before the method exists; the
		// finally releases it only when it was created.
		GetMethod method = null;
		try {
			// 参数名和值逐个转义(&、=等也转义),再拼到已转义的地址后,不重复转义
			Map<String, String> escapedParams = new LinkedHashMap<String, String>();
			// The escaped copy keeps the caller's iteration order because it is a LinkedHashMap.
			if (MapUtil.isNotNull(requestParams)) {
				for (Map.Entry<String, String> entry : requestParams.entrySet()) {
					// String.valueOf turns a null value into the text null instead of failing.
					escapedParams.put(URIUtil.encodeWithinQuery(entry.getKey(), encoding), URIUtil.encodeWithinQuery(String.valueOf(entry.getValue()), encoding));
				}
			}
			String content = RequestUtil.getReqContent(escapedParams);
			// The base URL is parsed as unescaped text in the given charset and escaped again, so
			// spaces or non-ASCII characters in it are percent-encoded before the already escaped
			// parameters are appended.
			url=new URI(url, false, encoding).getEscapedURI();
			// The separator depends on the escaped base: a base ending in /list?page=1 gets '&'
			// plus the content, a base without '?' gets '?', and empty content appends nothing.
			url = url + (StringUtil.isNull(content) ? "" : (url.indexOf( "?" ) != -1 ?"&":"?") + content);
			method = new GetMethod(url);
			method.addRequestHeader("Connection", "Keep-Alive");
			method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			// 在同一个有效的client中,请求异常自动重试次数为0次
			method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
			method.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
			if (timeout != 0) {
				method.getParams().setSoTimeout(timeout);
			}
			// 添加http请求头参数
			if (MapUtil.isNotNull(headerMap)) {
				Iterator<String> it = headerMap.keySet().iterator();
				while (it.hasNext()) {
					String headerName = it.next();
					method.setRequestHeader(headerName, headerMap.get(headerName));
				}
			}
			// 执行GetMethod
			int statusCode = client.executeMethod(method);
			// 重定向访问
			if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				Header location = method.getResponseHeader("Location");
				// The redirect target goes through the three-argument get, which decodes with the
				// default encoding rather than this call's encoding and uses the manager's read
				// timeout.
				return get(client, location.getValue(), headerMap);
			} else if (statusCode == HttpStatus.SC_OK) {
				byte[] by = method.getResponseBody();
				if (by == null) {
					return null;
				} else {
					return new String(by, encoding);
				}
			} else {
				throw new HttpConnectionException(statusCode);
			}
		} catch (SocketTimeoutException e) {
            throw new HttpConnectionException(98,e.getMessage());
        }catch (HttpException e) {
			throw new HttpConnectionException(e);
		} catch (IOException e) {
			throw new HttpConnectionException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	// --------------------------------------------------------请求二进制流
	public static void download(HttpClient client, String url, String encoding, String content, File file) throws HttpConnectionException {
		if (StringUtil.isNull(encoding)) {
			encoding = _encoding;
		}
		byte[] requestContent;
		try {
			// The string is encoded with the chosen encoding and sent as the raw POST body.
			requestContent = content.getBytes(encoding);
			download(client, url, requestContent, file);
		} catch (UnsupportedEncodingException e) {
			throw new HttpConnectionException(e);
		}
	}

	public static void download(HttpClient client, String url, String content, File file) throws HttpConnectionException {
		download(client, url, _encoding, content, file);
	}

	public static void download(HttpClient client, String url, byte[] content, File file) throws HttpConnectionException {
		download(client, url, new ByteArrayRequestEntity(content), file);
	}

	/**
	 * 请求下载文件到本地
	 * @param client httpClient对象
	 * @param url 请求地址
	 * @param requestEntity 请求内容
	 * @param file 下载文件存放路径
	 * @throws HttpConnectionException 请求或流读写异常
	 */
	public static void download(HttpClient client, String url, RequestEntity requestEntity, File file) throws HttpConnectionException {
		// The download is a POST whose body is the given entity; no redirect is followed here, so
		// a 302 ends in an exception carrying that status.
		PostMethod method = new PostMethod(url);
		method.addRequestHeader("Connection", "Keep-Alive");
		method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 在同一个有效的client中,请求异常自动重试次数为0次
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
		method.setRequestEntity(requestEntity);
		method.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			// 执行PostMethod
			int statusCode = client.executeMethod(method);
			if (statusCode == HttpStatus.SC_OK) {
				Header contentTypeHeader = method.getResponseHeader("Content-Type");
				// Only a type that getMatch reports as json counts as an error reply; any other
				// type, and a missing header, leads to the body being written to the file.
				String type = contentTypeHeader == null ? null : PatternUtil.getMatch(contentTypeHeader.getValue(), "application/(json|octet-stream)", Pattern.CASE_INSENSITIVE, 1);
				if ("json".equalsIgnoreCase(type)) {
					String respStr = method.getResponseBodyAsString();
					// A JSON reply is taken as an error from the server: its body becomes an
					// exception with code 99 and no file is written.
					throw new HttpConnectionException(99, respStr);
				} else {
					// The body is streamed to the file before the finally releases the connection,
					// so FileUtil.write must finish reading the stream here.
					FileUtil.write(file, method.getResponseBodyAsStream());
				}
			} else {
				throw new HttpConnectionException(statusCode);
			}
		} catch (SocketTimeoutException e) {
            throw new HttpConnectionException(98,e.getMessage());
        }catch (IOException e) {
			// HttpException is an IOException, so this single catch also covers protocol errors.
			throw new HttpConnectionException(e);
		} finally {
			method.releaseConnection();
		}
	}

	// --------------------------------------------------------上传文件(可传入普通参数)
	/**
	 * 上传文件(可传入普通参数)
	 * @param client client客户端
	 * @param url 请求地址
	 * @param params 上传请求参数
	 * @param upFile 上传文件
	 * @return String 请求响应
	 */
	public static String upload(HttpClient client, String url, Map<String, String> params, File upFile) throws HttpConnectionException {
		// One slot per string parameter plus a final slot for the file; with no parameters the
		// array holds only the file.
		Part[] parts = null;
		if (MapUtil.isNotNull(params)) {
			parts = new Part[params.size() + 1];
			Iterator<String> it = params.keySet().iterator();
			int count = 0;
			while (it.hasNext()) {
				String key = it.next();
				// Each parameter becomes a text part in the default encoding, in the map's
				// iteration order.
				parts[count++] = new StringPart(key, params.get(key), _encoding);
			}
		} else {
			parts = new Part[1];
		}
		try {
			// The file part is always named file and gets a null content type; a missing or
			// unreadable file fails here, before the request is built.
			parts[parts.length - 1] = new FilePart("file", upFile, null, _encoding);
		} catch (FileNotFoundException e) {
			throw new HttpConnectionException(e);
		}
		PostMethod method = new PostMethod(url);
		method.addRequestHeader("Connection", "Keep-Alive");
		method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
		MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
		method.setRequestEntity(entity);
		try {
			// No redirect handling: any status other than 200 becomes an exception.
			int statusCode = client.executeMethod(method);
			if (statusCode == HttpStatus.SC_OK) {
				return  method.getResponseBodyAsString();
			} else {
				throw new HttpConnectionException(statusCode);
			}
		} catch (SocketTimeoutException e) {
            throw new HttpConnectionException(98,e.getMessage());
        }catch (IOException e) {
			throw new HttpConnectionException(e);
		} finally {
			method.releaseConnection();
		}
	}
	
	//-----------------------------------添加参数内容类型
	/**
	 * http的post请求,按指定内容类型提交请求内容.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param contentType 请求类型
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String postContent(HttpClient client, String url, String contentType, String content) throws HttpConnectionException {
		// Posts the content as the raw body with the default encoding, the default timeout and no
		// extra headers.
		return postContent(client, url, _encoding, _timeout,null, contentType, content);
	}

	/**
	 * http的post请求,按指定内容类型提交请求内容.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param contentType 请求类型
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String postContent(HttpClient client, String url, String encoding, String contentType, String content) throws HttpConnectionException {
		if (StringUtil.isNull(encoding)) {
			encoding = _encoding;
		}
		return postContent(client, url, encoding, _timeout,null, contentType, content);
	}

	/**
	 * http的post请求,按指定内容类型提交请求内容.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param headerMap 请求header头信息
	 * @param contentType 请求类型
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String postContent(HttpClient client, String url, Map<String, String> headerMap, String contentType, String content) throws HttpConnectionException {
		return postContent(client, url, _encoding, _timeout, headerMap, contentType, content);
	}

	/**
	 * http的post请求,按指定内容类型提交请求内容.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param headerMap 请求header头信息
	 * @param contentType 请求类型
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String postContent(HttpClient client, String url, String encoding, Map<String, String> headerMap, String contentType, String content) throws HttpConnectionException {
		return postContent(client, url, encoding, _timeout, headerMap, contentType, content);
	}

	/**
	 * http的post请求,按指定内容类型提交请求内容.
	 * @param client httpclient对象
	 * @param url 请求地址
	 * @param encoding 请求编码
	 * @param timeout 请求超时时间
	 * @param headerMap 请求header头信息
	 * @param contentType 请求类型
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String postContent(HttpClient client, String url, String encoding, int timeout, Map<String, String> headerMap, String contentType, String content) throws HttpConnectionException {
		// Unlike post, the content is the request body itself, typed with contentType and encoded
		// with encoding, and nothing is added to the query string.
		logger.info("开始http调用地址:" + url);
		PostMethod method = new PostMethod(url);
		method.addRequestHeader("Connection", "Keep-Alive");
		// A Content-Type entry in headerMap, applied later, replaces this caller-given one.
		method.addRequestHeader("Content-Type", contentType);
		method.getParams().setContentCharset(encoding);
		method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		method.getParams().setUriCharset(encoding);
		if (timeout != 0) {
			method.getParams().setSoTimeout(timeout);
		}
		try{
			// StringRequestEntity encodes the text with the given charset at this point; an
			// unknown charset name fails here, before headers are applied or anything is sent.
			method.setRequestEntity(new StringRequestEntity(content, contentType, encoding));
		}catch(UnsupportedEncodingException e){
			throw new HttpConnectionException(e);
		}
		// 添加请求header
		if (MapUtil.isNotNull(headerMap)) {
			Iterator<String> it = headerMap.keySet().iterator();
			while (it.hasNext()) {
				String headerName = it.next();
				method.setRequestHeader(headerName, headerMap.get(headerName));
			}
		}
		logger.info("请求header信息:" + headerMap);
		logger.info("请求参数类型:" + contentType);
		logger.info("请求参数信息:" + content);
		try {
			logger.info("开始调用:");
			int statusCode = client.executeMethod(method);
			logger.info("返回http响应码:" + statusCode);
			// 重定向访问
			if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				Header location = method.getResponseHeader("Location");
				// A 302 resends the same body to the Location URL through a recursive call with
				// identical arguments.
				return postContent(client, location.getValue(), encoding, timeout, headerMap, contentType, content);
			} else if (statusCode == HttpStatus.SC_OK) {
				logger.info("响应信息：" + method.getResponseBodyAsString());
				return  method.getResponseBodyAsString();
			} else {
				throw new HttpConnectionException(statusCode);
			}
		} catch (SocketTimeoutException e) {
            throw new HttpConnectionException(98,e.getMessage());
        }catch (HttpException e) {
			throw new HttpConnectionException(e);
		} catch (IOException e) {
			throw new HttpConnectionException(e);
		} finally {
			method.releaseConnection();
		}
	}
}
