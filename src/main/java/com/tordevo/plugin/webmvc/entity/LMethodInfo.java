/*
 * Turns one LMethod-annotated public method into a method record. It copies the method name, the
 * annotation's major and minor types, method-level interceptors and parameter definitions. It then
 * files the record under app path and action name, and registers a business code mapping major and
 * minor type to app, action and method name. LActionInfo.loadAction calls it once per annotated
 * method.
 */
package com.tordevo.plugin.webmvc.entity;

import com.tordevo.plugin.webmvc.annotation.LInterceptor;
import com.tordevo.plugin.webmvc.annotation.LMethod;
import com.tordevo.plugin.webmvc.annotation.LParam;
import com.tordevo.plugin.webmvc.annotation.LParams;
import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.sys.util.AnnotationUtil;
import com.tordevo.sys.util.ArrayUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * action中method相关信息定义
 */
public class LMethodInfo extends LBaseInfo{

	private static final long serialVersionUID = 1L;	
	
	public static void loadMethod(String appPath,String actionName,Method method){
		LMethodInfo methodInfo =new LMethodInfo();
		methodInfo.setName(method.getName());
		// Precondition: the method carries LMethod, which loadAction checks before calling;
		// lmethod is used without a null test.
		LMethod lmethod = AnnotationUtil.getAnnotation(method, LMethod.class);
		methodInfo.setMajorType(lmethod.majorType());
		methodInfo.setMinorType(lmethod.minorType());
		methodInfo.setMethodName(method.getName());
		
		if (AnnotationUtil.hasAnnotation(method, LInterceptor.class)) {
			LInterceptor linterceptors = AnnotationUtil.getAnnotation(method, LInterceptor.class);
			methodInfo.setInterceptors(linterceptors.value());
		}
		List<LParamInfo> paramInfoList = new ArrayList<LParamInfo>();
		// LParams entries are added first in declared order, then a single LParam if present, so
		// both are combined: two LParams entries plus one LParam give three params.
		if (AnnotationUtil.hasAnnotation(method, LParams.class)) { // 多个参数
			LParams lparams = AnnotationUtil.getAnnotation(method,LParams.class);
			if (ArrayUtil.isNotNull(lparams.value())) {
				for (int j = 0; j < lparams.value().length; j++) {
					paramInfoList.add(LParamInfo.loadParam(lparams.value()[j]));
				}
			}			
		}
		if (AnnotationUtil.hasAnnotation(method, LParam.class)) {// 一个参数
			LParam lparam = AnnotationUtil.getAnnotation(method, LParam.class);
			paramInfoList.add(LParamInfo.loadParam(lparam));
		}
		// An array is set even when no parameter annotation exists, so a loaded method's params is
		// empty rather than null.
		methodInfo.setParams(paramInfoList.toArray(new LParamInfo[paramInfoList.size()]));					
		
		LMvcConst.addMethodInfo(appPath, actionName, methodInfo);
		// name and methodName both hold method.getName(); name is the key used for the business
		// code mapping.
		LMvcConst.addBusicode(methodInfo.getMajorType(), methodInfo.getMinorType(), appPath, actionName, methodInfo.getName());
	}
	public LMethodInfo(){
		super();
		this.isMethod = true;
	}
	
	// method的name
	private String name;
	// method方法名称
	private String methodName;
	
	// method的majorType
	private String majorType;
	
	// method的minorType
	private String minorType;
	
	// 参数信息
	private LParamInfo[] params;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public String getMajorType() {
		return majorType;
	}
	public void setMajorType(String majorType) {
		this.majorType = majorType;
	}
	public String getMinorType() {
		return minorType;
	}
	public void setMinorType(String minorType) {
		this.minorType = minorType;
	}
	public LParamInfo[] getParams() {
		return params;
	}
	public void setParams(LParamInfo[] params) {
		this.params = params;
	}
		
}
