/*
 * Adapter for Interceptor whose before and after hooks do nothing, so a subclass overrides only
 * the hook it needs.
 */
package com.tordevo.plugin.webmvc.interceptor;

import com.tordevo.plugin.webmvc.exception.RequestException;

import javax.servlet.http.HttpServletRequest;

/**
 * 抽象拦截器：前后拦截均为空实现
 */
public class AbstractInterceptor implements Interceptor{
	@Override
	public void before(HttpServletRequest request) throws RequestException {
		
	}
	@Override
	public void after(Object result) throws RequestException {
		
	}
}
