/*
 * Runtime type annotation meta-annotated with Spring's @Component and prototype scope. Component
 * scanning therefore registers marked classes as beans, and each lookup yields a new instance;
 * value defaults to empty.
 */
package com.tordevo.plugin.schedule.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
@Scope("prototype")
public @interface LSchedule {

    String value() default "";
    
}
