/*
 * Collects per-thread results in a Var, keyed under the method name given to setDefaultCode, and
 * later merges them into a content map with flush. init must run before addResult or flush because
 * the tree starts as null, and setDefaultCode should run before addResult, or keys begin with the
 * text "null".
 */
package com.tordevo.plugin.webmvc.threadlocal;

import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * 返回结果归集到一个结果集中，方便各个接口进行数据传递
 *
 */

public class Response {
	private static final ThreadLocal<Var> local=new ThreadLocal<Var>(){
        @Override
        protected Var initialValue() {
            return null;
        }
    };
	private static final ThreadLocal<String> defaultCode=new ThreadLocal<String>();
	
    /**
     * 请求开始前先重置
     */
    public static void init(){
    	local.set(Var.newObject());
    }
    
    public static void setDefaultCode(String methodName){
    	defaultCode.set(methodName);
    }
    
    /**
     * 返回结果，指定key进行归集，最终收集到一个参数为key的map中
     * @param key
     * @param value
     */
    public static void addResult(String key,Object value){
    	// With defaultCode "list" and key "rows", the value lands at list.rows.
    	local.get().set(defaultCode.get()+"."+key,value);
    }
    
    /**
     * 返回结果，key将采用defaultCode的值，相当于map中下级没有key
     * @param value
     */
    public static void addResult(Object value){
    	local.get().set(defaultCode.get(),value);
    }
    
    /**
     * 把ThreadLocal中的所有结果合并到content中
     * @param content
     */
    public static void flush(Map<String,Object> content){
    	Map<String,Object> respMap=local.get().getObjectMap();
    	Iterator<String> keyIt=respMap.keySet().iterator();
    	String key=null;
    	Object respValue=null;
    	// Keys absent from content are copied in; for keys already there, null or blank values are
    	// skipped, two maps are merged with the result's entries winning, and anything else
    	// replaces the old value. Example: content a={x:1} and result a={y:2} give a={x:1,y:2}.
    	while(keyIt.hasNext()){
    		key=keyIt.next();
    		if(content.containsKey(key)){
    			respValue=respMap.get(key);
    			if(respValue==null||StringUtil.isNull(respValue.toString())){
    				continue;
    			}else{//已经存了
    				if(content.get(key) instanceof Map && respValue instanceof Map){//合并map
    					((Map)content.get(key)).putAll((Map)respMap.get(key));
    				}else{//直接覆盖
    					content.put(key, respMap.get(key));
    				}
    			}
    		}else{
    			content.put(key, respMap.get(key));
    		}
    	}
    }
}
