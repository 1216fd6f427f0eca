/*
 * Exposes constants supplied by a native library as typed lookups. The static block loads the
 * library from the classes path. The first getString call fetches the native string once and
 * parses it into a map, and the typed getters convert that string through StringUtil.
 */
package com.tordevo.sys.jni;

import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.StringUtil;
import com.tordevo.sys.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统对应的常量类
 * 
 *
 */
public class AppConstJni {
	
	private static volatile Map<String,String> constsMap;
	/**
	 * Serves only as the monitor for the one-time map load.
	 */
	private static byte[] lock;
	
	static{
		System.load(SystemUtil.getClassesPath()+"javaappconst"+SystemUtil.getCDllSuffix());	
		constsMap=null;
		lock=new byte[1024];
	}
	
	/**
	 * 获取常量字符串，格式 key1__value1||key2__value2||key3__value3
	 * @return
	 */
	public native String getConsts();
	
	/**
	 * 加载constMap
	 */
	private static void loadConstsMap() {
		Map<String,String> map=new HashMap<String,String>();
		String consts=new AppConstJni().getConsts();
		// Entries are split on "||" and each key from its value on "__", so "a__1||b__2" gives a→1
		// and b→2. An entry with no "__" or more than one is dropped.
		String[] contentArr=consts.split("\\|\\|");
		if(ArrayUtil.isNotNull(contentArr)){
			for(int i=0;i<contentArr.length;i++){
				String[] mapArr=contentArr[i].split("__");
				if(mapArr.length==2){
					map.put(mapArr[0], mapArr[1]);
				}
			}
		}
		// The map is filled completely before it is assigned to the volatile field, so readers
		// never see a partial map.
		constsMap=map;
	}
	
	/**
	 * 获取
	 * @param key
	 * @return
	 */
	public static String getString(String key){
		// Double-checked locking: the volatile read skips the lock once the map is loaded, and the
		// second check stops two waiting threads from loading it twice.
		if(constsMap==null){
			synchronized (lock) {
				if(constsMap==null){
					loadConstsMap();
				}
			}
		}
		return constsMap.get(key);
	}
	public static int getInteger(String key){
		return StringUtil.getInteger(getString(key));
	}
	public static long getLong(String key){
		return StringUtil.getLong(getString(key));
	}
	public static float getFloat(String key){
		return StringUtil.getFloat(getString(key));
	}
	public static double getDouble(String key){
		return StringUtil.getDouble(getString(key));
	}
		
	public static boolean getBoolean(String key){
		return StringUtil.getBoolean(getString(key));
	}
}
