/*
 * Holds one VColumn annotation: the virtual attribute it belongs to, the field on the stored row
 * (fieldName) and the owning object's field it maps to (dFieldName), plus extra conditions that
 * pick out its row among those the attribute selects. LOrmBaseObject calls check to match loaded
 * rows to columns, and LCfgVAttrInfo calls setVaValue and initWhere when writing them.
 */
package com.tordevo.plugin.spring.entity;

import com.tordevo.plugin.spring.comp.Delete;
import com.tordevo.plugin.spring.comp.Update;
import com.tordevo.sys.annotation.database.VColumn;
import com.tordevo.sys.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LCfgVColumnInfo implements Serializable{
	private static final long serialVersionUID = 7761022141047375395L;

	// 属性名称
	private String vattrName;

	// 关联字段
	private String fieldName;

	// 关联字段
	private String dFieldName;

	// 限定条件
	private List<LCfgWhereInfo> whereList;

	/**
	 * dFieldName comes from the caller, not the annotation; it names the owning object's field.
	 */
	public LCfgVColumnInfo(VColumn vcol, String dFieldName){
		vattrName = vcol.VAttributeName();
		fieldName = vcol.FieldName();
		this.dFieldName = dFieldName;

		whereList = new ArrayList<>();
		for(int i=0; i<vcol.Wheres().length; i++){
			whereList.add(new LCfgWhereInfo(vcol.Wheres()[i]));
		}
	}

	public String getVaName() {
		return vattrName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDFieldName() {
		return dFieldName;
	}

	/**
	 * Returns true only if every condition matches row sObject against owner dObject, and stops at
	 * the first failure. An empty condition list returns false, so a column with no Wheres never
	 * takes a value from a loaded row.
	 */
	public boolean check(Object dObject, Object sObject){
		if(ListUtil.isNotNull(whereList)){
			for(int i=0; i<whereList.size(); i++){
				boolean flag = whereList.get(i).check(dObject, sObject);
				if(!flag) return false;
			}

			return true;
		} else {

			return false;
		}
	}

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
	 * Adds the column's conditions to the Update so it narrows to this column's row. The Delete
	 * overload below does the same for a Delete.
	 */
	public void initWhere(Update<?> update, Object obj){
		if(ListUtil.isNotNull(whereList)){
			for(int i=0; i<whereList.size(); i++){
				whereList.get(i).initWhere(update, obj);
			}
			return;
		} else {
			return;
		}
	}

	public void initWhere(Delete<?> delete, Object obj){
		if(ListUtil.isNotNull(whereList)){
			for(int i=0; i<whereList.size(); i++){
				whereList.get(i).initWhere(delete, obj);
			}
			return;
		} else {
			return;
		}
	}

}
