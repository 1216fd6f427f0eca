/*
 * Stands for an absent value in the Var tree. It reports isNull as true and every type check as
 * false. It renders as the text "null" in toString but as empty XML, returns null from getObject
 * and ignores clear, foreach and addAll.
 */
package com.tordevo.sys.datastruct;

import java.io.Serializable;

class WeekUndefined extends Var implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public WeekUndefined(){
	}
	
	
	@Override
	public String toString() {
		return "null";
	}

	@Override
	public String toXml(boolean contains_root) {
		return "";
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
		return false;
	}

	
	@Override
	public boolean isNull() {
		return true;
	}

	
	@Override
	public void foreach(IVarForeachHandler handler) {
	}

	

	
	@Override
	public void clear() {
	}

	
	@Override
	public Object getObject() {
		return null;
	}

	
	@Override
	public void addAll(Var var) {
	}
	
}
