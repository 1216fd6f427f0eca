/*
 * An immutable, serializable pair of a return code and its description; it has no setters, so both
 * values are fixed when it is constructed.
 */
package com.tordevo.plugin.flow2.entity;

import java.io.Serializable;

public class LFlowError implements Serializable{

	private static final long serialVersionUID = -4198422557552321997L;

	private String retCode;
	private String retDesc;

	public LFlowError(String retCode,String retDesc){
		this.retCode = retCode;
		this.retDesc = retDesc;
	}

	public String getRetCode() {
		return retCode;
	}

	public String getRetDesc() {
		return retDesc;
	}
}
