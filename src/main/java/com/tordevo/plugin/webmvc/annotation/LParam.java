package com.tordevo.plugin.webmvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MVC方法参数验证
 * 
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LParam {

	// 参数名
	public String name();

	// 指定类型(从哪里来的),不指定，默认从前台（rp）, c: cookie,s: session
	public String from() default "";

	// 指定参数默认值
	public String value() default "";

	// 参数验证方式，与 verifyRegexp 相应，如果两个同时存在，则优先取verifyRegexp
	public String[] verifys() default {};

	// 参数验证方式，与 verifys 相应，如果两个同时存在，则优先取verifyRegexp
	public String verifyRegexp() default "";

	// 错误码，不填有默认状态码
	public String errNo() default "";

	// 错误消息，不填有默认消息
	public String errMsg() default "";

}
