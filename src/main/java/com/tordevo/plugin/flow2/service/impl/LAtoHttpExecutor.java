/*
 * Calls an HTTP endpoint as one flow component. The URL, header values and request body are
 * resolved from the flow param at execution time, and the response text becomes the component's
 * result. loadConfig stores the configured expressions and their value sources. execute resolves
 * them, sends a GET through HttpsUtil when the method attribute equals "get" ignoring case,
 * otherwise sends the request through PostUtil, and logs the call.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.sys.exception.HttpConnectionException;
import com.tordevo.sys.util.HttpsUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.PostUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class LAtoHttpExecutor implements IFlowAtoService
{
    private static final long serialVersionUID = 1L;
    private String id;

    // URL
    private int urlSource;
    private String urlStr;

    // PARAM
    private String paramName;

    // METHOD
    private String methodName;

    // HEADER
    private List<String> headerParamNames = new ArrayList<String>();
    /**
     * Parallel to headerParamNames: index i holds header i's value source here and its expression
     * in headerParamStrs.
     */
    private List<Integer> headerParamSources = new ArrayList<Integer>();
    private List<String> headerParamStrs = new ArrayList<String>();

    @Override
    public void loadConfig(Element ele)
    {
        id = ele.attributeValue("id");
        methodName = ele.attributeValue("method");

        Element urlEle = ele.element("url");
        if (urlEle != null)
        {
            String urlSourceStr = urlEle.attributeValue("source");
            // Without a source attribute, urlSource keeps its default of 0, which is passed
            // unchanged to param.getValue.
            if (StringUtil.isNotNull(urlSourceStr))
            {
                urlSource = StringUtil.getInteger(urlSourceStr);
            }

            urlStr = urlEle.getTextTrim();
        }

        Element paramEle = ele.element("param");
        if (paramEle != null)
        {
            paramName = paramEle.getTextTrim();
        }

        List<Element> headerEles = ele.elements("header");
        if (ListUtil.isNotNull(headerEles))
        {
            Element headerEle = null;
            for (int i = 0; i < headerEles.size(); i++)
            {
                headerEle = headerEles.get(i);

                headerParamNames.add(headerEle.attributeValue("name"));
                headerParamSources.add(StringUtil.getInteger(headerEle.attributeValue("source")));
                headerParamStrs.add(headerEle.getTextTrim());

            }

        }

    }

    @Override
    public Object execute(LFlowParam param)
    {
        // HEADER
        Map<String, String> headerMap = new HashMap<String, String>();
        if (ListUtil.isNotNull(headerParamNames))
        {
            for (int i = 0; i < headerParamNames.size(); i++)
            {
                headerMap.put(headerParamNames.get(i), param.getValue(headerParamSources.get(i),
                        headerParamStrs.get(i), String.class));
            }
        }

        // URL
        String url = param.getValue(urlSource, urlStr, String.class);

        // PARAM
        Object reqValue = param.getValue(paramName);
        // A Map value is sent as separate parameters, with each key and value converted by
        // String.valueOf, so a null entry value becomes the text "null". Any other value is sent
        // as its toString text, and a missing value as an empty string.
        boolean isMap = reqValue instanceof Map;
        Map<String, String> reqMap = new HashMap<String, String>();
        if (isMap)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) reqValue).entrySet())
            {
                reqMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        String reqStr = (isMap || reqValue == null) ? "" : reqValue.toString();

        String respStr = null;
        try
        {
            // Any method other than get, including a missing method attribute, takes the PostUtil
            // branch.
            if ("get".equalsIgnoreCase(methodName))
            {
                respStr = isMap ? HttpsUtil.get(HttpsUtil.getClient(), url, headerMap, reqMap)
                        : HttpsUtil.get(HttpsUtil.getClient(), url, headerMap, reqStr);
            }
            else
            {
                respStr = isMap ? PostUtil.request(url, null, 0, headerMap, reqMap)
                        : PostUtil.request(url, headerMap, reqStr);
            }
        }
        catch (HttpConnectionException e)
        {
            // A connection failure is logged with its status and yields a null result, which
            // executeAtomic in the flow executor does not store in the param.
            param.log("http", String.format(" url=%s;status=%s", url, e.getStatus()));
            return null;
        }

        param.log("http", String.format(" url=%s;method=%s;resp=%s", url, methodName, respStr));

        return respStr;
    }

    @Override
    public String getCompId()
    {
        return this.id;
    }

}
