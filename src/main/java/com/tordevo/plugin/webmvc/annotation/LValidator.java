/*
 * Spring component annotation for validators; loadByFile registers its value through
 * LMvcConst.addValidatorClz, paired with the bean's class name.
 */
package com.tordevo.plugin.webmvc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * MVC参数验证器
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface LValidator {

	public String value();
}
