/*
 * Keeps a per-thread Var tree that collects request parameters, session attributes and action
 * results, so code on the same thread can read them by dotted key. init(HttpServletRequest) must
 * run first for each request, because every other method calls local.get() and initialValue
 * returns null. Parameters live under the _param prefix, and results live under _result keyed by
 * app path, action and method.
 */
package com.tordevo.plugin.webmvc.threadlocal;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.datastruct.WeekObject;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 从request中获取参数值 ，方便执行
 *
 */

public class ExecuteParamLocal {
	private static final ThreadLocal<Var> local=new ThreadLocal<Var>(){
        @Override
        protected Var initialValue() {
            return null;
        }
    };
    private static final String PRE_PARAM="_param.";//参数的都放在这前缀下面
    private static final String PRE_RESULT="_result.";//结果的都放在这前缀下面
    
    /**
     * 赋值
     * @param request
     */
    public static void init(HttpServletRequest request){//request和session同时赋值
    	// Replacing the tree here drops anything an earlier call left on this thread.
    	local.set(Var.newObject());
    	Enumeration<String> parameterNames=request.getParameterNames();
    	// Request parameters go into a separate object stored as one value at _param.request;
    	// getParameter keeps only the first value of a multi-valued parameter.
    	WeekObject tempVar=(WeekObject)Var.newObject();
    	String key=null;
    	while(parameterNames.hasMoreElements()){
    		key=parameterNames.nextElement();
    		tempVar.setValue(key,request.getParameter(key));
    	}
    	// The resolved client address joins the parameters under the key security.remoteIp.
    	tempVar.set("security.remoteIp",getRemoteIp(request));
    	local.get().set(PRE_PARAM+"request",tempVar);//放request对象
    	// Each session attribute is copied under _param.session plus its name, and the session id
    	// goes under _param.session.jSessionId.
    	HttpSession session=request.getSession();
    	if(session!=null){
    		parameterNames=session.getAttributeNames();
        	while(parameterNames.hasMoreElements()){
        		key=parameterNames.nextElement();
        		local.get().set(PRE_PARAM+"session."+key,session.getAttribute(key));
        	}
        	local.get().set(PRE_PARAM+"session.jSessionId",session.getId());
    	}
    }
    
    /**
     * Copies session attributes the same way as the request variant, but into the existing tree,
     * so init(HttpServletRequest) must already have run on this thread.
     */
    public static void init(HttpSession session){
    	if(session!=null){
    		String key="";
    		Enumeration<String> parameterNames=session.getAttributeNames();
        	while(parameterNames.hasMoreElements()){
        		key=parameterNames.nextElement();
        		local.get().set(PRE_PARAM+"session."+key,session.getAttribute(key));
        	}
        	local.get().set(PRE_PARAM+"session.jSessionId",session.getId());
    	}
    }
    
    public static void addParam(String name,Object value){
    	local.get().set(PRE_PARAM+name,value);
    }
    
    public static Var getParam(String name){
    	return local.get().get(PRE_PARAM+name);
    }
    
    /**
     * Returns the value as clz when its runtime type fits, falls back to toString() when String is
     * asked for, and otherwise throws; for example, an Integer 5 asked as String gives "5", but
     * asked as Long it throws.
     */
    public static <T> T getParam(String name,Class<T> clz) throws RequestException{
    	Object value=getParam(name).getObject();
    	if(value==null){
    		return null;
    	}
    	if(clz.isAssignableFrom(value.getClass())){
    		return (T)value;
    	}else{
    		if(String.class==clz){
    			return (T)value.toString();
    		}
    		throw new RequestException("UN","对象转换出现错误：from("+value.getClass()+")to("+clz+")");
    	}
    }
    
    public static Var getParams(){
    	return local.get().get("_param");
    }
    
    /**
     * action的调用结果放进去
     * @param appPath
     * @param actionName
     * @param methodName
     * @param value
     */
    public static void addResult(String appPath,String actionName,String methodName,Object value){
    	local.get().set(PRE_RESULT+appPath+"."+actionName+"."+methodName, value);
    }
    
    public static Var getResult(String appPath,String actionName,String methodName){
    	return local.get().get(PRE_RESULT+appPath+"."+actionName+"."+methodName);
    }
    
    /**
     * Takes the first header among x-forwarded-for, Proxy-Client-IP and WL-Proxy-Client-IP that is
     * non-empty and not "unknown" in any case, else the socket address; an x-forwarded-for list
     * such as "a, b" is returned whole.
     */
    private static String getRemoteIp(HttpServletRequest request){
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
    
    
    public static void print(){
    	System.out.println("print--------------"+local.get());
    }
}
