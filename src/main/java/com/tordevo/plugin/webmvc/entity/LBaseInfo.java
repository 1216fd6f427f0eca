/*
 * Shared base for the info records. Three flags mark a record as app, action or method, and a
 * class array holds its interceptors. The interceptors are set either directly from annotation
 * values or from a list of class names that is checked against Interceptor.
 */
package com.tordevo.plugin.webmvc.entity;

import com.tordevo.plugin.webmvc.interceptor.Interceptor;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class LBaseInfo implements Serializable {

	/**
	 * Defaults to false; each subclass constructor sets only its own flag, and LParamInfo sets
	 * none.
	 */
	protected boolean isApp = false;
	// 是否是action
	protected boolean isAction = false;
	// 是否是method
	protected boolean isMethod = false;

	// 拦截器
	protected Class<? extends Interceptor> interceptors[];

	public boolean isApp() {
		return isApp;
	}

	public void setApp(boolean isApp) {
		this.isApp = isApp;
	}

	public boolean isAction() {
		return isAction;
	}

	public void setAction(boolean isAction) {
		this.isAction = isAction;
	}

	public boolean isMethod() {
		return isMethod;
	}

	public void setMethod(boolean isMethod) {
		this.isMethod = isMethod;
	}

	public Class<? extends Interceptor>[] getInterceptors() {
		return interceptors;
	}

	public void setInterceptors(Class<? extends Interceptor>[] interceptors) {
		this.interceptors = interceptors;
	}

	/**
	 * Resolves each name through ReflectUtil.getClass and keeps only classes assignable to
	 * Interceptor; others are printed as errors and dropped, so the array can be shorter than the
	 * list. A null or empty list yields an empty array, replacing any earlier value.
	 */
	@SuppressWarnings("unchecked")
	public void setInterceptors(List<String> clzNameList) {
		List<Class<Interceptor>> tempList = new ArrayList<Class<Interceptor>>();
		if (ListUtil.isNotNull(clzNameList)) {
			Class<?> tempClz = null;
			for (int i = 0; i < clzNameList.size(); i++) {
				tempClz = ReflectUtil.getClass(clzNameList.get(i));
				if (Interceptor.class.isAssignableFrom(tempClz)) {
					tempList.add((Class<Interceptor>) tempClz);
				} else {
					try {
						throw new Exception("类：" + clzNameList.get(i)
								+ "不是一个Interceptor实例");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		// The raw Class array passed to toArray is the reason for the unchecked suppression.
		this.interceptors = tempList
				.toArray(new Class[tempList.size()]);
	}

}
