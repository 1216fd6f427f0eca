package com.tordevo.sys.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 注解工具类
 *
 */
public class AnnotationUtil {
	
	/**
	 * 获取注解
	 * @param <T>
	 * @param clz
	 * @param annotationClass
	 * @return
	 */
	public static <T extends Annotation> T getAnnotation(Class<?> clz,Class<T> annotationClass){		
		// A missing annotation is only printed with a stack trace, and null is still returned, so
		// callers must check for null. Inherited annotation types are also found on subclasses.
		T anno = clz.getAnnotation(annotationClass);
		if(anno==null){
			try {
				throw new Exception(String.format("类(%s)上没有定义注解(%s)",clz.getName(),annotationClass.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return anno;
	}
	
	/**
	 * 获取注解
	 * @param <T>
	 * @param field
	 * @param annotationClass
	 * @return
	 */
	public static <T extends Annotation> T getAnnotation(Field field,Class<T> annotationClass){		
		// As for classes, an absent field annotation prints a trace and returns null.
		T anno = field.getAnnotation(annotationClass);
		if(anno==null){
			try {
				throw new Exception(String.format("类(%s)中属性(%s)没有定义注解(%s)",field.getDeclaringClass().getName(),field.getName(),annotationClass.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return anno;
	}
	
	/**
	 * 获取注解
	 * @param <T>
	 * @param method
	 * @param annotationClass
	 * @return
	 */
	public static <T extends Annotation> T getAnnotation(Method method,Class<T> annotationClass){		
		// As for classes, an absent method annotation prints a trace and returns null.
		T anno = method.getAnnotation(annotationClass);
		if(anno==null){
			try {
				throw new Exception(String.format("类(%s)中方法(%s)没有定义注解(%s)",method.getDeclaringClass().getName(),method.getName(),annotationClass.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return anno;
	}
	
	/**
	 * 是否有注解
	 * @param clz
	 * @param annotationClass
	 * @return
	 */
	public static boolean hasAnnotation(Class<?> clz,Class<? extends Annotation> annotationClass){
		// Unlike getAnnotation, this prints nothing when the annotation is absent.
		return clz.getAnnotation(annotationClass)!=null;
	}
		
	/**
	 * 是否有注解
	 * @param field
	 * @param annotationClass
	 * @return
	 */
	public static boolean hasAnnotation(Field field,Class<? extends Annotation> annotationClass){
		return field.getAnnotation(annotationClass)!=null;
	}
	
	/**
	 * 是否有注解
	 * @param method
	 * @param annotationClass
	 * @return
	 */
	public static boolean hasAnnotation(Method method,Class<? extends Annotation> annotationClass){
		return method.getAnnotation(annotationClass)!=null;
	}
}
