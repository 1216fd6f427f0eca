/*
 * Contract for one flow step: loadConfig reads its XML element, execute runs it against a scope,
 * and getCompId returns its id.
 */
package com.tordevo.plugin.flow2.service;

import com.tordevo.plugin.flow2.entity.LFlowParam;

import java.io.Serializable;

import org.dom4j.Element;

public interface IFlowAtoService extends Serializable{
	
	public void loadConfig(Element ele);
	
	public Object execute(LFlowParam param);
	
	public String getCompId();
	
	
}
