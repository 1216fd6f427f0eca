/*
 * Formats a response as retCode, a colon and the content map's toString, so retCode 00 with
 * content {two=2} gives "00:{two=2}".
 */
package com.tordevo.plugin.webmvc.servlet.demo;

import com.tordevo.plugin.webmvc.annotation.LSubfix;
import com.tordevo.plugin.webmvc.subfix.ISubfixDeal;

import java.util.Map;

/** 后缀处理：以@LSubfix("plain")注册，tordevo-plugin.xml中又以text注册 */
@LSubfix("plain")
public class PlainSubfix implements ISubfixDeal {
	private static final long serialVersionUID = 1L;

	@Override
	public String deal(Map<String, String> result, Map<String, Object> content) {
		return result.get("retCode") + ":" + content;
	}
}
