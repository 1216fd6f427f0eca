/*
 * Runtime field annotation marking an identifier field; Generator defaults to the literal string
 * "null", not a Java null.
 */
package com.tordevo.sys.annotation.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

  public String Generator() default "null";

  public String SequenceName() default "";

  public String Script() default "";

}
