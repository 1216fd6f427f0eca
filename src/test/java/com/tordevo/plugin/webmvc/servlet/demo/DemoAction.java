/*
 * Demo action registered under the name act. The servlet and JSP tag tests call its methods by
 * path, and call those that declare majorType and minorType by busicode, such as 900_001. Values
 * are read with getString, by the names declared in @LParams, with a session. prefix, or as values
 * that interceptors added.
 */
package com.tordevo.plugin.webmvc.servlet.demo;

import com.tordevo.plugin.webmvc.action.LBaseAction;
import com.tordevo.plugin.webmvc.annotation.LAction;
import com.tordevo.plugin.webmvc.annotation.LInterceptor;
import com.tordevo.plugin.webmvc.annotation.LMethod;
import com.tordevo.plugin.webmvc.annotation.LParam;
import com.tordevo.plugin.webmvc.annotation.LParams;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.threadlocal.Request;
import com.tordevo.plugin.webmvc.threadlocal.Response;

import java.util.HashMap;
import java.util.Map;

@LAction("act")
@LInterceptor(Mark.Act.class)
public class DemoAction extends LBaseAction {
	private static final long serialVersionUID = 1L;

	@LMethod(majorType = "900", minorType = "001")
	@LInterceptor(Mark.Meth.class)
	@LParams({
		// from binds the request parameter name; when notnull fails, N1 and "no name" are
		// answered.
		@LParam(name = "name", from = "request.name", verifys = { "notnull" }, errNo = "N1", errMsg = "no name"),
		@LParam(name = "age", from = "request.age", verifyRegexp = "^[0-9]+$", errNo = "N2", errMsg = "bad age"),
		@LParam(name = "lang", value = "zh")
	})
	public Map<String, Object> one() throws RequestException {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("name", getString("name"));
		ret.put("lang", getString("lang"));
		ret.put("user", getString("session.user"));
		ret.put("trace", getString("trace"));
		// Added beside the returned map; the servlet test finds it inside this method's content
		// entry.
		Response.addResult("extra", "x");
		return ret;
	}

	@LMethod(majorType = "900", minorType = "002")
	public String two() {
		return "2";
	}

	@LMethod(majorType = "900", minorType = "003")
	public String echo() throws RequestException {
		// Reads the word param given in the JSP tag's body.
		return getString("lmvc.word");
	}

	@LMethod
	public String must() throws RequestException {
		// Request.getString throws with code A2 when the parameter is absent.
		return Request.getString("must");
	}

	@LMethod
	public String go() {
		// The return value is the redirect target for .redirect requests.
		return "/target";
	}
}
