package com.tordevo.sys.annotation.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sql 语句中的参数
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SqlParam {

  /** 入参顺序 **/
  public int Index();

  /** 参数类型 **/
  public int Type();

  /** 1 入参 **/
  public static final int TYPE_IN = 1;
  /** 2 输出参数 **/
  public static final int TYPE_OUT = 2;
  /** 3 输入输出参数 **/
  public static final int TYPE_INOUT = 3;

}
