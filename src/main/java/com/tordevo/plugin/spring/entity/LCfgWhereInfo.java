/*
 * One condition read from a VWhere annotation: a field of the stored row, a comparison, and either
 * a fixed text svalue or value, which names a field on the owning object. A non-empty svalue
 * always wins over value, and if both are empty the condition does nothing. The same rule picks
 * the operand for query clauses (initWhere), for in-memory matching (check) and for filling a new
 * row (setVaValue).
 */
package com.tordevo.plugin.spring.entity;

import com.tordevo.plugin.spring.comp.Delete;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.comp.Update;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.sys.annotation.database.VWhere;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;

public class LCfgWhereInfo implements Serializable {
	private static final long serialVersionUID = -859240830648470211L;

	private String fieldName;
	private SqlCompare compare;
	private String value;
	private String svalue;

	public LCfgWhereInfo(VWhere where){
		fieldName = where.FieldName();
		compare = where.compare();
		value = where.value();
		svalue = where.svalue();
	}

	/**
	 * Adds "fieldName compare operand", where the operand is svalue as text or the value read from
	 * obj's field named by value.
	 */
	public void initWhere(Select<?> select, Object obj){
		if(StringUtil.isNotNull(svalue)){
			select.addWhereCause(fieldName, compare, svalue);
		} else if(StringUtil.isNotNull(value)){
			select.addWhereCause(fieldName, compare, ReflectUtil.getValue(obj, value));
		} else {
			return;
		}
	}

	public void initWhere(Update<?> update, Object obj){
		if(StringUtil.isNotNull(svalue)){
			update.addWhereCause(fieldName, compare, svalue);
		} else if(StringUtil.isNotNull(value)){
			update.addWhereCause(fieldName, compare, ReflectUtil.getValue(obj, value));
		} else {
			return;
		}
	}

	public void initWhere(Delete<?> delete, Object obj){
		if(StringUtil.isNotNull(svalue)){
			delete.addWhereCause(fieldName, compare, svalue);
		} else if(StringUtil.isNotNull(value)){
			delete.addWhereCause(fieldName, compare, ReflectUtil.getValue(obj, value));
		} else {
			return;
		}
	}

	/**
	 * Tests equality only and ignores compare. Returns false when the row's field is null, when
	 * the linked owner value is null, or when neither operand is set.
	 */
	public boolean check(Object dObject, Object sObject){
		Object sValue = ReflectUtil.getValue(sObject, fieldName);
		if(sValue == null) return false;

		if(StringUtil.isNotNull(svalue)){
			// A numeric row value is compared as a double against svalue as parsed by
			// StringUtil.getDouble, so svalue "5" can match Integer 5 or Double 5.0. Other row
			// values compare as strings.
			if(sValue instanceof Number ? StringUtil.getDouble(svalue) == ((Number)sValue).doubleValue() : svalue.equals(sValue.toString())){
				return true;
			} else {
				return false;
			}
		} else if(StringUtil.isNotNull(value)){
			Object dValue = ReflectUtil.getValue(dObject, value);
			if(dValue != null){
				// Only two equal Strings match here; any other pair, including a String and a
				// Number, goes through StringUtil.getDouble on both texts.
				if(sValue instanceof String && dValue instanceof String && ((String)sValue).equals(dValue)){
					return true;
				} else {
					// 字符串不相等时按数值比较
					return StringUtil.getDouble(sValue.toString()) == StringUtil.getDouble(dValue.toString());
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * svalue is set with String as the setter type. A linked value is set using its runtime class,
	 * so the row field must accept that type.
	 */
	public void setVaValue(Object obj, Object dObject){
		if(StringUtil.isNotNull(svalue)){
			ReflectUtil.setValue(obj, fieldName, String.class, svalue);
		} else if(StringUtil.isNotNull(value)){
			Object dValue = ReflectUtil.getValue(dObject, value);
			ReflectUtil.setValue(obj, fieldName, dValue.getClass(), dValue);
		} else {
			return;
		}
	}
}
