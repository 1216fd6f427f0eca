/*
 * Runs the end element's var assignments in document order and returns null.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.sys.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

@SuppressWarnings("unchecked")
public class LAtoEndExecutor implements IFlowAtoService{

	private static final long serialVersionUID = 9215181816225152219L;
	private String id;
	private List<LAtoVarExecutor> varExecutors = new ArrayList<LAtoVarExecutor>();

	@Override
	public void loadConfig(Element ele) {
		this.id = ele.attributeValue("id");
		// Only direct var children are read, and other child tags are ignored. Each call appends
		// to the list, so loading the same instance twice runs every assignment twice.
		List<Element> varEles = ele.elements("var");
		if(ListUtil.isNotNull(varEles)){
			Element varEle = null;
			LAtoVarExecutor atoVar = null;
			for(int i=0;i<varEles.size();i++){
				varEle = varEles.get(i);
				atoVar = new LAtoVarExecutor();
				atoVar.loadConfig(varEle);
				varExecutors.add(atoVar);
			}
		}
	}

	@Override
	public Object execute(LFlowParam param) {
		if(ListUtil.isNotNull(varExecutors)){
			for(int i=0;i<varExecutors.size();i++){
				// The return values of the var steps are discarded.
				varExecutors.get(i).execute(param);
			}
		}
		return null;
	}

	@Override
	public String getCompId() {
		return id;
	}

}
