/*
 * Runs one or more backend services from inside a JSP page and publishes their results as page
 * attributes. doTag builds a service path from the path or code attribute and evaluates the tag
 * body to pull out param elements. It then sets up the thread-local Request, Response,
 * UriInfoLocal and ExecuteParamLocal state before running each resolved service in turn. Success
 * and failure both arrive as a RequestException, and in either case the collected content is
 * flushed and copied into the page context.
 */
package com.tordevo.plugin.webmvc.jsptag;

import com.tordevo.plugin.flow2.entity.LFlowResult;
import com.tordevo.plugin.flow2.service.impl.LBusiExecutor;
import com.tordevo.plugin.webmvc.entity.UriInfo;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.execute.BusiExecutorImpl;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.plugin.webmvc.threadlocal.Request;
import com.tordevo.plugin.webmvc.threadlocal.Response;
import com.tordevo.plugin.webmvc.threadlocal.UriInfoLocal;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.PatternUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.log4j.Logger;

/**
 * jsp自定义标签，可使用path或code两种方式指定服务：
 * 	path：服务路径为 path + ".tag"
 * 	code：逗号分隔的业务代码，服务路径为 "/busicode/" + 以"-"连接的代码 + ".tag"
 * 
 * 标签体中的参数形式：
 * 	<param name="param1" value="paramValue1"/>
 * 
 * 执行结果以页面属性的方式提供
 */
public class LBusiJspTag extends SimpleTagSupport{
	private static final Logger logger = Logger.getLogger(LBusiJspTag.class);

	private String code;
	private String path;
	/**
	 * Matches param elements in the evaluated body; group 1 is the name and group 2 the value,
	 * both limited to letters, digits and underscore, and the value may be empty.
	 */
	private static final String Reg_Param = "<param\\s+name\\s*=\\s*\"([0-9A-Za-z_]+)\"\\s+value\\s*=\\s*\"([0-9A-Za-z_]*)\"\\s*\\/>";

	@Override
	public void doTag() throws JspException, IOException {
		HttpServletRequest request = (HttpServletRequest) ((PageContext) this.getJspContext()).getRequest();
		String servicePath = "";
		// path wins over code when both are set; for example path "/user/list" yields
		// "/user/list.tag", and code "a,b" yields "/busicode/a-b.tag".
		if(StringUtil.isNotNull(path)){
			servicePath = path+".tag";
		}else if(StringUtil.isNotNull(code)){
			String[] codeArr = code.split(",");
			servicePath = "/busicode/"+ArrayUtil.connect(codeArr, "-")+".tag";	
		}
		// With neither attribute set, servicePath is still empty and the tag returns before any
		// thread-local state is touched.
		if(StringUtil.isNull(servicePath)){
			return;
		}
		StringWriter swriter = new StringWriter();
		JspFragment frag = super.getJspBody();
		if(frag != null){
			// The body is rendered into a buffer rather than the page, so its param elements are
			// parsed instead of printed.
			frag.invoke(swriter);
		}
		String bodyContent = swriter.getBuffer().toString();
		Map<String, Object> content = new HashMap<String, Object>();

		Request.setRequest(request);
		Response.init();
		UriInfoLocal.initUriInfo(request, servicePath);
		UriInfo uriInfo = UriInfoLocal.getUriInfo();
		Object retObj = null;
		try{
			if(uriInfo != null && !ArrayUtil.isNull(uriInfo.getAppPaths()) && !ArrayUtil.isNull(uriInfo.getActionNames())){

				ExecuteParamLocal.init(request);
				ExecuteParamLocal.addParam("__flow_sessionId", UUID.randomUUID().toString());
				List<String[]> matchers=PatternUtil.getMatches(bodyContent, Reg_Param);
				if(ListUtil.isNotNull(matchers)){
					String[] matcher = null;
					for(int i=0;i<matchers.size();i++){
						matcher = matchers.get(i);
						// Each body parameter is stored under an "lmvc." prefix, so name="id"
						// becomes "lmvc.id".
						ExecuteParamLocal.addParam(new StringBuilder("lmvc.").append(matcher[1]).toString(), matcher[2]);
					}
				}
				
				// methodNames, actionNames and busiCodes are read at the same index as appPaths,
				// so they must be at least as long.
				for(int i=0;i<uriInfo.getAppPaths().length;i++){
					Response.setDefaultCode(uriInfo.getMethodNames()[i]);
					if("flow".equals(uriInfo.getActionNames()[i])){
						LFlowResult flowResult = LBusiExecutor.doExecute(uriInfo.getAppPaths()[i], uriInfo.getMethodNames()[i]);
						retObj =  flowResult.getResultObj();
					}else{
						retObj = BusiExecutorImpl.doExecute(uriInfo.getAppPaths()[i],uriInfo.getActionNames()[i], uriInfo.getMethodNames()[i], request);
					}
					if(ArrayUtil.isNotNull(uriInfo.getBusiCodes())){
						// Keys get a "C" prefix, e.g. busi code 1001 becomes attribute C1001.
						content.put(new StringBuilder("C").append(uriInfo.getBusiCodes()[i]).toString(), retObj);
					}else{
						content.put(uriInfo.getMethodNames()[i], retObj);
					}
				}
				// Reaching here means every service ran; the "00" exception signals success and is
				// not logged below.
				throw new RequestException("00","操作成功");
			}else{
				throw new RequestException("EE","无效请求");
			}
		} catch (RequestException e) {
			if(!"00".equals(e.getCode())){
				logger.info(new StringBuilder("请求资源失败[").append(e.getCode()).append("]：").append(e.getMessage()).toString());
				e.printStackTrace();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Runs before the copy below, so entries it may add to content become page attributes too.
		// It is reached even after a failure, with whatever content was collected.
		Response.flush(content);
		Iterator<String> contentKeyIt = content.keySet().iterator();
		while(contentKeyIt.hasNext()){
			String key = contentKeyIt.next();
			getJspContext().setAttribute(key, content.get(key));
		}
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
