/*
 * Reads a key from a json-lib JSONObject as text, giving null when the key is absent or its value
 * is null, and hands that text to StringUtil for numeric conversion.
 */
package com.tordevo.sys.util;

import net.sf.json.JSONObject;

public class JsonUtil {
	
	public static String getString(JSONObject obj,String key){
		if(!obj.containsKey( key )){
			return null;
		}
		if(obj.get( key ) == null){
			return null;
		}
		return obj.getString( key );
	}
	
	public static Integer getInteger(JSONObject obj,String key){
		return StringUtil.getInteger(getString(obj,key));
	}
	
	public static Float getFloat(JSONObject obj,String key){
		return StringUtil.getFloat(getString(obj,key));
	}
	
	public static Double getDouble(JSONObject obj,String key){
		return StringUtil.getDouble(getString(obj,key));
	}
	
	public static Long getLong(JSONObject obj,String key){
		return StringUtil.getLong(getString(obj,key));
	}
	
}
