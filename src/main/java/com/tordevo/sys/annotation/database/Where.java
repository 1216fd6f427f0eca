/*
 * Runtime condition annotation for a type or field: a field name, a required SqlCompare operator
 * and an array of string values.
 */
package com.tordevo.sys.annotation.database;

import com.tordevo.plugin.spring.enums.SqlCompare;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Where {

  public String FieldName();

  public SqlCompare compare();

  public String[] Value();

}
