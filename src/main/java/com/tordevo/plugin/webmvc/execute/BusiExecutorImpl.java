/*
 * Resolves an app, action and method by name against the configuration tree from LMvcConst. It
 * then runs interceptors and prepares and checks the method's declared parameters in the
 * per-thread store ExecuteParamLocal. Finally it invokes the named no-argument method on the
 * action's Spring bean by reflection. A non-null result is cached per thread under the
 * app/action/method key, so a repeat call with the same three names returns it without rerunning
 * interceptors or checks. Before hooks run in the order public, app, action, method; after hooks
 * run in the reverse order.
 */
package com.tordevo.plugin.webmvc.execute;

import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.plugin.webmvc.entity.LActionInfo;
import com.tordevo.plugin.webmvc.entity.LAppDefinedInfo;
import com.tordevo.plugin.webmvc.entity.LMethodInfo;
import com.tordevo.plugin.webmvc.entity.LParamInfo;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.interceptor.Interceptor;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.plugin.webmvc.validator.IValidator;
import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.PatternUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class BusiExecutorImpl
{
    private static final Logger logger = Logger.getLogger(BusiExecutorImpl.class);
    
    /**
     * The lookup walks the Var tree one level per name: the app node, then its child named
     * actionName, then that node's child named methodName. Each node carries an _isApp, _isAction
     * or _isMethod flag and holds its descriptor under _value.
     */
    public static Object doExecute(String appPath, String actionName, String methodName, HttpServletRequest request) throws RequestException
    {
        // 已执行过的方法直接返回缓存结果
        if (!ExecuteParamLocal.getResult(appPath, actionName, methodName).isNull())
        {
            return ExecuteParamLocal.getResult(appPath, actionName, methodName).getObject();
        }
        
        LAppDefinedInfo appInfo = null;
        LActionInfo actionInfo = null;
        LMethodInfo methodInfo = null;
        
        Var tempVar = LMvcConst.getAppInfo(appPath);
        
        if (!tempVar.getBoolean("_isApp"))
        {
            throw new RequestException("EE", "资源app配置未找到");
        }
        
        appInfo = (LAppDefinedInfo) tempVar.get("_value").getObject();
        
        tempVar = tempVar.get(actionName);
        
        if (!tempVar.getBoolean("_isAction"))
        {
            throw new RequestException("EE", "资源action配置未找到");
        }
        
        actionInfo = (LActionInfo) tempVar.get("_value").getObject();
        
        tempVar = tempVar.get(methodName);
        
        // Unlike the app and action levels, the method node is tested with isNull before its flag
        // is read.
        if (tempVar.isNull() || !tempVar.getBoolean("_isMethod"))
        {
            throw new RequestException("EE", "资源method配置未找到");
        }
        
        methodInfo = (LMethodInfo) tempVar.get("_value").getObject();
        
        logger.info("before deal params:"+ExecuteParamLocal.getParams());
        
        // 拦截器
        List<Interceptor> interceptorList = new ArrayList<Interceptor>();
        
        // Interceptors are created afresh by ReflectUtil.newInstance on every uncached call, so no
        // interceptor state carries over between calls.
        addInterceptorObject(interceptorList, LMvcConst.getPublicInterceptors());
        addInterceptorObject(interceptorList, appInfo.getInterceptors());
        addInterceptorObject(interceptorList, actionInfo.getInterceptors());
        addInterceptorObject(interceptorList, methodInfo.getInterceptors());
        
        // Every before hook runs before any parameter is touched. An exception from one stops the
        // request, so the action and all after hooks are skipped.
        for (int i = 0; i < interceptorList.size(); i++)
        {
            interceptorList.get(i).before(request);
        }
        
        LParamInfo[] paramInfoArr = methodInfo.getParams();
        
        if (ArrayUtil.isNotNull(paramInfoArr))
        {
            LParamInfo paramInfo = null;
            
            for (int i = 0; i < paramInfoArr.length; i++)
            {
                paramInfo = paramInfoArr[i];
                
                // A configured fixed value comes first, then a copy of the parameter named by
                // from, then the request's own value under this name. The first two cases write
                // the value back under the parameter's name so the action can read it there. For
                // example, name=userId with from=uid stores uid's value as userId too.
                String value = "";
                
                if (StringUtil.isNotNull(paramInfo.getValue()))
                {
                    value = paramInfo.getValue();
                    
                    ExecuteParamLocal.addParam(paramInfo.getName(), value);
                }
                else if (StringUtil.isNotNull(paramInfo.getFrom()))
                {
                    value = ExecuteParamLocal.getParam(paramInfo.getFrom(), String.class);
                    
                    ExecuteParamLocal.addParam(paramInfo.getName(), value);
                }
                else
                {
                    value = ExecuteParamLocal.getParam(paramInfo.getName(), String.class);
                }
                
                // The regex check is skipped for an empty value, so an absent optional parameter
                // passes it. The validator classes below still run on the empty value.
                if (StringUtil.isNotNull(value) && StringUtil.isNotNull(paramInfo.getVerifyRegexp()))
                {
                    if (PatternUtil.isNotMatch(value, paramInfo.getVerifyRegexp()))
                    {
                        throw new RequestException(paramInfo.getErrNo(), paramInfo.getErrMsg());
                    }
                }
                
                if (ArrayUtil.isNotNull(paramInfo.getVerifyClzArr()))
                {
                    IValidator validator = null;
                    
                    for (int j = 0; j < paramInfo.getVerifyClzArr().length; j++)
                    {
                        // Validators are Spring beans looked up by class. The first one that
                        // returns false throws with this parameter's own error code and message.
                        validator = SpringUtil.getBean(paramInfo.getVerifyClzArr()[j]);
                        
                        if (!validator.execute(value))
                        {
                            throw new RequestException(paramInfo.getErrNo(), paramInfo.getErrMsg());
                        }
                    }
                }
            }
        }
        
        logger.info("after deal params:"+ExecuteParamLocal.getParams());
        
        Class<?> execClz = actionInfo.getClz();
        
        Object execObj = SpringUtil.getBean(execClz);
        
        Object retObj = null;
        
        try
        {
            // getDeclaredMethod with no parameter types finds only a no-argument method declared
            // directly on the action class. Action methods therefore read their input from
            // ExecuteParamLocal.
            Method method = execClz.getDeclaredMethod(methodName);
            
            retObj = method.invoke(execObj);
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
            
            throw new RequestException("EE", "内部调用失败01");
        }
        catch (IllegalArgumentException e2)
        {
            e2.printStackTrace();
            
            throw new RequestException("EE", "内部调用失败02");
        }
        catch (NoSuchMethodException e3)
        {
            e3.printStackTrace();
            
            throw new RequestException("EE", "内部调用失败03");
        }
        catch (IllegalAccessException e4)
        {
            e4.printStackTrace();
            
            throw new RequestException("EE", "内部调用失败04");
        }
        catch (InvocationTargetException e5)
        {
            e5.printStackTrace();
            
            Throwable trb = e5.getTargetException();
            
            // A RequestException raised by the action is unwrapped and rethrown with its own code.
            // Any other failure becomes the generic EE error.
            if (trb instanceof RequestException)
            {
                throw (RequestException) trb;
            }
            
            throw new RequestException("EE", "内部调用失败05");
        }
        
        // This is reached only on success; the method-level interceptor's after hook runs first
        // and the public ones run last.
        for (int i = interceptorList.size() - 1; i >= 0; i--)
        {
            interceptorList.get(i).after(retObj);
        }
        
        // Null results are not cached, so a method returning null runs in full, with interceptors
        // and checks, on every call in the same thread.
        if (retObj != null)
        {
            ExecuteParamLocal.addResult(appPath, actionName, methodName, retObj);
        }
        
        return retObj;
    }
    
    /**
     * Appends one new instance of each class in array order. An array that ArrayUtil.isNotNull
     * rejects adds nothing.
     */
    private static void addInterceptorObject(List<Interceptor> interceptorList, Class<? extends Interceptor>[] itctClzArr)
    {
        if (ArrayUtil.isNotNull(itctClzArr))
        {
            for (int i = 0; i < itctClzArr.length; i++)
            {
                interceptorList.add(ReflectUtil.newInstance(itctClzArr[i]));
            }
        }
    }
}
