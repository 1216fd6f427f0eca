/*
 * Sends POST requests and downloads through HttpsUtil or HttpUtil, choosing the helper by URL
 * scheme. Each public method ends in one of four dispatching overloads. These test the URL
 * case-insensitively for https: and then for http:, and pass the same arguments on; the HttpsUtil
 * path also receives a client from HttpsUtil.getClient(). Shorter overloads fill unset arguments
 * with null, 0, an empty string or UTF-8. Any other URL, including null, raises
 * HttpConnectionException with code 1001.
 */
package com.tordevo.sys.util;

import com.tordevo.sys.exception.HttpConnectionException;

import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

public class PostUtil {

	public static String request(String url, String content) throws HttpConnectionException {

		return request(url, null, null, content);
	}

	public static String request(String url, Map<String, String> headerMap, String content) throws HttpConnectionException {

		return request(url, null, headerMap, content);
	}

	public static String request(String url, String encoding, Map<String, String> headerMap, String content) throws HttpConnectionException {

		if (PatternUtil.isMatch(url, "^https:.+$", Pattern.CASE_INSENSITIVE)) {

			return HttpsUtil.post(HttpsUtil.getClient(), url, encoding, headerMap, content);
		} else if (PatternUtil.isMatch(url, "^http:.+$", Pattern.CASE_INSENSITIVE)) {

			return HttpUtil.post(url, encoding, headerMap, content);
		} else {

			throw new HttpConnectionException(1001, "不是http请求");
		}
	}

	public static String request(String url, Map<String, String> requestParams) throws HttpConnectionException {

		// Timeout 0 and null headers are passed on unchanged; what 0 means is left to HttpUtil and
		// HttpsUtil.
		return request(url, null, 0, null, requestParams);
	}

	public static String request(String url, String encoding, Map<String, String> requestParams) throws HttpConnectionException {

		return request(url, encoding, 0, null, requestParams);
	}

	public static String request(String url, String encoding, int timeout, Map<String, String> headerMap, Map<String, String> requestParams) throws HttpConnectionException {

		if (PatternUtil.isMatch(url, "^https:.+$", Pattern.CASE_INSENSITIVE)) {

			// HttpsUtil.getClient() is called on every HTTPS request.
			return HttpsUtil.post(HttpsUtil.getClient(), url, encoding, timeout, headerMap, requestParams);
		} else if (PatternUtil.isMatch(url, "^http:.+$", Pattern.CASE_INSENSITIVE)) {

			return HttpUtil.post(url, encoding, timeout, headerMap, requestParams);
		} else {

			throw new HttpConnectionException(1001, "不是http请求");
		}
	}

	public static String requestContent(String url, String encoding, String contentType, String content) throws HttpConnectionException {

		return requestContent(url, encoding, null, contentType, content);
	}

	public static String requestContent(String url, String contentType, String content) throws HttpConnectionException {

		// Fixes the encoding to UTF-8, whereas the four-argument overload passes the caller's
		// encoding, which may be null.
		return requestContent(url, "UTF-8", null, contentType, content);
	}

	public static String requestContent(String url, String encoding, Map<String, String> headerMap, String contentType, String content) throws HttpConnectionException {

		if (PatternUtil.isMatch(url, "^https:.+$", Pattern.CASE_INSENSITIVE)) {

			return HttpsUtil.postContent(HttpsUtil.getClient(), url, encoding, headerMap, contentType, content);
		} else if (PatternUtil.isMatch(url, "^http:.+$", Pattern.CASE_INSENSITIVE)) {

			return HttpUtil.postContent(url, encoding, headerMap, contentType, content);
		} else {

			throw new HttpConnectionException(1001, "不是http请求");
		}
	}

	public static void download(String url, File file) throws HttpConnectionException {

		// Downloads with a null encoding and an empty request body.
		download(url, null, "", file);
	}

	public static void download(String url, String encoding, String content, File file) throws HttpConnectionException {

		if (PatternUtil.isMatch(url, "^https:.+$", Pattern.CASE_INSENSITIVE)) {

			HttpsUtil.download(HttpsUtil.getClient(), url, encoding, content, file);
		} else if (PatternUtil.isMatch(url, "^http:.+$", Pattern.CASE_INSENSITIVE)) {

			HttpUtil.download(url, encoding, content, file);
		} else {

			throw new HttpConnectionException(1001, "不是http请求");
		}
	}
}
