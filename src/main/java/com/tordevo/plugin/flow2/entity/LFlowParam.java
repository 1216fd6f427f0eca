/*
 * Holds the variables of one flow scope and resolves configured values from them. Each scope keeps
 * its own Var object and a link to its parent. Reads fall back up the parent chain while writes
 * stay local, so a child scope made by createSubParam sees its parent's variables and can shadow
 * them. eleNames carries the bracketed path of nested element names, which is used as the log
 * prefix.
 */
package com.tordevo.plugin.flow2.entity;

import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.GroovyUtil;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class LFlowParam implements Serializable{

	private static final long serialVersionUID = -8294930836791995605L;

	private static final Logger logger = Logger.getLogger(LFlowParam.class);
	
	public static final int VALUESOURCE_LOCAL = 1;
	public static final int VALUESOURCE_VARIABLE = 2;
	public static final int VALUESOURCE_GROOVY = 3;
	
	public static final String KEY_UUID = "__flow_sessionId";
	
	private LFlowParam parent;
	
	public LFlowParam(){}
	
	public LFlowParam(Var value){
		param = value;
	}
	
	public LFlowParam(LFlowParam parent,String eleName){
		this.parent = parent;
		this.eleNames = eleName;
	}
	
	private String eleNames = "";
	private Var param = Var.newObject();
	public void setValue(String key,Object value){
		param.set(key, value);
	}
	
	private Var getValueVar(String key){
		Var ret = param.get(key);
		// A key missing in this scope is looked up in the parent, so the nearest scope that holds
		// the key wins.
		if(ret.isNull() && parent != null){
			ret = parent.getValueVar(key);
		}
		return ret;
	}
	
	public Object getValue(String key){
		Var ret = getValueVar(key);
		return ret.getObject();
	}
	
	public String getString(String key){
		Object value = getValue(key);
		return value == null ? "" : value.toString();
	}
	
	/**
	 * Resolves configured text by its source. Source 1 returns the text itself, 2 treats the text
	 * as a variable name, and 3 evaluates it with GroovyUtil; any other source gives null.
	 */
	public Object getValue(int source,String value){
		if(VALUESOURCE_LOCAL == source){
			return value;
		}
		else if(VALUESOURCE_VARIABLE == source){
			return getValue(value);
		}
		else if(VALUESOURCE_GROOVY == source){
			return GroovyUtil.evaluate(value);
		}
		else
			return null;
	}
	
	/**
	 * Returns the resolved value if it already fits clz, its toString for a String target, and
	 * null otherwise. For example, Integer 5 becomes "5" for String but null for Long.
	 */
	public <T> T getValue(int source,String value,Class<T> clz){
		Object tmpValue = getValue(source,value);
		if(tmpValue == null)
			return null;
		if(clz.isAssignableFrom(tmpValue.getClass())){
			return (T)tmpValue;
		}
		if(String.class == clz){
			return (T)tmpValue.toString();
		}
		return null;
	}
	
	public LFlowParam createSubParam(String eleName) {
		// Paths nest: starting from the root, createSubParam("a") and then createSubParam("b")
		// gives [a][b].
		return new LFlowParam(this,eleNames+"["+eleName+"]");
	}
	
	public void log(String eleName,String message){
		StringBuffer sb = new StringBuffer();
		// The session id is read through the parent chain, so nested scopes log the root's id,
		// producing a line such as [uid:42][a][b][step]message.
		sb.append(String.format("[uid:%s]", getString(KEY_UUID))).append(eleNames).append("[").append(eleName).append("]").append(message);
		logger.info(sb.toString());
	}
}
