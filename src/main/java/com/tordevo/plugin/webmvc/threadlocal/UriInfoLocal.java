/*
 * Parses the request path into a per-thread UriInfo naming the app paths, actions and methods to
 * call, the output suffix and extra path segments; checkUriInfo then verifies those names against
 * LMvcConst configuration. Two URL forms are handled: /busicode/.../code1-code2.ext, where each
 * code maps to an app, action and method, and /app/segments/action/method1-method2.ext, where
 * every method shares one app and action. initUriInfo must run before checkUriInfo or getUriInfo
 * find anything for the thread.
 */
package com.tordevo.plugin.webmvc.threadlocal;

import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.plugin.webmvc.entity.UriInfo;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * mvc中传递上下文使用
 *
 */
public class UriInfoLocal {
	private static final Logger logger=Logger.getLogger(UriInfoLocal.class);
	private static final ThreadLocal<UriInfo> local=new ThreadLocal<UriInfo>(){
        @Override
        protected UriInfo initialValue() {
            return null;
        }
    };
    
    public static void initUriInfo(HttpServletRequest request) {
    	initUriInfo(request,null);
    }
    
    public static void initUriInfo(HttpServletRequest request,String absoluteUri) {
    	UriInfo uriInfo=new UriInfo();
    	String relativeUri="";
    	String servletPath=request.getServletPath();
    	// Without a given path, the part after the servlet path in the raw URI is used, searching
    	// only past the context path; for example, context /ctx, servlet /api and URI /ctx/api/a/b
    	// give /a/b, and pathInfo is used if the servlet path is not found.
    	if(StringUtil.isNull(absoluteUri)){//没有传实际相对调用路径，则从request中获取
    		relativeUri=request.getRequestURI();
    		int servletIndex=relativeUri.indexOf(servletPath,request.getContextPath().length());
    		if(servletIndex!=-1){
    			absoluteUri=relativeUri.substring(servletIndex+servletPath.length());
    		}else{//请求路径中找不到（已解码的）servletPath时，取解码后的pathInfo
    			absoluteUri=StringUtil.isNull(request.getPathInfo())?"":request.getPathInfo();
    		}
    	}else{//有实际相对调用路径，则用相对调用路径
    		relativeUri=servletPath+absoluteUri;
    	}
    	uriInfo.setRelativeUri(relativeUri);
    	uriInfo.setAbsoluteUri(absoluteUri);
    	// Splitting a path with a leading slash gives an empty first element, so
    	// /busicode/x/A-B.json yields "", "busicode", "x" and "A-B.json".
    	String[] tempArr=absoluteUri.split("/");
    	if(tempArr.length>=3&&"busicode".equalsIgnoreCase(tempArr[1])){//busicode调用方式
    		String subfix="";
    		String busicodestr=tempArr[tempArr.length-1];
    		if(busicodestr.indexOf(".")!=-1){
				subfix=busicodestr.substring(busicodestr.lastIndexOf(".")+1);
				busicodestr=busicodestr.substring(0,busicodestr.lastIndexOf("."));
    		}
			// An unknown code sets appPaths to null and leaves the other arrays partly filled, so
			// checkUriInfo rejects the request.
			String[] busicodeArr=busicodestr.split("-");
			String[] appPaths=new String[busicodeArr.length];
			String[] actionNames=new String[busicodeArr.length];
			String[] methodNames=new String[busicodeArr.length];
			for(int i=0;i<busicodeArr.length;i++){
				String[] busiinfo=LMvcConst.getBusiInfoByCode(busicodeArr[i]);
				if(busiinfo==null){//未配置的业务代码，按无效请求处理
					appPaths=null;
					break;
				}
				appPaths[i]=busiinfo[0];
				actionNames[i]=busiinfo[1];
				methodNames[i]=busiinfo[2];
			}
			uriInfo.setAppPaths(appPaths);
			uriInfo.setActionNames(actionNames);
			uriInfo.setMethodNames(methodNames);
			uriInfo.setBusiCodes(busicodeArr);
			uriInfo.setSubfix(subfix);
			// otherInfos holds the segments between busicode and the last one, "x" in the example
			// above.
			uriInfo.setOtherInfos(Arrays.copyOfRange(tempArr,2,tempArr.length-1));
    	}else{//不是busicode调用
    		String appPath="";
    		String actionName="";
    		String methodName="";
    		String subfix="";
    		int tempI;
    		// Non-empty segments are joined with dots until LMvcConst recognises the joined name
    		// as an app path; tempI stops at that segment, or at the array length if none matches.
    		for(tempI=0;tempI<tempArr.length;tempI++){
    			if(StringUtil.isNull(tempArr[tempI])){
    				continue;
    			}
    			appPath=appPath+(StringUtil.isNull(appPath)?"":".")+tempArr[tempI];
    			if(LMvcConst.isAppPath(appPath)) {
    				break;
    			}
    		}
    		// At least an action and a method must follow the app segment; for example,
    		// /shop/cart/add.json with shop as an app path gives app shop, action cart, method
    		// add, suffix json and no otherInfos. Otherwise no names are set and checkUriInfo
    		// fails.
    		if(tempI+2<tempArr.length){
    			actionName=tempArr[tempArr.length-2];
    			methodName=tempArr[tempArr.length-1];
    			if(methodName.indexOf(".")!=-1){
    				subfix=methodName.substring(methodName.lastIndexOf(".")+1);
    				methodName=methodName.substring(0,methodName.lastIndexOf("."));
    			}
    			String[] methodNames,appPaths,actionNames;
    			// A method list such as add-remove makes one call per name, each with the same app
    			// and action.
    			if(methodName.indexOf("-")!=-1){//组合方式
    				methodNames=methodName.split("-");
    				appPaths=new String[methodNames.length];
    				actionNames=new String[methodNames.length];
    				for(int i=0;i<methodNames.length;i++){
    					appPaths[i]=appPath;
    					actionNames[i]=actionName;
    				}
    			}else{//单个方法
    				appPaths=new String[]{appPath};
    				actionNames=new String[]{actionName};
    				methodNames=new String[]{methodName};
    			}
    			uriInfo.setAppPaths(appPaths);
    			uriInfo.setActionNames(actionNames);
    			uriInfo.setMethodNames(methodNames);
    			uriInfo.setSubfix(subfix);
    			uriInfo.setOtherInfos(Arrays.copyOfRange(tempArr,tempI+1,tempArr.length-2));
    		}
    	}
    	logger.info(uriInfo);//打印日志
    	local.set(uriInfo);
    }
    
