/*
 * Parses the root element of a flow definition into an ordered list of step executors plus the
 * flow's declared outputs. The outputs are kept as three parallel lists: name, value text and
 * value source. The static loadConfig fills these lists, so other code can also parse into lists
 * of its own. copyInfo appends this instance's parsed steps and outputs to the caller's lists,
 * sharing the same executor objects rather than cloning them.
 */
package com.tordevo.plugin.flow2.entity;

import com.tordevo.plugin.flow2.consts.LFlowConst;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.plugin.flow2.service.impl.LAtoFlowExecutor;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 流程Ato实例，可重复调用
 */
public class LAtoFlowInfo implements Serializable{

	private static final long serialVersionUID = 6273744812187327595L;

	private String module = "";
	
	private List<IFlowAtoService> flowAtoExecutorList = new ArrayList<IFlowAtoService>();

	/**
	 * These three lists stay index-aligned: entry i of each list describes the same output
	 * element.
	 */
	private List<String> outputNames = new ArrayList<String>();
	private List<String> outputValues = new ArrayList<String>();
	private List<Integer> outputTypes = new ArrayList<Integer>();
	
	public LAtoFlowInfo(Element ele){
		loadConfig(ele,flowAtoExecutorList,outputNames,outputValues,outputTypes);
	}
	public LAtoFlowInfo(String module,Element ele){
		this.module = module;
		loadConfig(ele,flowAtoExecutorList,outputNames,outputValues,outputTypes);
	}
	public static void loadConfig(Element ele,List<IFlowAtoService> flowAtoExecutorList
			,List<String> outputNames,List<String> outputValues,List<Integer> outputTypes){
		// Children are visited in document order, and that order becomes the order in which the
		// steps run.
		List<Element> atoEles = ele.elements();
		if(ListUtil.isNotNull(atoEles)){
			Element atoEle = null;
			IFlowAtoService atoService = null;
			for(int i=0;i<atoEles.size();i++){
				atoEle = atoEles.get(i);
				String qName = atoEle.getName();
				if(LFlowConst.ATOMIC_OUTPUT.equals(qName)){
					outputNames.add(atoEle.attributeValue("name"));
					outputValues.add(atoEle.getTextTrim());
					// When getInteger yields 0, the source falls back to VALUESOURCE_VARIABLE (2).
					// So an output with text x and no usable source reads the variable x.
					int source = StringUtil.getInteger(atoEle.attributeValue("source"));
					if(source == 0)
						source = LFlowParam.VALUESOURCE_VARIABLE;
					outputTypes.add(source);
				}
				else if(LFlowConst.ATOMIC_FLOW.equals(qName)){
					// A nested flow tag always gets an LAtoFlowExecutor here, without going
					// through the tag map.
					atoService = new LAtoFlowExecutor();
					atoService.loadConfig(atoEle);
					flowAtoExecutorList.add(atoService);
				}
				else{
					// Tags with no registered executor, including input, are skipped silently.
					atoService = LFlowConst.getAtoServiceInstance(qName);
					if(atoService != null){
						atoService.loadConfig(atoEle);
						flowAtoExecutorList.add(atoService);
					}
				}
			}
		}
	}
	
	public String getModule(){
		return module;
	}
	
	public void copyInfo(List<IFlowAtoService> flowAtoExecutorList
			,List<String> outputNames,List<String> outputValues,List<Integer> outputTypes){
		flowAtoExecutorList.addAll(this.flowAtoExecutorList);
		outputNames.addAll(this.outputNames);
		outputValues.addAll(this.outputValues);
		outputTypes.addAll(this.outputTypes);
	}
}
