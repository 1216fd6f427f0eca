/*
 * Holds the current HttpSession per thread, filled by Request.setRequest or setSession, and reads
 * or writes attributes on it. Every accessor throws A1 when no session is set for this thread.
 */
package com.tordevo.plugin.webmvc.threadlocal;

import com.tordevo.plugin.webmvc.exception.RequestException;

import javax.servlet.http.HttpSession;

/**
 * 从session中获取参数值 ，方便执行
 *
 */
public class Session {
	private static final ThreadLocal<HttpSession> threadSession=new ThreadLocal<HttpSession>();
	
	public static void setSession(HttpSession session){
		threadSession.set(session);
	}
	
	public static HttpSession getSession() throws RequestException{
		HttpSession session=threadSession.get();
		if(session==null){
			throw new RequestException("A1");
		}
        return session;
	}
	
	public static Object getValue(String key) throws RequestException{
		return getValue(key,Object.class);
	}
	
	public static Object getValue(String key,boolean isNull) throws RequestException{
		return getValue(key,Object.class,isNull);
	}
	
	public static <T> T getValue(String key,Class<T> clz) throws RequestException{
		return getValue(key,clz,false);
	}
	
	/**
	 * A missing attribute throws A4 unless isNull is true; the cast to T is unchecked, so a wrong
	 * clz surfaces as ClassCastException where the caller uses the result, not here.
	 */
	public static <T> T getValue(String key,Class<T> clz,boolean isNull) throws RequestException{
		HttpSession session=threadSession.get();
		if(session==null){
			throw new RequestException("A1");
		}
		Object value=session.getAttribute(key);
		if(value==null){
			if(isNull){
				return null;
			}
			throw new RequestException("A4",key);
		}
        return (T)value;
	}
	
	public static void setValue(String key,Object value) throws RequestException{
		setValue(key,value,false);
	}
	
	public static void setValue(String key,Object value,boolean isNull) throws RequestException{
		HttpSession session=threadSession.get();
		if(session==null){
			throw new RequestException("A1");
		}
		// Null throws A6 unless isNull is true, in which case null goes to setAttribute, which
		// under the servlet rules removes the attribute.
		if(isNull!=true&&value==null){
			throw new RequestException("A6",key);
        }
		session.setAttribute(key,value);
	}
	
	public static String getSessionId() throws RequestException{
		HttpSession session=threadSession.get();
		if(session==null){
			throw new RequestException("A1");
		}
		return session.getId();
	}
}
