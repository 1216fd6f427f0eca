/*
 * Wraps a single nested flow step. loadConfig builds that step from the first child element,
 * choosing its type by element name through LFlowConst. execute runs it against a sub-parameter
 * labelled "sync:" plus this id.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.consts.LFlowConst;
import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.sys.util.ListUtil;

import java.util.List;

import org.dom4j.Element;

public class LAtoSyncExecutor implements IFlowAtoService {

    private static final long serialVersionUID = 1L;
    
    private String id;
    private IFlowAtoService atoService;

    public void loadConfig(Element ele) {
        this.id = ele.attributeValue("id");
        List<Element> eleList = ele.elements();
        if(ListUtil.isNotNull(eleList)){
            Element subEle = eleList.get(0);
            atoService = LFlowConst.getAtoServiceInstance(subEle.getName());
            // An element name that yields no service leaves atoService null, and execute then does
            // nothing.
            if(atoService != null){
                atoService.loadConfig(subEle);
            }
        }
    }

    public Object execute(LFlowParam param) {
        if(atoService != null){
            atoService.execute(param.createSubParam(new StringBuilder("sync:").append(id).toString()));
        }
        // The nested step's return value is discarded, so this step always returns null.
        return null;
    }

    public String getCompId() {
        return this.id;
    }

}
