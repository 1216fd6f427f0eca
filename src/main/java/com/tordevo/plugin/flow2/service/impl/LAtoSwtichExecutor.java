/*
 * Picks the next step of a flow by evaluating a configured expression and mapping its printed
 * result to a target id. loadConfig reads the condition text and a table of result values to ids
 * from XML. execute rewrites the condition's #name# markers into plain variable names and fetches
 * those variables from the flow parameter. It then evaluates the expression with them and returns
 * the id whose key equals the result, or null when none matches.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.sys.util.GroovyUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;

public class LAtoSwtichExecutor implements IFlowAtoService {

    private static final long serialVersionUID = 6490229826743974105L;
    
    private String id;
    private String conditionStr;
    /**
     * Keyed by each result element's equals attribute; if a key repeats, the last element's text
     * wins.
     */
    private Map<String, String> resultTransMap = new HashMap<String, String>();
    
    
    public void loadConfig(Element ele) {
        this.id = ele.attributeValue("id");
        Element condEle = ele.element("condition");
        if(condEle != null){
            this.conditionStr = condEle.getTextTrim();
        }
        
        List<Element> resultEles = ele.elements("result");
        if(ListUtil.isNotNull(resultEles)){
            Element resultEle = null;
            for (int i = 0; i < resultEles.size(); i++) {
                resultEle = resultEles.get(i);
                resultTransMap.put(resultEle.attributeValue("equals"), resultEle.getTextTrim());
            }
        }
    }
    
    public Object execute(LFlowParam param) {
        if(StringUtil.isNull(conditionStr)){
            param.log("switch", "condition=null");
            return null;
        }
        
        Pattern pattern = Pattern.compile("#([0-9a-zA-Z_-]+)#", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(conditionStr);
        StringBuffer condBuff = new StringBuffer();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        while (matcher.find()) { 
            String paramName = matcher.group(1);    
            // Turns "#age# >= 18" into "age >= 18". Names match only letters, digits, underscore
            // and hyphen, so they never hold the $ or \ that appendReplacement treats specially.
            matcher.appendReplacement(condBuff, paramName);
            paramMap.put(paramName, param.getValue(LFlowParam.VALUESOURCE_VARIABLE, paramName));
        }    
        matcher.appendTail(condBuff);
        String condition = condBuff.toString();
        
        Object groovyValue = GroovyUtil.evaluate(condition, paramMap);
        // A null value becomes "", so it can only match a result whose equals attribute is empty.
        String condResult = (groovyValue == null ? "":groovyValue.toString());
        
        String condTransId = resultTransMap.get(condResult);
        
        param.log("switch", String.format(" result=%s;retId=%s;condition=%s;param=%s", condResult, condTransId, condition, paramMap));
        
        return (StringUtil.isNull(condTransId) ? null:condTransId);
    }

    public String getCompId() {
        return this.id;
    }


}
