/*
 * Runtime-retained method annotation carrying schedule settings: a cron string, or a period type,
 * count and base time, plus a switchFile and a switchKey. Every attribute defaults to empty or
 * zero.
 */
package com.tordevo.plugin.schedule.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LJob {

    String cron() default "";
    int periodType() default 0;
    int periodCount() default 0;
    String baseTime() default "";
    
    String switchFile() default "";
    String switchKey() default "";
   
}
