package com.tordevo.sys.annotation.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 排序规则
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OrderBy {

  /** 排序的属性字段 **/
  public String FieldName();

  /** 排序规则 asc / desc **/
  public String value() default "asc";

}
