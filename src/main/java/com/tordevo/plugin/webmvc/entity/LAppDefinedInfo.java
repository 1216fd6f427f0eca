/*
 * Holds an app's name, URL pattern and base package, with the URL setter turning a slash pattern
 * into a dotted key.
 */
package com.tordevo.plugin.webmvc.entity;

import com.tordevo.sys.util.StringUtil;

public class LAppDefinedInfo extends LBaseInfo {

	private static final long serialVersionUID = 1L;

	public LAppDefinedInfo() {
		super();
		this.isApp = true;
	}

	private String name;// app的名称

	private String urlPattern;// app的url路径
	
	// app的basePackage
	private String basePackage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String urlPattern) {
		if(StringUtil.isNull(urlPattern) || "*".equals(urlPattern.trim())){
			this.urlPattern = "";
			return;
		}
		
		String[] arr = urlPattern.split("/");
		
		for (int i = 0; i < arr.length; i++) {
			if(StringUtil.isNotNull(arr[i]) && !"*".equals(arr[i].trim())){
				if(StringUtil.isNull(this.urlPattern)){
					this.urlPattern = arr[i];
				}else{
					this.urlPattern += "."+arr[i];
				}
			}
		}
	}

	public String getBasePackage() {
		return basePackage;
	}

	public void setBasePackage(String basePackage) {
		this.basePackage = basePackage;
	}

}
