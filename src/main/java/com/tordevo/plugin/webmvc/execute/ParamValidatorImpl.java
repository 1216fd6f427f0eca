/*
 * Throws a RequestException when the named parameter in ExecuteParamLocal is missing or blank; the
 * two-argument form uses error code EE.
 */
package com.tordevo.plugin.webmvc.execute;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.sys.util.StringUtil;

public class ParamValidatorImpl
{
    public static void isNull(String name, String errMsg) throws RequestException
    {
        isNull(name, "EE", errMsg);
    }
    
    public static void isNull(String name, String errCode, String errMsg) throws RequestException
    {
        Object value = ExecuteParamLocal.getParam(name).getObject();
        
        // The value's toString is tested, so non-string values count as present unless their text
        // is blank.
        if (value == null || StringUtil.isNull(value.toString()))
        {
            throw new RequestException(errCode, errMsg);
        }
    }
}
