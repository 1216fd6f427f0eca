/*
 * Runtime annotation for classes or methods that lists the Interceptor classes to apply; value has
 * no default, so it must be given.
 */
package com.tordevo.plugin.webmvc.annotation;

import com.tordevo.plugin.webmvc.interceptor.Interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MVC拦截器
 * 
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LInterceptor {

	public Class<? extends Interceptor>[] value();

}
