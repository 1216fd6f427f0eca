/*
 * An XStream-bound bean for one app entry of the plugin XML. The @XStreamAlias names on the class
 * and its fields must match the element names in the file. Each element is read into a field that
 * is only exposed through accessors.
 */
package com.tordevo.plugin.webmvc.config.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * @desc tordevo-plugin.xml中的app配置
 */
@XStreamAlias("AppDesign")
public class AppDesign {

	/**
	 * Each alias is the element name XStream reads; renaming a field leaves the XML binding
	 * unchanged while the alias stays.
	 */
	@XStreamAlias("Name")
	private String name;

	@XStreamAlias("UrlPattern")
	private String urlPattern;

	@XStreamAlias("BasePackage")
	private String basePackage;

	// app默认拦截器类名
	@XStreamAlias("DefaultInterceptors")
	private List<String> defaultInterceptors;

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
		this.urlPattern = urlPattern;
	}

	public String getBasePackage() {
		return basePackage;
	}

	public void setBasePackage(String basePackage) {
		this.basePackage = basePackage;
	}

	public List<String> getDefaultInterceptors() {
		return defaultInterceptors;
	}

	public void setDefaultInterceptors(List<String> defaultInterceptors) {
		this.defaultInterceptors = defaultInterceptors;
	}
}
