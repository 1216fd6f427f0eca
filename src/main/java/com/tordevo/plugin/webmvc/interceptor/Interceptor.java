package com.tordevo.plugin.webmvc.interceptor;

import com.tordevo.plugin.webmvc.exception.RequestException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * 拦截器
 */
public interface Interceptor extends Serializable{
	/**
	 * 业务方法执行前拦截
	 * @param request
	 * @throws RequestException
	 */
	public void before(HttpServletRequest request) throws RequestException;
	/**
	 * 业务方法执行后拦截
	 * @param result
	 * @throws RequestException
	 */
	public void after(Object result) throws RequestException;
}
