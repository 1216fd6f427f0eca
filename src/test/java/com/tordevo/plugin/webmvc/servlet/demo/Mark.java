/*
 * The four empty subclasses differ only in their simple names, so each level of interceptor leaves
 * a distinct entry such as "Act," in trace. A test can then read from trace which levels ran and
 * in what order.
 */
package com.tordevo.plugin.webmvc.servlet.demo;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.interceptor.AbstractInterceptor;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;

import javax.servlet.http.HttpServletRequest;

/** 拦截器：执行前把自己的类名追加到参数trace */
public class Mark extends AbstractInterceptor {
	private static final long serialVersionUID = 1L;

	@Override
	public void before(HttpServletRequest request) throws RequestException {
		// Null until the first interceptor runs, which then starts from an empty string.
		String trace = ExecuteParamLocal.getParam("trace", String.class);
		ExecuteParamLocal.addParam("trace", (trace == null ? "" : trace) + getClass().getSimpleName() + ",");
	}

	public static class Pub extends Mark {
		private static final long serialVersionUID = 1L;
	}

	public static class App extends Mark {
		private static final long serialVersionUID = 1L;
	}

	public static class Act extends Mark {
		private static final long serialVersionUID = 1L;
	}

	public static class Meth extends Mark {
		private static final long serialVersionUID = 1L;
	}
}
