/*
 * Holds the current HttpServletRequest per thread and reads typed parameters from it, throwing
 * RequestException codes instead of returning null. setRequest also stores the request's session
 * in Session, so both are ready on the same thread, while init clears only the request slot and
 * leaves the session as it was.
 */
package com.tordevo.plugin.webmvc.threadlocal;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.sys.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 从request中获取参数值 ，方便执行
 *
 */
public class Request {
	private static final ThreadLocal<HttpServletRequest> threadRequest=new ThreadLocal<HttpServletRequest>();
	
	public static void init(){
		threadRequest.remove();
	}
	
	public static void setRequest(HttpServletRequest request){
		threadRequest.set(request);
		Session.setSession(request.getSession());
	}
	
	public static HttpServletRequest getRequest() throws RequestException{
		HttpServletRequest request=threadRequest.get();
		if(request==null){
			throw new RequestException("A1");
		}
        return request;
	}
	
	public static String getString(String key) throws RequestException{
		return getString(key,false);
	}
	
	/**
	 * A missing parameter always throws A2; an empty one, as StringUtil.isNull judges it, throws
	 * A3 unless isNull is true.
	 */
	public static String getString(String key,boolean isNull) throws RequestException{
		HttpServletRequest request=threadRequest.get();
		if(request==null){
			throw new RequestException("A1");
		}
		String value=request.getParameter(key);
		if(value==null){
			throw new RequestException("A2",key);
		}else if((!isNull)&&(StringUtil.isNull(value))){
			throw new RequestException("A3",key);
		}
        return value;
	}
	
	/**
	 * The numeric and boolean getters go through getString(key), so they inherit its A1, A2 and A3
	 * errors and reject blank values before StringUtil converts.
	 */
	public static int getInteger(String key) throws RequestException{
		return StringUtil.getInteger(getString(key));
	}
	
	public static long getLong(String key) throws RequestException{
		return StringUtil.getLong(getString(key));
	}
	
	public static float getFloat(String key) throws RequestException{
		return StringUtil.getFloat(getString(key));
	}
	
	public static double getDouble(String key) throws RequestException{
		return StringUtil.getDouble(getString(key));
	}
	
	public static boolean getBoolean(String key) throws RequestException{
		return StringUtil.getBoolean(getString(key));
	}
	
	/**
	 * Uses the same header order as ExecuteParamLocal, skipping empty or "unknown" values before
	 * falling back to getRemoteAddr.
	 */
	public static String getRemoteIp() throws RequestException{
		HttpServletRequest request=threadRequest.get();
		if(request==null){
			throw new RequestException("A1");
		}
    	String ip=request.getHeader("x-forwarded-for");
    	if (ip==null || ip.length()==0 || "unknown".equalsIgnoreCase(ip)) {
            ip=request.getHeader("Proxy-Client-IP");
        }
    	if (ip==null || ip.length()==0 || "unknown".equalsIgnoreCase(ip)) {
            ip=request.getHeader("WL-Proxy-Client-IP");
        }
		if(ip==null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip=request.getRemoteAddr();
		}
		return ip;
	}
}
