package com.tordevo.sys.annotation.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图中字段对应
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface VColumn {

  /** 字段的类型,View中的名字 **/
  public String VAttributeName();

  /** 实体类中的字段名 **/
  public String FieldName();

  /** 本字段对父节点的查询条件 **/
  public VWhere[] Wheres();

}
