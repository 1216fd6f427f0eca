/*
 * Registers one controller object. It finds the app path from the object's package and builds an
 * action record holding the name, class and class-level interceptors. It stores that record
 * through LMvcConst, then passes each public method that carries LMethod to LMethodInfo.loadMethod
 * under the action's name. The action is stored before its methods, which are filed by action
 * name.
 */
package com.tordevo.plugin.webmvc.entity;

import com.tordevo.plugin.webmvc.annotation.LAction;
import com.tordevo.plugin.webmvc.annotation.LInterceptor;
import com.tordevo.plugin.webmvc.annotation.LMethod;
import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.sys.util.AnnotationUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.StringUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class LActionInfo extends LBaseInfo {

	private static final long serialVersionUID = 1L;
	
	public static void loadAction(Object actionObj){
		Class<?> actionClz = actionObj.getClass();
		String tmpPackage = actionClz.getPackage().getName();
		String appPath = LMvcConst.getAppPathByPackage(tmpPackage);
		// When no app matches the package, the error is only printed and the whole action, methods
		// included, is skipped; nothing is thrown to the caller.
		if(StringUtil.isNull(appPath)){
			try {
				throw new Exception("action：" + actionClz + " 未找到相应的app配置");
			} catch (Exception e) {			
				e.printStackTrace();
			}
			return;
		}

		LActionInfo actionInfo = new LActionInfo();
		LAction laction = AnnotationUtil.getAnnotation(actionClz, LAction.class);
		if (laction != null) {
			// An empty LAction value falls back to the simple class name, e.g. UserAction; without
			// LAction the name stays null and that null is passed to loadMethod.
			actionInfo.setName(StringUtil.isNull(laction.value())?actionClz.getSimpleName():laction.value());
		}
		actionInfo.setClz(actionClz);
		if (AnnotationUtil.hasAnnotation(actionClz, LInterceptor.class)) {
			LInterceptor linterceptors = AnnotationUtil.getAnnotation(actionClz, LInterceptor.class);
			actionInfo.setInterceptors(linterceptors.value());
		}
		LMvcConst.addActionInfo(appPath, actionInfo);

		List<Method> methods = ReflectUtil.getMethods(actionClz, Modifier.PUBLIC);
		if(ListUtil.isNotNull(methods)){
			Method method = null;
			for (int i = 0; i < methods.size(); i++) {
				method = methods.get(i);
				
				if (AnnotationUtil.hasAnnotation(method, LMethod.class)) {// 如果有该注解，
					LMethodInfo.loadMethod(appPath,actionInfo.getName(),method);
				}
			}
		}
		
	}

	public LActionInfo() {
		super();
		// Subclass constructors flip their own level flag, so code holding an LBaseInfo can tell
		// an action record from app and method records.
		this.isAction = true;
	}

	// action的name
	private String name;

	private Class<?> clz;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getClz() {
		return clz;
	}

	public void setClz(Class<?> clz) {
		this.clz = clz;
	}
}
