/*
 * Renders the result and content maps as one JSON object with keys result and content, returning
 * its text form.
 */
package com.tordevo.plugin.webmvc.subfix.impl;

import com.tordevo.plugin.webmvc.subfix.ISubfixDeal;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * json 序列化
 *
 */
public class SubfixDealJSON implements ISubfixDeal{
	private static final long serialVersionUID = 1L;

	@Override
	public String deal(Map<String, String> result,Map<String, Object> content) {
		JSONObject returnObj=new JSONObject();
		returnObj.put("result",result);
		returnObj.put("content",content);
		return returnObj.toString();
	}
}
