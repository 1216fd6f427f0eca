package com.tordevo.sys.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class工具类
 *
 */
public class ClassUtil {
	
	/**
	 * 获取Class
	 * @param obj
	 * @return
	 */
	public static Class<?> getType(Object obj){
		// A null obj throws NullPointerException.
		return obj.getClass();
	}
	
	/**
	 * 检查class类型
	 * @param clzName
	 * @param obj
	 * @return
	 */
	public static boolean checkType(String   clzName,Object obj){
		// Null passes for any class name.
		if(obj==null){
			return true;
		}
		// Exact class-name match, so subclasses do not match; 5 matches only "java.lang.Integer".
		return obj.getClass().getName().equals(clzName);
	}
	
	/**
	 * 获取对应的Class
	 * @param className
	 * @param value
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Object getValue(String className,String value){
		Class clz=ReflectUtil.getClass(className);
		// An empty value gives null whatever the class.
		if(StringUtil.isNull(value)){
			return null;
		}
		// Only these exact classes are converted; primitives like int.class fall to the last
		// branch, which prints and returns null.
		if(clz.equals(String.class)){
			return value;
		}else if(clz.equals(Integer.class)){
			return StringUtil.getInteger(value);
		}else if(clz.equals(Long.class)){
			return StringUtil.getLong(value);
		}else if(clz.equals(Double.class)){
			return StringUtil.getDouble(value);
		}else if(clz.equals(Date.class)){
			return DateUtil.getDate(value);
		}else if(clz.equals(BigDecimal.class)){
			// Non-numeric text throws NumberFormatException here.
			return new BigDecimal(value);
		}else{
			try {
				throw new Exception(String.format("未定义转换的class类型(%s)", className));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	
	/**
	 * 判断是否是String类型
	 * @param obj
	 * @return
	 */
	public static boolean isString(Object obj){
		// instanceof is false for null, so the isX checks return false for null.
		if(obj instanceof String){
		   return true;	
		}
		return false;
	}
	
	/**
	 * 判断是否是Double类型
	 * @param obj
	 * @return
	 */
	public static boolean isDouble(Object obj){
		if(obj instanceof Double){
		   return true;	
		}
		return false;
	}
	
	/**
	 * 判断是否是 Float类型
	 * @param obj
	 * @return
	 */
	public static boolean isFloat(Object obj){
		if(obj instanceof Float){
		   return true;	
		}
		return false;
	}
	
	/**
	 * 判断是否是Integer类型
	 * @param obj
	 * @return
	 */
	public static boolean isInteger(Object obj){
		if(obj instanceof Integer){
		   return true;	
		}
		return false;
	}
	
	/**
	 * 判断是否是Date类型
	 * @param obj
	 * @return
	 */
	public static boolean isDate(Object obj){
		if(obj instanceof Date){
		   return true;	
		}
		return false;
	}
	
	/**
	 * 判断是否是数组
	 * @param obj
	 * @return
	 */
	public static boolean isArray(Object obj){
		// Unlike the instanceof checks, a null obj throws NullPointerException.
		return obj.getClass().isArray();
	}
	
	/**
	 * 判断是否是List
	 * @param obj
	 * @return
	 */
	public static boolean isList(Object obj){
		if(obj instanceof List){
		   return true;	
		}
		return false;
	}
	
	
	/**
	 * 判断对象是否是Map
	 * @param obj
	 * @return
	 */
	public static boolean isMap(Object obj){
		if(obj instanceof Map){
		   return true;	
		}
		return false;
	}
	
}
