/*
 * Runtime method annotation holding two string type codes, majorType and minorType, each
 * defaulting to "000" when omitted.
 */
package com.tordevo.plugin.webmvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MVC方法类型
 * 
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LMethod {

	public String majorType() default "000";

	public String minorType() default "000";

}
