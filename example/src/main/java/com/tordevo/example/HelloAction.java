/*
 * Declares an action with four endpoints that show how the MVC plugin maps and checks parameters.
 * greet gets name, age and greeting filled and checked through @LParam, then puts part of its
 * result in the returned map and part in Response. visit keeps a per-session counter through
 * getParam and Session. echo reads a parameter written in a JSP tag body. home builds an address
 * relative to the context path.
 */
package com.tordevo.example;

import com.tordevo.plugin.webmvc.action.LBaseAction;
import com.tordevo.plugin.webmvc.annotation.LAction;
import com.tordevo.plugin.webmvc.annotation.LInterceptor;
import com.tordevo.plugin.webmvc.annotation.LMethod;
import com.tordevo.plugin.webmvc.annotation.LParam;
import com.tordevo.plugin.webmvc.annotation.LParams;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.threadlocal.Request;
import com.tordevo.plugin.webmvc.threadlocal.Response;
import com.tordevo.plugin.webmvc.threadlocal.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * 示例action：/mvc/demo/hello/方法名.json
 */
@LAction("hello")
public class HelloAction extends LBaseAction {
	private static final long serialVersionUID = 1L;

	// 业务代码100_001：name必填（notnull验证器），age须为数字（正则），greeting为默认值
	@LMethod(majorType = "100", minorType = "001")
	@LInterceptor(TraceInterceptor.class)
	@LParams({
		// Each from expression says where getString finds the value later: "request.name" reads
		// request parameter name, and greeting has a fixed value of Hello instead of a source.
		@LParam(name = "name", from = "request.name", verifys = { "notnull" }, errNo = "E1", errMsg = "name不能为空"),
		@LParam(name = "age", from = "request.age", verifyRegexp = "^[0-9]{1,3}$", errNo = "E2", errMsg = "age须为数字"),
		@LParam(name = "greeting", value = "Hello")
	})
	public Map<String, Object> greet() throws RequestException {
		Map<String, Object> ret = new HashMap<String, Object>();
		// Example: with name=Tom and the fixed greeting, text becomes "Hello, Tom".
		ret.put("text", getString("greeting") + ", " + getString("name"));
		// age goes into Response.addResult rather than the returned map, the same channel
		// TraceInterceptor uses in before().
		Response.addResult("age", getString("age"));
		return ret;
	}

	// 业务代码100_002：请求与会话中的值，会话内计数
	@LMethod(majorType = "100", minorType = "002")
	public Map<String, Object> visit() throws RequestException {
		// On the first call in a session count is null and 1 is stored; on later calls the stored
		// value goes up by one, e.g. 2 becomes 3.
		Integer count = getParam("session.count", Integer.class);
		Session.setValue("count", count == null ? 1 : count + 1);
		Map<String, Object> ret = new HashMap<String, Object>();
		// The value is read back from the session, so the reply shows what was just stored.
		ret.put("count", Session.getValue("count"));
		ret.put("ip", getString("request.security.remoteIp"));
		return ret;
	}

	// 业务代码100_003：取JSP标签体中的<param name="word" value=".."/>
	@LMethod(majorType = "100", minorType = "003")
	@LParam(name = "lmvc.word", verifys = { "notnull" }, errNo = "E3", errMsg = "word不能为空")
	public String echo() throws RequestException {
		// The name carries the lmvc. prefix in both @LParam and here, so the notnull check and the
		// read point at the same value.
		return getString("lmvc.word");
	}

	// 以.redirect后缀调用时跳转到返回的地址
	@LMethod
	public String home() throws RequestException {
		// Main deploys the webapp at the root context "", so there this returns "/index.jsp";
		// under context /app it would return "/app/index.jsp".
		return Request.getRequest().getContextPath() + "/index.jsp";
	}
}
