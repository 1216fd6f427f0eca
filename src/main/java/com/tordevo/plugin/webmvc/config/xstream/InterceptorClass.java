/*
 * An XStream-bound bean that pairs a Name element with a ClassPath element, both taken from the
 * plugin XML through the aliases shown.
 */
package com.tordevo.plugin.webmvc.config.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * @desc tordevo-plugin.xml中的名称与类路径配置
 */
@XStreamAlias("InterceptorClass")
public class InterceptorClass {

	@XStreamAlias("Name")
	private String name;

	/**
	 * Kept as the raw string from the XML; it is not checked or loaded here.
	 */
	@XStreamAlias("ClassPath")
	private String classPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassPath() {
		return classPath;
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}
}
