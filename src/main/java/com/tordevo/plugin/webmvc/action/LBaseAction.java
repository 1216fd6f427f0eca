/*
 * Base class for actions that read and validate parameters from the per-thread pool held by
 * ExecuteParamLocal, run SQL through SqlExecutorImpl and call other action methods through
 * BusiExecutorImpl. Typed reads go through getParam(name), which unwraps the pooled entry with
 * getObject, return the value as it is, convert only to String, and otherwise fail. Validation
 * methods throw RequestException with the caller's code and message.
 */
package com.tordevo.plugin.webmvc.action;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.execute.BusiExecutorImpl;
import com.tordevo.plugin.webmvc.execute.SqlExecutorImpl;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.plugin.webmvc.threadlocal.Request;
import com.tordevo.plugin.webmvc.threadlocal.UriInfoLocal;
import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.PatternUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class LBaseAction implements Serializable {

	/**
	 * create Object parameter into pool
	 */
	protected void createParam(String name, Object value) {
		ExecuteParamLocal.addParam(name, value);
	}

	/**
	 * get params pool
	 */
	protected Var getParams() {
		return ExecuteParamLocal.getParams();
	}

	/**
	 * get Object parameter from pool
	 */
	protected Object getParam(String name) {
		return ExecuteParamLocal.getParam(name).getObject();
	}

	/**
	 * get type parameter from pool
	 */
	protected <T> T getParam(String name, Class<T> clz) throws RequestException {
		// Example: a pooled Integer 5 read as Integer gives 5, read as String gives "5", and read
		// as Long throws RequestException with code UN naming both classes.
		Object value = getParam(name);
		if (value == null) {
			return null;
		}
		if (clz.isInstance(value)) {
			return (T) value;
		} else if (String.class == clz) {
			return (T) value.toString();
		} else {
			throw new RequestException("UN", new StringBuilder("对象转换出现错误：").append("from(").append(value.getClass())
					.append(")").append("to(").append(clz).append(")").toString());
		}
	}

	/**
	 * get String parameter from pool
	 */
	protected String getString(String name) throws RequestException {
		return getParam(name, String.class);
	}

	/**
	 * create parameter by copy
	 */
	protected void createParamByCopy(String name, String path) {
		// Whatever ExecuteParamLocal.getParam returns for path is added under name directly,
		// without the getObject call that getParam(name) makes.
		ExecuteParamLocal.addParam(name, ExecuteParamLocal.getParam(path));
	}

	/**
	 * validate parameter, exception throw when is null or empty
	 */
	protected void validateParamIsNull(String name, String errCode, String errMsg) throws RequestException {
		Object obj = ExecuteParamLocal.getParam(name).getObject();
		validateValueIsNull(obj, errCode, errMsg);
	}

	/**
	 * validate value, exception throw when is null or empty
	 */
	protected void validateValueIsNull(Object value, String errCode, String errMsg) throws RequestException {

		// Fails for null and for any value whose toString StringUtil.isNull treats as empty, so
		// numbers and other objects are checked through their text.
		if (value == null || StringUtil.isNull(value.toString())) {
			throw new RequestException(errCode, errMsg);
		}
	}

	/**
	 * validate parameter content by regex
	 */
	protected void validateParamRegex(String name, String regex, String errCode, String errMsg) throws RequestException {
		Object obj = ExecuteParamLocal.getParam(name).getObject();
		validateValueRegex(obj, regex, errCode, errMsg);
	}

	/**
	 * validate parameter value by regex
	 */
	protected void validateValueRegex(Object value, String regex, String errCode, String errMsg) throws RequestException {
		// A null value is matched as an empty string, so the regex decides whether a missing
		// parameter passes.
		String str = (value == null ? "" : value.toString());
		if (PatternUtil.isNotMatch(str, regex)) {
			throw new RequestException(errCode, errMsg);
		}
	}

	/**
	 * execute one record of sql
	 */
	protected Map<String, Object> execSqlOne(String sql) {
		return SqlExecutorImpl.executeSqlOne(sql);
	}

	/**
	 * execute list record of sql
	 */
	protected List<Map<String, Object>> execSqlList(String sql) {
		return SqlExecutorImpl.executeSqlList(sql);
	}

	/**
	 * execute page record of sql
	 */
	protected Map<String, Object> execSqlPage(String sql) {
		return SqlExecutorImpl.executeSqlPage(sql);
	}

	/**
	 * execute page record of sql
	 */
	protected Map<String, Object> execSqlPage(String sql, int pageNum, int pageSize) {
		return SqlExecutorImpl.executeSqlPage(sql, pageNum, pageSize);
	}

	/**
	 * execute dml sqls
	 */
	protected int executeDmlSqls(String... sqls) throws RequestException {
		return SqlExecutorImpl.executeDmlSqls(sqls);
	}

	/**
	 * Uses the first app path and the first action name of the current request's UriInfo.
	 */
	protected Object executeMethod(String methodName) throws RequestException {
		return executeMethod(UriInfoLocal.getUriInfo().getAppPaths()[0], UriInfoLocal.getUriInfo().getActionNames()[0],
				methodName);
	}
	/**
	 * Same, but targets another action under the current first app path.
	 */
	protected Object executeMethod(String actionName, String methodName) throws RequestException {
		return executeMethod(UriInfoLocal.getUriInfo().getAppPaths()[0], actionName, methodName);
	}
	/**
	 * Runs the target with the current thread's Request, so the callee sees the same request.
	 */
	protected Object executeMethod(String appPath, String actionName, String methodName) throws RequestException {
		return BusiExecutorImpl.doExecute(appPath, actionName, methodName, Request.getRequest());
	}
}
