/*
 * Spring component annotation for suffix classes; under Spring 4 its value is registered with
 * LMvcConst.addPubSubfixClz together with the bean's class name.
 */
package com.tordevo.plugin.webmvc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * MVC后缀过滤器
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface LSubfix {

	public String value();
}
