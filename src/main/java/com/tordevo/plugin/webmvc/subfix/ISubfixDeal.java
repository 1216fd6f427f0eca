/*
 * Declares the step that renders a result map and a content map into one response string.
 */
package com.tordevo.plugin.webmvc.subfix;

import java.io.Serializable;
import java.util.Map;

/**
 * 请求结果处理
 *
 */
public interface ISubfixDeal extends Serializable{
	public String deal(Map<String,String> result,Map<String,Object> content);
}
