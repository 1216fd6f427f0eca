/*
 * Holds the parts of a request URI after it has been split up: two path forms, arrays of app
 * paths, action names, method names and business codes, a suffix and any leftover parts. It only
 * stores these values. toString prints them all, using Arrays.toString to show the array contents.
 */
package com.tordevo.plugin.webmvc.entity;

import java.util.Arrays;

/**
 * 请求uri解析信息
 */
public class UriInfo {

	// 含servletPath的相对路径
	private String relativeUri;

	// servletPath之后的路径
	private String absoluteUri;

	/**
	 * Each array is stored by reference, so changing the caller's array after setAppPaths also
	 * changes what this object holds; the other array setters behave the same way.
	 */
	private String[] appPaths;

	private String[] actionNames;

	private String[] methodNames;

	/**
	 * Arrays default to null, not empty, until a setter runs.
	 */
	private String[] busiCodes;

	// 后缀
	private String subfix;

	/**
	 * Filled by whoever parses the URI; this class never derives it from the other fields.
	 */
	private String[] otherInfos;

	public String getRelativeUri() {
		return relativeUri;
	}

	public void setRelativeUri(String relativeUri) {
		this.relativeUri = relativeUri;
	}

	public String getAbsoluteUri() {
		return absoluteUri;
	}

	public void setAbsoluteUri(String absoluteUri) {
		this.absoluteUri = absoluteUri;
	}

	public String[] getAppPaths() {
		return appPaths;
	}

	public void setAppPaths(String[] appPaths) {
		this.appPaths = appPaths;
	}

	public String[] getActionNames() {
		return actionNames;
	}

	public void setActionNames(String[] actionNames) {
		this.actionNames = actionNames;
	}

	public String[] getMethodNames() {
		return methodNames;
	}

	public void setMethodNames(String[] methodNames) {
		this.methodNames = methodNames;
	}

	public String[] getBusiCodes() {
		return busiCodes;
	}

	public void setBusiCodes(String[] busiCodes) {
		this.busiCodes = busiCodes;
	}

	public String getSubfix() {
		return subfix;
	}

	public void setSubfix(String subfix) {
		this.subfix = subfix;
	}

	public String[] getOtherInfos() {
		return otherInfos;
	}

	public void setOtherInfos(String[] otherInfos) {
		this.otherInfos = otherInfos;
	}

	@Override
	public String toString() {
		// Arrays.toString prints null arrays as "null" and lists array contents, e.g. appPaths
		// ["mvc","demo"] shows as [mvc, demo]; null strings append as "null".
		return new StringBuilder("UriInfo[relativeUri=").append(relativeUri).append(", absoluteUri=").append(absoluteUri)
				.append(", appPaths=").append(Arrays.toString(appPaths)).append(", actionNames=").append(Arrays.toString(actionNames))
				.append(", methodNames=").append(Arrays.toString(methodNames)).append(", busiCodes=").append(Arrays.toString(busiCodes))
				.append(", subfix=").append(subfix).append(", otherInfos=").append(Arrays.toString(otherInfos)).append("]").toString();
	}
}
