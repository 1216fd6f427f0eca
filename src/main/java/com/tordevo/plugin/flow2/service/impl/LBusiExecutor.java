/*
 * Runs one business flow built from XML. loadConfig fills the step list and three index-aligned
 * output lists (name, value expression, source type), and records the position of each step that
 * has an id. execute wraps the input in an LFlowParam and passes the steps and index to
 * LAtoFlowExecutor.executeAtomic. It keeps the returned error, then reads each output from the
 * final parameter state into a map. doExecute ties this to a request by resolving the app, loading
 * its executor and pairing the result with an error code.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.consts.LFlowConst;
import com.tordevo.plugin.flow2.entity.LAtoFlowInfo;
import com.tordevo.plugin.flow2.entity.LFlowError;
import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.entity.LFlowResult;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.plugin.webmvc.entity.LAppDefinedInfo;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class LBusiExecutor implements Serializable {

    private static final long serialVersionUID = 3193991908665154736L;
    private String busiName;
    
    public LBusiExecutor(String busiName){
        this.busiName = busiName;
    }
    
    private List<IFlowAtoService> flowAtoExecutorList = new ArrayList<IFlowAtoService>();
    private List<String> outputNames = new ArrayList<String>();
    private List<String> outputValues = new ArrayList<String>();
    private List<Integer> outputTypes = new ArrayList<Integer>();
    
    //存储当前流程中有id的节点，下次调用时候可以快速定位
    private Map<String, Integer> flowAtoIndexMap = new HashMap<String, Integer>();
    
    /**
     * Overwritten by every execute call, so getErrorObj reports the error of the latest run on
     * this instance.
     */
    private LFlowError errorObj = null;
    
    
    public void loadConfig(Element ele) {
        LAtoFlowInfo.loadConfig(ele, this.flowAtoExecutorList, this.outputNames, this.outputValues, this.outputTypes);
        
        if(ListUtil.isNotNull(flowAtoExecutorList)){
            for (int i = 0; i < flowAtoExecutorList.size(); i++) {
                if(StringUtil.isNotNull(flowAtoExecutorList.get(i).getCompId())){
                    // If two steps share an id, the map keeps the later position.
                    flowAtoIndexMap.put(flowAtoExecutorList.get(i).getCompId(), i);
                }
            }
        }
    }
    

    public Object execute(Object input) {
        //参数构造
        LFlowParam param = new LFlowParam(Var.fromObject(input));
        errorObj = LAtoFlowExecutor.executeAtomic(param, this.flowAtoExecutorList, this.flowAtoIndexMap);
        
        //输出参数赋值
        Map<String, Object> outputMap = new HashMap<String, Object>();
        if(ListUtil.isNotNull(outputNames)){
            for (int i = 0; i < outputNames.size(); i++) {
                // outputTypes and outputValues are read at the index of outputNames, so the three
                // lists must stay the same length.
                Object value = param.getValue(outputTypes.get(i), outputValues.get(i));
                outputMap.put(outputNames.get(i), value);
                
                param.log(new StringBuilder("busi:").append(busiName).toString(), String.format("[output] %s=%s", outputNames.get(i), value));
            }
        } else {
            // With no outputs declared, the caller gets null rather than an empty map, even though
            // the steps already ran.
            return null;
        }
        return outputMap;
    }
    
    
    public LFlowError getErrorObj() {
        return errorObj;
    }
    
    
	public static LFlowResult doExecute(String appPath, String flowName) throws RequestException {
		Var tempVar = LMvcConst.getAppInfo(appPath);
		if (!tempVar.getBoolean("_isApp")) {
			throw new RequestException("EE", "资源app配置未找到");
		}
		// Once _isApp is true, the entry's _value holds an LAppDefinedInfo.
		LAppDefinedInfo appInfo = (LAppDefinedInfo) tempVar.get("_value").getObject();

		LBusiExecutor executor = LFlowConst.loadBusiInfo(appInfo.getName(), flowName);
		if (executor == null) {
			throw new RequestException("EE", "资源flow配置未找到");
		}

		Object resultObj = executor.execute(ExecuteParamLocal.getParams());

		LFlowError codeObj = executor.getErrorObj();
		if (codeObj == null) {
			// A run that recorded no error is reported with code "00".
			codeObj = new LFlowError("00", "操作成功");
		}

		return new LFlowResult(codeObj, resultObj);
	}
}
