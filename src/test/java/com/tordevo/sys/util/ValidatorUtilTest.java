/*
 * Checks ValidatorUtil.check on an annotated bean, where each broken @Validator rule gives one
 * message with field, rule type and text, and on single values against a named rule with an
 * optional argument.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordevo.sys.annotation.Validator;
import com.tordevo.sys.entities.ValidatorErrors;
import com.tordevo.sys.entities.ValidatorMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ValidatorUtilTest {

	/**
	 * Every field breaks its rule except mail, which is a valid address and so gets no message;
	 * name is left null against Nullable = false.
	 */
	public static class User {
		@Validator(Nullable = false)
		String name;
		@Validator(MinLength = 5)
		String pwd = "abc";
		@Validator(MaxLength = 3)
		String code = "abcd";
		@Validator(Ip = true)
		String ip = "1.2.3.4.5";
		@Validator(Email = true)
		String mail = "a@b.com";
		@Validator(Date = "yyyy-MM-dd", MaxDate = "2024-01-31")
		String day = "2024-02-01";
	}

	@Test
	public void checkBeanGivesOneMessagePerBrokenRule() {
		ValidatorErrors errs = ValidatorUtil.check(new User());
		List<String> got = new ArrayList<String>();
		for (ValidatorMessage m : errs.getMessages()) {
			got.add(m.getField() + ":" + m.getType() + ":" + m.getMessage());
		}
		// The expected list runs in field order: "abc" is 3 long against a minimum of 5, "abcd" is
		// 4 long against a maximum of 3, and 2024-02-01 is one day past the maximum date.
		assertEquals("[name:Nullable:name不能为空, pwd:MinLength:pwd的长度不能小于5：abc, code:MaxLength:code的长度不能大于3：abcd, "
				+ "ip:Ip:ip不是有效的IP地址：1.2.3.4.5, day:MaxDate:day不能晚于2024-01-31：2024-02-01]", got.toString());
		// A null bean gives an empty error set rather than an exception.
		assertTrue(ValidatorUtil.check(null).isEmpty());
		errs = new ValidatorErrors();
		// addError with only a rule type still records one message entry of that type.
		errs.addError("Nullable");
		assertEquals("Nullable", errs.getMessages().get(0).getType());
	}

	@Test
	public void checkValueAppliesTheNamedRule() {
		assertFalse(ValidatorUtil.check("abcd", "MaxLength", "3"));
		assertTrue(ValidatorUtil.check("abc", "MaxLength", "3"));
		assertFalse(ValidatorUtil.check(null, "Nullable"));
		assertTrue(ValidatorUtil.check("x", "Nullable"));
		assertTrue(ValidatorUtil.check("10.0.0.1", "Ip"));
		// Five dotted groups do not make a valid IP address.
		assertFalse(ValidatorUtil.check("10.0.0.1.5", "Ip"));
		assertFalse(ValidatorUtil.check("12a", "Number"));
		assertTrue(ValidatorUtil.check("010-12345678", "Telephone"));
		// A phone number inside other text fails, so the Telephone rule must match the whole
		// value.
		assertFalse(ValidatorUtil.check("call 13800138000 now", "Telephone"));
		// A date one day before the MinDate argument fails.
		assertFalse(ValidatorUtil.check("2024-01-02", "MinDate", "2024-01-03"));
		assertTrue(ValidatorUtil.check("ab12", "RegMatch", "^[a-z]+\\d+$"));
	}
}
