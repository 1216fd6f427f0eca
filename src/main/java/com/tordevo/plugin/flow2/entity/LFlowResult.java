/*
 * An immutable pair of a flow's error object and result object. Both are set once in the
 * constructor, and either may be null.
 */
package com.tordevo.plugin.flow2.entity;

import java.io.Serializable;

public class LFlowResult implements Serializable{

	private static final long serialVersionUID = 7742078526782611623L;
	
	private LFlowError errorObj;
	private Object resultObj;
	
	public LFlowResult(LFlowError errorObj,Object resultObj){
		this.errorObj = errorObj;
		this.resultObj = resultObj;
	}
	
	public LFlowError getErrorObj(){
		return this.errorObj;
	}
	
	public Object getResultObj(){
		return this.resultObj;
	}

}
