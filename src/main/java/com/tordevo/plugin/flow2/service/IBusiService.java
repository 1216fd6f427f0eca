/*
 * Contract for a business executor: it is configured from an XML element and then executed with an
 * arbitrary parameter object.
 */
package com.tordevo.plugin.flow2.service;

import java.io.Serializable;

import org.dom4j.Element;

public interface IBusiService extends Serializable{

	public void loadConfig(Element ele); 
	
	public Object execute(Object param);
}
