package com.tordevo.sys.annotation.database;

import com.tordevo.plugin.spring.enums.SqlCompare;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图关联条件
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface VWhere {

  /** 实体类属性字段 **/
  public String FieldName();

  /** 拼接Sql语句的条件 **/
  public SqlCompare compare() default SqlCompare.EQ;

  /** 字段条件值的属性名 **/
  public String value() default "";

  /** 字段条件值,传入的值不是一个Sql变量,而是原生的Sql值 **/
  public String svalue() default "";

}
