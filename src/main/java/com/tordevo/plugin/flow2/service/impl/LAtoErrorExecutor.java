/*
 * Builds and returns an LFlowError from a configured code and message. Each comes from a code or
 * message child element that can carry an optional source number.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowError;
import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.sys.util.StringUtil;

import org.dom4j.Element;

public class LAtoErrorExecutor implements IFlowAtoService{

	private static final long serialVersionUID = -5077531154227497794L;

	private String id;
	private int codeValueSource = LFlowParam.VALUESOURCE_LOCAL;
	private String codeValueStr ="";
	private int msgValueSource = LFlowParam.VALUESOURCE_LOCAL;
	private String msgValueStr = "";

	@Override
	public void loadConfig(Element ele) {
		this.id = ele.attributeValue("id");
		Element codeEle = ele.element("code");
		// A missing code or message element leaves that part as an empty local string.
		if(codeEle != null){
			String codeSource = codeEle.attributeValue("source");
			if(StringUtil.isNotNull(codeSource))
				codeValueSource = StringUtil.getInteger(codeSource);
			codeValueStr = codeEle.getTextTrim();
		}
		Element msgEle = ele.element("message");
		if(msgEle != null){
			String msgSource = msgEle.attributeValue("source");
			if(StringUtil.isNotNull(msgSource))
				msgValueSource = StringUtil.getInteger(msgSource);
			msgValueStr = msgEle.getTextTrim();
		}
	}

	@Override
	public Object execute(LFlowParam param) {
		// Null values become empty strings. For example, source 2 naming an unset variable gives
		// code "", while source 2 naming errCode set to 500 gives "500".
		Object code = param.getValue(codeValueSource, codeValueStr);
		Object msg = param.getValue(msgValueSource, msgValueStr);
		return new LFlowError(code == null ? "" : code.toString(),
														msg == null ? "" : msg.toString());
	}

	@Override
	public String getCompId() {
		return id;
	}

}
