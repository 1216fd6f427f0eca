/*
 * A prepared query for one List field: a template Select holding fixed conditions and order, plus
 * paired names that turn an owning object's field values into equality conditions. getSelect works
 * on a copy, so per-object conditions never build up in the shared template.
 */
package com.tordevo.plugin.spring.entity;

import com.tordevo.plugin.spring.comp.JdbcOperate;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.ReflectUtil;

/**
 * 仅供List属性初始化使用
 */
public class LOrmListParam {

	private Class<?> clz;

	private String fieldName;

	private Select<?> select;

	private String[] paramFieldNames;

	private String[] paramValueNames;

	private JdbcOperate<?> opt;

	public LOrmListParam(Class<?> clz, String fieldName, Select<?> select,
			String[] paramFieldNames, String[] paramValueNames, JdbcOperate<?> opt) {
		this.clz = clz;
		this.fieldName = fieldName;
		this.select = select;
		this.paramFieldNames = paramFieldNames;
		this.paramValueNames = paramValueNames;
		this.opt = opt;
	}

	public String getKeyString() {
		return new StringBuilder(clz.getName()).append(".").append(fieldName)
				.toString();
	}

	/**
	 * Example: paramFieldNames [orderId] and paramValueNames [id] on an owner with id 7 add
	 * orderId EQ 7. The two arrays are read by the same index, so they must have equal length.
	 */
	public Select<?> getSelect(Object obj) {
		Select<?> mySelect = select.myClone();

		if (ArrayUtil.isNotNull(paramFieldNames)) {
			for (int i = 0; i < paramFieldNames.length; i++) {
				mySelect.addWhereCause(paramFieldNames[i], SqlCompare.EQ,
						ReflectUtil.getValue(obj, paramValueNames[i]));
			}
			return mySelect;
		} else {
			return mySelect;
		}
	}

	public Class<?> getFieldClass(String fieldName) {
		return opt.getFieldClassByFieldName(fieldName);
	}
}
