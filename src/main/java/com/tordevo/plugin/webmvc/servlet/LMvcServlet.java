/*
 * Handles requests for the plugin by resolving the request path into one or more services, each
 * run either as a flow through LBusiExecutor or as a business method through BusiExecutorImpl.
 * Status goes into a result map of retCode and retDesc, and each service's return value goes into
 * a content map. Both maps are rendered by a handler chosen from the path suffix, falling back to
 * a JSON object, unless the suffix asks for a redirect.
 */
package com.tordevo.plugin.webmvc.servlet;

import com.tordevo.plugin.flow2.entity.LFlowResult;
import com.tordevo.plugin.flow2.service.impl.LBusiExecutor;
import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.plugin.webmvc.entity.UriInfo;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.execute.BusiExecutorImpl;
import com.tordevo.plugin.webmvc.subfix.ISubfixDeal;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.plugin.webmvc.threadlocal.Request;
import com.tordevo.plugin.webmvc.threadlocal.Response;
import com.tordevo.plugin.webmvc.threadlocal.UriInfoLocal;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.PatternUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 核心servlet：按请求路径解析出的服务依次执行flow或业务方法，
 * 结果按后缀名对应的处理类输出，未找到处理类时默认输出JSON
 */
public class LMvcServlet extends HttpServlet{
	private static final long serialVersionUID = -2890915406441669856L;
	private static final Logger logger = Logger.getLogger(LMvcServlet.class);
	
	public void init() throws ServletException {
	}
 
	@Override
	public void destroy() {
		super.destroy(); 
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled identically.
		doPost(request,response);
	}
	
	@Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String,String> result = new HashMap<String, String>();
		Map<String, Object> content = new HashMap<String, Object>();

		Request.setRequest(request);
		Response.init();
		UriInfoLocal.initUriInfo(request);
		UriInfo uriInfo = UriInfoLocal.getUriInfo();
		Object retObj = null;
		try{
			if(uriInfo != null && !ArrayUtil.isNull(uriInfo.getAppPaths()) && !ArrayUtil.isNull(uriInfo.getActionNames())){

				ExecuteParamLocal.init(request);
				ExecuteParamLocal.addParam("__flow_sessionId", UUID.randomUUID().toString());
				// Per-service arrays are indexed in parallel with appPaths; a later service
				// overwrites an earlier content entry that has the same key.
				for(int i=0;i<uriInfo.getAppPaths().length;i++){
					Response.setDefaultCode(uriInfo.getMethodNames()[i]);
					if("flow".equals(uriInfo.getActionNames()[i])){
						LFlowResult flowResult = LBusiExecutor.doExecute(uriInfo.getAppPaths()[i], uriInfo.getMethodNames()[i]);
						retObj =  flowResult.getResultObj();
						// A flow supplies its own status, so with several flows the last one's
						// retCode and retDesc are kept.
						result.put("retCode", flowResult.getErrorObj().getRetCode());
						result.put("retDesc", flowResult.getErrorObj().getRetDesc());
					}else{
						retObj = BusiExecutorImpl.doExecute(uriInfo.getAppPaths()[i],uriInfo.getActionNames()[i], uriInfo.getMethodNames()[i], request);
					}
					if(ArrayUtil.isNotNull(uriInfo.getBusiCodes())){
						content.put(uriInfo.getBusiCodes()[i], retObj);
					}else{
						content.put(uriInfo.getMethodNames()[i], retObj);
					}
				}
				// Success is reported only when no flow has set a status, by throwing the "00"
				// exception that is caught below.
				if(!result.containsKey("retCode")){
					throw new RequestException("00","操作成功");
				}
			}else{
				throw new RequestException("EE","无效请求");
			}
		} catch (RequestException e) {
			if(!"00".equals(e.getCode())){
				logger.info(new StringBuilder("请求资源失败[").append(e.getCode()).append("]：").append(e.getMessage()).toString());
				e.printStackTrace();
			}
			// Any code, including success "00", ends up as retCode; unexpected exceptions below
			// become "EE" with a generic message.
			result.put("retCode", e.getCode());
			result.put("retDesc", e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			result.put("retCode", "EE");
			result.put("retDesc", "后台进程出现异常");
		}
		
		// A "redirect" suffix sends the client to the most recent service return value as a URL
		// and skips flushing and body output; with a null value the normal response is written.
		if(uriInfo!= null && "redirect".equals(uriInfo.getSubfix()) && retObj != null){
			String redirectUrl = retObj.toString();
			response.sendRedirect(redirectUrl);
			return ;
		}
		
		Response.flush(content);

		Class<ISubfixDeal> subfixClz = null;
		// With a suffix, the handler is looked up for the first app path; without one, the
		// built-in JSON handler class is loaded by name.
		if(uriInfo!=null&&!StringUtil.isNull(uriInfo.getSubfix())){
			subfixClz = ArrayUtil.isNull(uriInfo.getAppPaths()) ? null : LMvcConst.getAppSubfixClzByPath(uriInfo.getAppPaths()[0], uriInfo.getSubfix());
		}else{
			subfixClz = (Class<ISubfixDeal>) ReflectUtil.getClass("com.tordevo.plugin.webmvc.subfix.impl.SubfixDealJSON");
		}
		// Falls back to a handler shared across apps, looked up by the suffix name.
		if(subfixClz == null){
			subfixClz = LMvcConst.getPubSubfixClzByName(uriInfo.getSubfix());
		}

		String respStr = null;
		if(subfixClz != null){
			Object tempObj = ReflectUtil.newInstance(subfixClz);
			if(tempObj instanceof ISubfixDeal){
				ISubfixDeal dealHandler = (ISubfixDeal)tempObj;
				respStr = dealHandler.deal(result, content);
			}
		}
		
		// Used when no handler was found, the instance is not an ISubfixDeal, or deal returned
		// null.
		if(respStr == null){
			JSONObject returnObj = new JSONObject();
			returnObj.put("result", result);
			returnObj.put("content", content);
			respStr = returnObj.toString();
		}
		
		logger.info(new StringBuilder("response:").append(respStr).toString());
		// A response that starts with < and ends with > is sent as XML, for example "<root/>";
		// anything else is labelled JSON.
		if(PatternUtil.isMatch(respStr, "^<.*>$")){
			response.setContentType("text/xml;charset=UTF-8");
		}else{
			response.setContentType("application/json;charset=UTF-8");
		}
		// The encoding is set before getWriter, because the writer's charset is fixed once it is
		// obtained.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.println(respStr);
		out.flush();
		out.close();
	}
}
