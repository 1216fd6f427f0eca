package com.tordevo.sys.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要验证的字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Validator {

  /** 字段名 **/
  public String Name() default "";

  /** 是否可以为空 **/
  public boolean Nullable() default true;

  /** 最大长度 **/
  public int MaxLength() default -1;

  /** 最小长度 **/
  public int MinLength() default -1;

  /** 验证邮箱 **/
  public boolean Email() default false;

  /** 验证IP **/
  public boolean Ip() default false;

  /** 验证固话 **/
  public boolean Telephone() default false;

  /** 验证端口号,0~65535 **/
  public boolean Port() default false;

  /** 验证金额 **/
  public boolean Money() default false;

  /** 验证数字 **/
  public boolean Number() default false;

  /** 验证字母 **/
  public boolean Letter() default false;

  /** 验证数字和字母组合 **/
  public boolean NumberOrLetter() default false;

  /** 验证日期格式 **/
  public String Date() default "";

  /** 验证最大日期 **/
  public String MaxDate() default "";

  /** 验证最小日期 **/
  public String MinDate() default "";

  /** 正则表达式验证 **/
  public String RegMatch() default "";

  /** 验证失败的提示语 **/
  public String Msg() default "";
}
