/*
 * Holds one column's length limit, nullability flag and regex pattern, and checks a value against
 * them in validate; the setters can change each rule after construction.
 */
package com.tordevo.sys.annotation.database.impl;

import com.tordevo.sys.util.PatternUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;

public class ColumnValidator implements Serializable {

  private static final long serialVersionUID = 7199658101370923439L;

  /** 字段的长度 **/
  private int length;

  /** 字段是否可以为空 **/
  private boolean canNull;

  /** 字段需要满足的规则 **/
  private String pattern;

  public ColumnValidator(int length, boolean canNull, String pattern) {
    this.length = length;
    this.canNull = canNull;
    this.pattern = pattern;
  }

  /**
   * @param length the length to set
   */
  public void setLength(int length) {
    this.length = length;
  }

  /**
   * @param canNull the canNull to set
   */
  public void setCanNull(boolean canNull) {
    this.canNull = canNull;
  }

  /**
   * @param pattern the pattern to set
   */
  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  /** 验证数据的合法性 **/
  public boolean validate(Object value) {
    if (value == null) {
      return this.canNull;
    } else if (this.length > 0 && value instanceof String && value.toString().length() > this.length) {
      return false;
    } else if (StringUtil.isNull(value.toString())) {
      return this.canNull;
    } else if (StringUtil.isNotNull(this.pattern)) {
      return PatternUtil.isMatch(value.toString(), this.pattern);
    }
    return true;
  }
}
