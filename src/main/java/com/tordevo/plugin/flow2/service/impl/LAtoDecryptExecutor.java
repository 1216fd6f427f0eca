/*
 * Decrypts or decodes a configured value as one flow step and returns the plain result instead of
 * storing it in the scope. loadConfig reads the type attribute and the optional key and value
 * children, each of which can carry a source number. execute resolves key and value as strings
 * through LFlowParam.getValue and then branches on type.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.security.encrypt.AESUtil;
import com.tordevo.security.encrypt.Base64;
import com.tordevo.security.encrypt.DESUtil;
import com.tordevo.sys.util.StringUtil;

import org.dom4j.Element;

public class LAtoDecryptExecutor implements IFlowAtoService{

	private static final long serialVersionUID = 1L;
	
	private String id;
	public static final String ENCTYPE_DES = "DES";
	public static final String ENCTYPE_AES = "AES";
	public static final String ENCTYPE_BASE = "BASE64";
	private String type = ENCTYPE_BASE;
	private int keySource = LFlowParam.VALUESOURCE_LOCAL;
	private String keyStr = "";
	private int valueSource = LFlowParam.VALUESOURCE_LOCAL;
	private String valueStr = "";
	
	@Override
	public void loadConfig(Element ele) {
		id = ele.attributeValue("id");
		type = ele.attributeValue("type");
		// A missing or empty type falls back to BASE64.
		if(StringUtil.isNull(type))
			type = ENCTYPE_BASE;
		
		Element keyEle = ele.element("key");
		// Without a key element the key stays an empty local string; a key element with no source
		// attribute keeps the LOCAL source.
		if(keyEle != null){
			String keySourceStr = keyEle.attributeValue("source");
			if(StringUtil.isNotNull(keySourceStr))
				keySource = StringUtil.getInteger(keySourceStr);
			keyStr = keyEle.getTextTrim();
		}
		Element valueEle = ele.element("value");
		if(valueEle != null){
			String valueSourceStr = valueEle.attributeValue("source");
			if(StringUtil.isNotNull(valueSourceStr))
				valueSource = StringUtil.getInteger(valueSourceStr);
			valueStr = valueEle.getTextTrim();
		}

	}

	@Override
	public Object execute(LFlowParam param) {
		// Type matching is case-sensitive, so a type of des matches no branch and execute returns
		// null.
		if(ENCTYPE_DES.equals(type)){
			String key = param.getValue(keySource, keyStr,String.class);
			String valuestr = param.getValue(valueSource, valueStr,String.class);
			return DESUtil.decrypt_angelpay(valuestr, key);
		}
		else if(ENCTYPE_AES.equals(type)){
			String key = param.getValue(keySource, keyStr,String.class);
			String valuestr = param.getValue(valueSource, valueStr,String.class);
			return AESUtil.decrypt_angelpay(valuestr, key);
		}
		else if(ENCTYPE_BASE.equals(type)){
			// BASE64 never reads the key.
			String valuestr = param.getValue(valueSource, valueStr,String.class);
			return Base64.decode(valuestr);
		}
		return null;
	}

	@Override
	public String getCompId() {
		return id;
	}

}
