/*
 * Holds one leaf value of the Var tree. Lists and Maps are turned into JSON text by json-lib when
 * stored, so collections are kept as strings; any other object is kept as is. It always reports a
 * non-null basic type, even while holding null, and its foreach and addAll do nothing.
 */
package com.tordevo.sys.datastruct;

import com.tordevo.sys.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

class WeekSimple extends Var implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Object _value;

	
	public WeekSimple(){
		this._value = null;
	}
	
	public WeekSimple(Object obj) {
		setValue(obj);
	}
	
	/**
	 * A null argument leaves the current value unchanged rather than clearing it.
	 */
	void setValue(Object obj) {
		if(obj==null){
			return ;
		}
		if(obj instanceof List){
			JSONArray arr = JSONArray.fromObject(obj);
			this._value = arr.toString();
			return ;
		}
		if(obj instanceof Map){
			JSONObject jobj = JSONObject.fromObject(obj);
			this._value = jobj.toString();
			return ;
		}
		this._value = obj;
	}
	
	
	
	/**
	 * Dates come back as "yyyy-MM-dd HH:mm:ss" text for WeekObject.toJson, while getObject still
	 * returns the raw Date.
	 */
	Object getValue() {
		if(_value instanceof Date){
			return DateUtil.getFormat((Date)_value, "yyyy-MM-dd HH:mm:ss");
		}else{
			return _value;
		}
	}
	
	@Override
	public boolean isObject() {
		return false;
	}

	
	@Override
	public boolean isArray() {
		return false;
	}

	
	@Override
	public boolean isBasicType() {
		return true;
	}

	
	@Override
	public boolean isNull() {
		return false;
	}

	
	@Override
	public void foreach(IVarForeachHandler handler) {
	}

	

	
	@Override
	public void clear() {
		_value = null;
	}

	
	@Override
	public Object getObject() {
		return _value;
	}

	
	@Override
	public void addAll(Var var) {
	}

	/**
	 * A held null renders as an empty string, the same as in toXml.
	 */
	@Override
	public String toString() {
		if(_value==null){
			return "";
		}
		return _value.toString();
	}

	@Override
	public String toXml(boolean contains_root) {
		if(_value==null){
			return "";
		}
		return  _value.toString();
	}
	
}
