/*
 * Assigns a flow variable. execute reads a value from the configured source, using the element
 * text as the lookup key, then stores it under the name attribute and logs the assignment.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.sys.util.StringUtil;

import org.dom4j.Element;

public class LAtoVarExecutor implements IFlowAtoService {

    private static final long serialVersionUID = -5073381917729307765L;
    
    private String name;
    /**
     * Kept unless the element has a source attribute, which is parsed as an integer source code.
     */
    private int valueSource = LFlowParam.VALUESOURCE_LOCAL;
    private String valueStr;
    
    public void loadConfig(Element ele){
        this.name = ele.attributeValue("name");
        String source = ele.attributeValue("source");
        if(StringUtil.isNotNull(source)){
            this.valueSource = StringUtil.getInteger(source);
        }
        this.valueStr = ele.getTextTrim();
    }
    
    public Object execute(LFlowParam param) {
        Object value = param.getValue(valueSource, valueStr);
        param.setValue(name, value);
        
        param.log("var", String.format(" %s=%s", name, value));
        
        return null;
    }

    public String getCompId() {
        return null;
    }

}
