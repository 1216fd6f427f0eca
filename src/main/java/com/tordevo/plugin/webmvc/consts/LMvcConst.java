/*
 * Static registry for the MVC layer's routing and component lookups. A Var tree keyed by dotted
 * paths holds app, action and method entries; each entry is a map with a type flag ("_isApp",
 * "_isAction" or "_isMethod") and the info object under "_value". Registering an app also records
 * its base package, so getAppPathByPackage can resolve any package to the closest registered app.
 * Separate maps resolve business codes to route triples, and names to interceptor, suffix-handler
 * and validator classes, either globally or per app name. Registration has to run before the
 * matching lookups; until then those lookups return null.
 */
package com.tordevo.plugin.webmvc.consts;

import com.tordevo.plugin.webmvc.entity.LActionInfo;
import com.tordevo.plugin.webmvc.entity.LAppDefinedInfo;
import com.tordevo.plugin.webmvc.entity.LMethodInfo;
import com.tordevo.plugin.webmvc.interceptor.Interceptor;
import com.tordevo.plugin.webmvc.subfix.ISubfixDeal;
import com.tordevo.plugin.webmvc.validator.IValidator;
import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMvcConst
{
	/*
	 * 框架配置项设置
	 */
	public static boolean LogToDb = false;
	public static String WebContainerType = "tomcat";
	
	
	/*
	 * 路由信息主要分三类：
	 * 		1、app ：    url_pattern --> app信息
	 * 		2、action :  url_pattern.action名称 --> action信息
	 * 		3、method：  url_pattern.action名称.method名称 --> method信息
	 * 采取Var结构存储，方便获取某一分组下的全部信息
	 */
	
	private static Var UriInfoVar = Var.newObject();
	
	/**
	 * Registers an app under its url pattern only when StringUtil.isNotNull accepts the pattern.
	 * That same pattern is the first segment of every action and method path beneath it.
	 */
	public static void addAppInfo(LAppDefinedInfo appInfo)
	{
		if(StringUtil.isNotNull(appInfo.getUrlPattern()))
		{
			Map<String,Object> tempMap = new HashMap<String, Object>();
			tempMap.put("_isApp", true);
			tempMap.put("_value", appInfo);
			
			UriInfoVar.set(appInfo.getUrlPattern(), tempMap);
			
			// Links the app's base package to its url pattern so that getAppPathByPackage can find
			// the app for classes in that package or any of its subpackages.
			addBasePackageToUrlPattern(appInfo.getBasePackage(),appInfo.getUrlPattern());
		}
	}
	
	/**
	 * Requires addAppInfo to have run for appPath first. If it has not, a stack trace is printed
	 * and the action is not stored.
	 */
	public static void addActionInfo(String appPath,LActionInfo actionInfo)
	{
		Var appInfo = UriInfoVar.get(appPath);
		if(appInfo.isNull())
		{
			try 
			{
				throw new Exception("action："+actionInfo.getClz()+" 未找到相应的app配置");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return;
			}
		}
		Map<String,Object> tempMap = new HashMap<String, Object>();
		tempMap.put("_isAction", true);
		tempMap.put("_value", actionInfo);
		
		// Stores the action under its name inside the app's node, which is the same spot that the
		// dotted path appPath.actionName points to.
		appInfo.set(actionInfo.getName(),tempMap);
	}
	
	/**
	 * Writes directly from the root at appPath.actionName.methodName. It does not check that the
	 * app or the action was registered.
	 */
	public static void addMethodInfo(String appPath,String actionName,LMethodInfo methodInfo)
	{
		Map<String,Object> tempMap = new HashMap<String, Object>();
		tempMap.put("_isMethod", true);
		tempMap.put("_value", methodInfo);
		
		UriInfoVar.set(appPath+"."+actionName+"."+methodInfo.getName(),tempMap);
	}
	
	/**
	 * Returns null unless the _isMethod flag at that path is true, for example for an unknown
	 * method, or a path that ends at an app or action entry.
	 */
	public static LMethodInfo getMethodInfo(String appPath,String actionName,String methodName)
	{
		if(UriInfoVar.getBoolean(appPath+"."+actionName+"."+methodName+"._isMethod"))
			return (LMethodInfo) UriInfoVar.get(appPath+"."+actionName+"."+methodName+"._value").getObject();
		else
			return null;
	}
	
	public static Var getAppInfo(String appPath)
	{
		return UriInfoVar.get(appPath);
	}
	
	/**
	 * True only for entries created by addAppInfo, because only those carry the "_isApp" flag.
	 */
	public static boolean isAppPath(String appPath)
	{
		return UriInfoVar.get(appPath).getBoolean("_isApp");
	}
	
	/*
	 * 包路径到urlPattern映射
	 * 		优先判断最完整匹配，其次逐级匹配上层package名
	 */
	public static Map<String,String> BasePackageToUrlPatternMap = new HashMap<String, String>();
	
	private static void addBasePackageToUrlPattern(String basePackage,String urlPattern)
	{
		BasePackageToUrlPatternMap.put(basePackage,urlPattern);
	}
	
	/**
	 * Tries the full package first, then drops the last segment on each pass. Example: if only
	 * "com.x.web" maps to "/admin", then "com.x.web.user" misses, "com.x.web" hits, and "/admin"
	 * is returned. Returns null when no prefix matches or when the input is null or empty.
	 */
	public static String getAppPathByPackage(String basePackage)
	{
		String tempBasePackage = basePackage;
		while(StringUtil.isNotNull(tempBasePackage))
		{
			if(BasePackageToUrlPatternMap.get(tempBasePackage)!=null)
				return BasePackageToUrlPatternMap.get(tempBasePackage);
			// A package with no dot is the last candidate, so the loop stops after checking it.
			if(tempBasePackage.indexOf(".")==-1)
				break;
			tempBasePackage = tempBasePackage.substring(0, tempBasePackage.lastIndexOf("."));
		}
		return null;
	}
	
	private static Map<String, String[]>BusicodeToUriInfoMap = new HashMap<String, String[]>();
	
	/**
	 * Key is majorType and minorType joined by an underscore, e.g. "01" and "02" give "01_02".
	 * Registering the same pair again overwrites the earlier route.
	 */
	public static void addBusicode(String majorType,String minorType,String appPath,String actionName,String methodName)
	{
		BusicodeToUriInfoMap.put(majorType+"_"+minorType,new String[]{appPath,actionName,methodName});
	}
	
	public static String[] getBusiInfoByCode(String busicode)
	{
		return BusicodeToUriInfoMap.get(busicode);
	}
	
	
	/*
	 * 保存系统中所有的、直接定义的通用拦截器类集合
	 */
	private static Class<Interceptor> [] PUBLIC_INTERCEPTORS = null;
	public static Class<Interceptor>[] getPublicInterceptors()
	{
		return PUBLIC_INTERCEPTORS;
	}
	/**
	 * Replaces the whole interceptor array on each call. Names are trimmed, and classes that are
	 * not Interceptors are logged and skipped. A null or empty list gives an empty array. Before
	 * the first call, getPublicInterceptors returns null.
	 */
	@SuppressWarnings("unchecked")
	public static void setPublicInterceptors(List<String> clzNameList)
	{
		List<Class<Interceptor>> tempList = new ArrayList<Class<Interceptor>>();
		if(ListUtil.isNotNull(clzNameList))
		{
			Class<?> tempClz = null;
			for(int i =0 ;i<clzNameList.size();i++)
			{
				tempClz = ReflectUtil.getClass(clzNameList.get(i).trim());
				if(Interceptor.class.isAssignableFrom(tempClz))
					tempList.add((Class<Interceptor>) tempClz);
				else
				{
					try 
					{
						throw new Exception("类："+clzNameList.get(i)+"不是一个Interceptor实例");
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		// The array keeps the order of the input list, minus any skipped names.
		PUBLIC_INTERCEPTORS = tempList.toArray(new Class[tempList.size()]); 
	}
	
	
	private static Map<String, Class<ISubfixDeal>> PUBLIC_SUBFIX_CLASSPATH_MAP = new HashMap<>();

	@SuppressWarnings("unchecked")
	public static Class<ISubfixDeal> getPubSubfixClzByName(String subfix)
	{
		// Returns null when nothing is registered or when the suffix is unknown.
		if(PUBLIC_SUBFIX_CLASSPATH_MAP==null || PUBLIC_SUBFIX_CLASSPATH_MAP.isEmpty())
			return null;
		else
		{
			return PUBLIC_SUBFIX_CLASSPATH_MAP.get(subfix);
		}
	}

	public static void  addPubSubfixClz(String subfix, String classpath)
	{
		addPubSubfixClz(subfix,classpath, false);
	}
	
	/**
	 * With init set, the global map is replaced first, which drops all earlier entries. A call
	 * with init and a blank suffix or classpath therefore only clears the map.
	 */
	public static void  addPubSubfixClz(String subfix, String classpath, boolean init)
	{
		if(init)
			PUBLIC_SUBFIX_CLASSPATH_MAP = new HashMap<String, Class<ISubfixDeal>>();
		
		if(StringUtil.isNotNull(subfix) && StringUtil.isNotNull(classpath))
		{
			Class<?> tempClz = ReflectUtil.getClass(classpath);
			if(ISubfixDeal.class.isAssignableFrom(tempClz))
			{
				PUBLIC_SUBFIX_CLASSPATH_MAP.put(subfix,(Class<ISubfixDeal>) tempClz);
			}
			else
			{
				try 
				{
					throw new Exception("类："+classpath+"不是一个ISubfixDeal实例");
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Keyed by app name, not url pattern, then by suffix.
	 */
	private static Map<String,Map<String, Class<ISubfixDeal>>> APP_SUBFIX_CLASSPATH_MAP = new HashMap<String, Map<String, Class<ISubfixDeal>>>();
	
	@SuppressWarnings("unchecked")
	public static Class<ISubfixDeal> getAppSubfixClzByName(String appName,String subfix)
	{
		if(APP_SUBFIX_CLASSPATH_MAP==null || APP_SUBFIX_CLASSPATH_MAP.isEmpty())
			return null;
		else if(APP_SUBFIX_CLASSPATH_MAP.get(appName)==null || APP_SUBFIX_CLASSPATH_MAP.get(appName).isEmpty())
			return null;
		else
		{
			return APP_SUBFIX_CLASSPATH_MAP.get(appName).get(subfix);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static Class<ISubfixDeal> getAppSubfixClzByPath(String appPath, String subfix)
	{
		// Converts the url pattern to the app's name through the stored LAppDefinedInfo, because
		// suffix handlers are registered per app name.
		Var appInfoVar = LMvcConst.getAppInfo(appPath);
		if(appInfoVar.getBoolean("_isApp"))
		{
			LAppDefinedInfo appInfo = (LAppDefinedInfo) appInfoVar.get("_value").getObject(); 
			String appName = appInfo.getName();
			return getAppSubfixClzByName(appName,subfix);
		}
		else
			return null;
	}
	
	public static void  addAppSubfixClz(String appName, String subfix, String classpath)
	{
		addAppSubfixClz(appName, subfix, classpath, false);
	}
	
	/**
	 * With init set, the app gets a fresh, empty inner map. Without init, an earlier init call for
	 * the same appName must have created that map before a handler can be added.
	 */
	public static void  addAppSubfixClz(String appName, String subfix, String classpath, boolean init)
	{
		if(StringUtil.isNull(appName))
			return;
		if(init)
			APP_SUBFIX_CLASSPATH_MAP.put(appName, new HashMap<String, Class<ISubfixDeal>>());
		
		if(StringUtil.isNotNull(subfix) && StringUtil.isNotNull(classpath))
		{
			Class<?> tempClz = ReflectUtil.getClass(classpath);
			if(ISubfixDeal.class.isAssignableFrom(tempClz))
			{
				APP_SUBFIX_CLASSPATH_MAP.get(appName).put(subfix,(Class<ISubfixDeal>) tempClz);
			}
			else
			{
				try 
				{
					throw new Exception("类："+classpath+"不是一个ISubfixDeal实例");
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private static Map<String,Map<String, Class<Interceptor>>> APP_INTERCEPTOR_CLASSPATH_MAP = new HashMap<String, Map<String, Class<Interceptor>>>();
	
	@SuppressWarnings("unchecked")
	public static Class<Interceptor> getAppInterceptorClzByName(String appName, String interceptorName)
	{
		if(APP_INTERCEPTOR_CLASSPATH_MAP==null || APP_INTERCEPTOR_CLASSPATH_MAP.isEmpty())
			return null;
		else if(APP_INTERCEPTOR_CLASSPATH_MAP.get(appName)==null || APP_INTERCEPTOR_CLASSPATH_MAP.get(appName).isEmpty())
			return null;
		else
		{
			return APP_INTERCEPTOR_CLASSPATH_MAP.get(appName).get(interceptorName);
		}
	}
	
	public static void  addAppInterceptorClz(String appName, String interceptorName, String classpath)
	{
		addAppInterceptorClz(appName, interceptorName, classpath, false);
	}
	
	/**
	 * Same scheme as addAppSubfixClz: init creates the app's inner map, and later calls without
	 * init add to it. Classes that are not Interceptors are logged and not stored.
	 */
	public static void  addAppInterceptorClz(String appName, String interceptorName, String classpath, boolean init)
	{
		if(StringUtil.isNull(appName))
			return;
		if(init)
			APP_INTERCEPTOR_CLASSPATH_MAP.put(appName, new HashMap<String, Class<Interceptor>>());
		
		if(StringUtil.isNotNull(interceptorName) && StringUtil.isNotNull(classpath))
		{
			Class<?> tempClz = ReflectUtil.getClass(classpath);
			if(Interceptor.class.isAssignableFrom(tempClz))
			{
				APP_INTERCEPTOR_CLASSPATH_MAP.get(appName).put(interceptorName,(Class<Interceptor>) tempClz);
			}
			else
			{
				try 
				{
					throw new Exception("类："+classpath+"不是一个Interceptor实例");
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private static Map<String, Class<IValidator>> VALIDATOR_CLASSPATH_MAP = new HashMap<>();

	@SuppressWarnings("unchecked")
	public static Class<IValidator> getValidatorClzByName(String name)
	{
		// Lowercases the name, the same way addValidatorClz does, so lookups ignore case. The name
		// must be non-null.
		name = name.toLowerCase();
		if(VALIDATOR_CLASSPATH_MAP==null || VALIDATOR_CLASSPATH_MAP.isEmpty())
			return null;
		else
		{
			return VALIDATOR_CLASSPATH_MAP.get(name);
		}
	}

	public static void  addValidatorClz(String name, String classpath)
	{
		addValidatorClz(name,classpath, false);
	}
	
	/**
	 * With init set, the whole validator map is replaced before the new entry goes in, so earlier
	 * validators are dropped.
	 */
	public static void  addValidatorClz(String name, String classpath, boolean init)
	{
		name = name.toLowerCase();
		if(init)
			VALIDATOR_CLASSPATH_MAP = new HashMap<String, Class<IValidator>>();
		
		if(StringUtil.isNotNull(name) && StringUtil.isNotNull(classpath))
		{
			Class<?> tempClz = ReflectUtil.getClass(classpath);
			if(IValidator.class.isAssignableFrom(tempClz))
			{
				VALIDATOR_CLASSPATH_MAP.put(name,(Class<IValidator>) tempClz);
			}
			else
			{
				try 
				{
					throw new Exception("类："+classpath+"不是一个IValidator实例");
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
}