    /**
     * 检查uriinfo是否可以处理
     * @throws RequestException 
     */
    public static void checkUriInfo() throws RequestException {
    	UriInfo uriInfo=getUriInfo();
    	if(uriInfo==null||ArrayUtil.isNull(uriInfo.getAppPaths())||ArrayUtil.isNull(uriInfo.getActionNames())){
    		throw new RequestException("EE","无效请求");
    	}
    	Var tempVar=null;
    	// Each index i describes one call: the app must exist and be flagged _isApp, and its
    	// action and method must be flagged _isAction and _isMethod under it, or EE is thrown.
    	for(int i=0;i<uriInfo.getAppPaths().length;i++){
    		tempVar=LMvcConst.getAppInfo(uriInfo.getAppPaths()[i]);
    		if(tempVar.isNull()){
    			throw new RequestException("EE","资源app配置未找到");
    		}
    		if(tempVar.getBoolean("_isApp")!=true){
    			throw new RequestException("EE","资源app配置未找到");
    		}
    		if(tempVar.getBoolean(uriInfo.getActionNames()[i]+"._isAction")!=true){
    			throw new RequestException("EE","资源action配置未找到");
    		}
    		if(tempVar.getBoolean(uriInfo.getActionNames()[i]+"."+uriInfo.getMethodNames()[i]+"._isMethod")!=true){
    			throw new RequestException("EE","资源method配置未找到");
    		}
    	}
    }
    
    public static UriInfo getUriInfo() {
    	return local.get();
    }
}
