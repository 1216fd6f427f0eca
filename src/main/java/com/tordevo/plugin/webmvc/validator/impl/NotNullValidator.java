/*
 * Validator marked @LValidator("notnull") that passes a value only when StringUtil.isNotNull
 * accepts it; the extra args are ignored.
 */
package com.tordevo.plugin.webmvc.validator.impl;

import com.tordevo.plugin.webmvc.annotation.LValidator;
import com.tordevo.plugin.webmvc.annotation.exif.ILValidator;
import com.tordevo.plugin.webmvc.validator.IValidator;
import com.tordevo.sys.util.StringUtil;

/**
 * <p> Title: NotNullValidator</p>
 *
 **/
@LValidator("notnull")
public class NotNullValidator implements IValidator, ILValidator {

  @Override
  public boolean execute(String value, Object... args) {
    return StringUtil.isNotNull(value);
  }
}
