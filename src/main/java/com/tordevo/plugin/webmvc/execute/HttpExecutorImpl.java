/*
 * Posts headers and form parameters to a URL through PostUtil and returns the response body.
 * Connection failures and replies that do not start with an opening brace are turned into
 * RequestExceptions.
 */
package com.tordevo.plugin.webmvc.execute;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.sys.exception.HttpConnectionException;
import com.tordevo.sys.util.PostUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.Map;

public class HttpExecutorImpl
{
    public static String post(String reqUrl, String reqEncoding, int reqTimeout, Map<String, String> requestHeaderMap, Map<String, String> requestParamMap) throws RequestException
    {
        String respStr = null;
        
        try
        {
            respStr = PostUtil.request(reqUrl, reqEncoding, reqTimeout, requestHeaderMap, requestParamMap);
        }
        catch (HttpConnectionException e)
        {
            // Status 98 from the connection layer keeps its own message under code 98. Any other
            // status is reported as code 51.
            if (98 == e.getStatus())
            {
                throw new RequestException("98", e.getMessage());
            }
            else
            {
                throw new RequestException("51", "接口调用异常");
            }
        }
        
        // Only the first character is checked, so a null, empty or non-brace reply gets code UN.
        if (StringUtil.isNull(respStr) || !respStr.startsWith("{"))
        {
            throw new RequestException("UN", "http响应信息格式不符");
        }

        return respStr;
    }
}
