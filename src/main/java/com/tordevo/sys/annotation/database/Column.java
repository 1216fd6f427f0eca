/*
 * Runtime field annotation naming the database column a field maps to, with optional length,
 * nullability and pattern settings.
 */
package com.tordevo.sys.annotation.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

  public String ColumnName();

  public int ColumnLength() default 0;

  public boolean Null() default true;

  public String Pattern() default "";

}
