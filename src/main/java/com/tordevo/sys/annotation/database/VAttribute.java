package com.tordevo.sys.annotation.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图属性
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface VAttribute {

  /** 属性值的名字 **/
  public String Name();

  /** 属性值的类型 **/
  public Class<?> ClassName();

  /** 对该属性的判断规则 **/
  public VWhere[] Wheres();

}
