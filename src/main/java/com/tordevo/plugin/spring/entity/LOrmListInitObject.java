/*
 * Pairs a List field with the JdbcOperate of its owning class while it waits on LOrmBaseObject's
 * stack for registration.
 */
package com.tordevo.plugin.spring.entity;

import com.tordevo.plugin.spring.comp.JdbcOperate;

import java.lang.reflect.Field;

public class LOrmListInitObject {

	private JdbcOperate<?> opt;

	private Field field;

	public LOrmListInitObject(JdbcOperate<?> opt, Field field){
		this.opt = opt;
		this.field = field;
	}

	public JdbcOperate<?> getOpt() {
		return opt;
	}

	public Field getField() {
		return field;
	}

}
