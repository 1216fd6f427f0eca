/*
 * Holds the configuration of one virtual attribute read from a VAttribute annotation: the class of
 * the rows that store it and the conditions that link those rows to an owning object. Each
 * condition is an LCfgWhereInfo. The methods here loop over those conditions to fill the where
 * clauses of a Select, Update or Delete on that class, or to copy the linking values into a new
 * row. The doExecute methods are the write path used by LOrmBaseObject, with an LCfgVColumnInfo
 * supplying the column being written and its extra conditions.
 */
package com.tordevo.plugin.spring.entity;

import com.tordevo.plugin.spring.comp.Delete;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.comp.SqlExecutor;
import com.tordevo.plugin.spring.comp.Update;
import com.tordevo.plugin.spring.exception.LOrmException;
import com.tordevo.sys.annotation.database.VAttribute;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LCfgVAttrInfo implements Serializable{
	private static final long serialVersionUID = -2494039650916199124L;

	// 属性名称
	private String name;

	// 虚属性class
	private Class<?> vaClz;

	// 限定条件
	private List<LCfgWhereInfo> whereList;

	public LCfgVAttrInfo(VAttribute vattr){
		name = vattr.Name();
		vaClz = vattr.ClassName();

		// Conditions are kept in annotation order. An annotation with no Wheres leaves an empty
		// list, so every later loop adds nothing.
		whereList = new ArrayList<>();
		for(int i=0; i<vattr.Wheres().length; i++){
			whereList.add(new LCfgWhereInfo(vattr.Wheres()[i]));
		}
	}

	public String getName() {
		return name;
	}

	public Class<?> getVaClz() {
		return vaClz;
	}

	public List<LCfgWhereInfo> getWhereList() {
		return whereList;
	}

	/**
	 * Builds a fresh Select on vaClz on each call and lets every condition add its where clause,
	 * reading linked values from obj. With no conditions the Select has no filter.
	 */
	public Select<?> getSelect(Object obj){
		Select<?> select = Select.from(vaClz);
		if(ListUtil.isNotNull(whereList)){
			for(int i=0; i<whereList.size(); i++){
				whereList.get(i).initWhere(select, obj);
			}

			return select;
		} else {
			return select;
		}
	}

	/**
	 * Writes each condition's value into obj, the row being built, taking linked values from
	 * dObject, the owning object.
	 */
	public void setVaValue(Object obj, Object dObject){
		if(ListUtil.isNotNull(whereList)){
			for(int i=0; i<whereList.size(); i++){
				whereList.get(i).setVaValue(obj, dObject);
			}
			return;
		} else {
			return;
		}
	}

	/**
	 * Builds the new row in layers: the attribute's linking values, then the column's own
	 * condition values, then the owner's current dFieldName value copied into fieldName. For
	 * example, fieldName text with dFieldName phone gives a row whose text field holds the owner's
	 * phone.
	 */
	public void doExecuteInsert(Object obj, SqlExecutor executor, LCfgVColumnInfo vcolInfo) throws LOrmException{
		Object insertObj = ReflectUtil.newInstance(vaClz);
		setVaValue(insertObj, obj);
		vcolInfo.setVaValue(insertObj, obj);

		Object fieldValue = ReflectUtil.getValue(obj, vcolInfo.getDFieldName());
		ReflectUtil.setValue(insertObj, vcolInfo.getFieldName(), fieldValue.getClass(), fieldValue);

		executor.insert(insertObj);
	}

	/**
	 * Where clauses come from the attribute conditions and then the column conditions, so the
	 * update narrows to this column's row. The one set clause writes the owner's dFieldName value
	 * into fieldName, and commit runs after every clause is added.
	 */
	public void doExecuteUpdate(Object obj, SqlExecutor executor, LCfgVColumnInfo vcolInfo){
		Update<?> updParam = executor.Update(vaClz);
		if(ListUtil.isNotNull(whereList)){
			for(int i=0; i<whereList.size(); i++){
				whereList.get(i).initWhere(updParam, obj);
			}
		}

		Object fieldValue = ReflectUtil.getValue(obj, vcolInfo.getDFieldName());
		updParam.addSetCause(vcolInfo.getFieldName(), fieldValue);
		vcolInfo.initWhere(updParam, obj);

		updParam.commit();
	}

	/**
	 * Uses the attribute conditions only and no column conditions, so every vaClz row linked to
	 * obj matches at once.
	 */
	public void doExecuteDelete(Object obj, SqlExecutor executor){
		Delete<?> delParam = executor.Delete(vaClz);
		if(ListUtil.isNotNull(whereList)){
			for(int i=0; i<whereList.size(); i++){
				whereList.get(i).initWhere(delParam, obj);
			}
		}

		delParam.commit();
	}

}
