package com.tordevo.sys.util;

import com.tordevo.sys.exception.HttpConnectionException;

import java.io.File;
import java.util.Map;

/**
 * http请求工具.
 * HttpsUtil的请求方法对http地址同样适用(http协议是httpclient默认注册的),
 * 这里用HttpsUtil的默认client转交,状态码和异常约定与HttpsUtil一致.
 */
public class HttpUtil {

	// 编码为空且HttpsUtil没有可用其默认编码的方法时用
	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * http的post请求,内容为字符串参数.
	 * @param url 请求地址
	 * @param encoding 请求编码,为空时用HttpsUtil的默认编码
	 * @param headerMap 请求header头信息
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(String url, String encoding, Map<String, String> headerMap, String content) throws HttpConnectionException {
		if (StringUtil.isNull(encoding)) {
			return HttpsUtil.post(HttpsUtil.getClient(), url, headerMap, content);
		}
		return HttpsUtil.post(HttpsUtil.getClient(), url, encoding, headerMap, content);
	}

	/**
	 * http的post请求,内容为map参数.
	 * @param url 请求地址
	 * @param encoding 请求编码,为空时用HttpsUtil的默认编码(指定了超时则用UTF-8)
	 * @param timeout 读数据超时(ms),0表示使用连接管理器的设置
	 * @param headerMap 请求header头信息
	 * @param requestParams 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String post(String url, String encoding, int timeout, Map<String, String> headerMap, Map<String, String> requestParams) throws HttpConnectionException {
		if (StringUtil.isNull(encoding)) {
			if (timeout == 0) {
				return HttpsUtil.post(HttpsUtil.getClient(), url, headerMap, requestParams);
			}
			encoding = DEFAULT_ENCODING;
		}
		return HttpsUtil.post(HttpsUtil.getClient(), url, encoding, timeout, headerMap, requestParams);
	}

	/**
	 * http的post请求,按指定内容类型提交请求内容.
	 * @param url 请求地址
	 * @param encoding 请求编码,为空时用HttpsUtil的默认编码
	 * @param headerMap 请求header头信息
	 * @param contentType 请求类型
	 * @param content 请求内容
	 * @return 响应内容
	 * @throws HttpConnectionException 请求中的异常
	 */
	public static String postContent(String url, String encoding, Map<String, String> headerMap, String contentType, String content) throws HttpConnectionException {
		if (StringUtil.isNull(encoding)) {
			return HttpsUtil.postContent(HttpsUtil.getClient(), url, headerMap, contentType, content);
		}
		return HttpsUtil.postContent(HttpsUtil.getClient(), url, encoding, headerMap, contentType, content);
	}

	/**
	 * 请求下载文件到本地
	 * @param url 请求地址
	 * @param encoding 请求编码,为空时用HttpsUtil的默认编码
	 * @param content 请求内容
	 * @param file 下载文件存放路径
	 * @throws HttpConnectionException 请求或流读写异常
	 */
	public static void download(String url, String encoding, String content, File file) throws HttpConnectionException {
		HttpsUtil.download(HttpsUtil.getClient(), url, encoding, content, file);
	}
}
