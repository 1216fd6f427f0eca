/*
 * An interceptor that marks the result with traced=true before the intercepted method runs.
 * HelloAction.greet attaches it through @LInterceptor.
 */
package com.tordevo.example;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.interceptor.AbstractInterceptor;
import com.tordevo.plugin.webmvc.threadlocal.Response;

import javax.servlet.http.HttpServletRequest;

/**
 * 示例拦截器：方法执行前在该方法的结果中加入traced
 */
public class TraceInterceptor extends AbstractInterceptor {
	private static final long serialVersionUID = 1L;

	@Override
	public void before(HttpServletRequest request) throws RequestException {
		// This goes through the same Response.addResult channel that greet uses for age.
		Response.addResult("traced", true);
	}
}
