/*
 * Runtime container that lets one method carry several LParam declarations through its required
 * value array.
 */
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
public @interface LParams {

	public LParam[] value();
}
