/*
 * Reads a WebPlugin XML file into this bean with XStream and copies its settings into the
 * framework's static state: an optional Spring plugin database setting, logging flags, container
 * type, Spring version, suffix classes, public interceptors and application definitions. It then
 * scans the Spring context for validator, suffix and action beans and registers each one. The scan
 * finds beans by annotation when the stored version equals SpringUtil.Version_40, and by marker
 * interface otherwise. loadByFile reads the context from SpringUtil, so the context has to be set
 * beforehand. toXml, toBean and listToArray are standalone helpers; main builds a sample config
 * and prints its XML.
 */
package com.tordevo.plugin.webmvc.config.xstream;

import com.tordevo.plugin.flow2.util.LoadingFile;
import com.tordevo.plugin.spring.Config;
import com.tordevo.plugin.spring.dao.SpringJdbcDao;
import com.tordevo.plugin.webmvc.annotation.LAction;
import com.tordevo.plugin.webmvc.annotation.LSubfix;
import com.tordevo.plugin.webmvc.annotation.LValidator;
import com.tordevo.plugin.webmvc.annotation.exif.ILAction;
import com.tordevo.plugin.webmvc.annotation.exif.ILSubfix;
import com.tordevo.plugin.webmvc.annotation.exif.ILValidator;
import com.tordevo.plugin.webmvc.consts.LMvcConst;
import com.tordevo.plugin.webmvc.entity.LActionInfo;
import com.tordevo.plugin.webmvc.entity.LAppDefinedInfo;
import com.tordevo.sys.util.AnnotationUtil;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.FileUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.MapUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc WebPlugin启动信息配置文件
 * 
 */

@XStreamAlias("WebPlugin")
public class LWebPluginStartConfig {

	public static void loadByFile(File file) {
		LWebPluginStartConfig config = null;
		String tempXmlStr = FileUtil.read(file);
		// toBean's cast is unchecked, so an XML root that maps to another class fails with a
		// ClassCastException here at the assignment, not inside toBean.
		config = toBean(tempXmlStr, LWebPluginStartConfig.class);

		// The database setting is applied only when present; Config receives the current
		// application context and creates from the raw string.
		if (StringUtil.isNotNull(config.getSpringPluginDb())) {
			Config springConfig = new Config(SpringUtil.getApplicationContext());
			springConfig.create(config.getSpringPluginDb());
		}

		// These assignments overwrite static fields, so everything that later reads LMvcConst or
		// SpringJdbcDao sees the values from the most recently loaded file.
		LMvcConst.LogToDb = config.isGripayLogtodb();

		SpringJdbcDao.debug = config.isDebugDbLog();

		LMvcConst.WebContainerType = config.getWebContainerType();

		// The version has to be stored before the scan below, because the branch reads it back
		// through SpringUtil.getCurrentVersion.
		SpringUtil.setCurrentVersion(StringUtil.getInteger(config.getSpringVersion()));

		if (ListUtil.isNotNull(config.getSubfixClass())) {
			InterceptorClass tempIcClz = null;
			for (int i = 0; i < config.getSubfixClass().size(); i++) {
				tempIcClz = config.getSubfixClass().get(i);
				// The flag is true only for the first entry: with entries abc/123 and def/456 the
				// calls are ("abc","123",true) then ("def","456",false).
				LMvcConst.addPubSubfixClz(tempIcClz.getName(), tempIcClz.getClassPath(), (i == 0));
			}
		}

		if (ListUtil.isNotNull(config.getPublicInterceptor())) {
			// Called only when ListUtil reports the list as non-null; otherwise
			// setPublicInterceptors is not invoked at all.
			LMvcConst.setPublicInterceptors(config.getPublicInterceptor());
		}

		if (ListUtil.isNotNull(config.getAppDesign())) {
			AppDesign design = null;
			LAppDefinedInfo appInfo = null;
			for (int i = 0; i < config.getAppDesign().size(); i++) {
				design = config.getAppDesign().get(i);
				// Each AppDesign is copied into a new LAppDefinedInfo whose interceptors are the
				// design's default interceptors; the same name and base package are also
				// registered as a LoadingFile module.
				appInfo = new LAppDefinedInfo();
				appInfo.setName(design.getName());
				appInfo.setUrlPattern(design.getUrlPattern());
				appInfo.setBasePackage(design.getBasePackage());
				appInfo.setInterceptors(design.getDefaultInterceptors());
				LMvcConst.addAppInfo(appInfo);
				LoadingFile.addModule(appInfo.getName(), appInfo.getBasePackage());
			}
		}

		// spring4 按类注解加载到 mvc 框架中，其他版本按接口类型加载
		Map<String, ?> tempBeanMap = null;
		Iterator<String> tempIt = null;

		Object obj = null;
		String beanName = null;
		LValidator lvalidator = null;
		LSubfix lsubfix = null;

		// Spring 4 finds beans by their annotation; any other stored version falls back to the
		// marker interfaces ILValidator, ILSubfix and ILAction.
		if (SpringUtil.Version_40 == SpringUtil.getCurrentVersion()) {

			tempBeanMap = SpringUtil.getApplicationContext().getBeansWithAnnotation(LValidator.class);
			if (MapUtil.isNotNull(tempBeanMap)) {
				tempIt = tempBeanMap.keySet().iterator();
				obj = null;
				lvalidator = null;
				while (tempIt.hasNext()) {
					beanName = tempIt.next();
					obj = tempBeanMap.get(beanName);
					lvalidator = AnnotationUtil.getAnnotation(obj.getClass(), LValidator.class);
					// The annotation value is the validator's key; only the bean's class name is
					// stored, not the bean instance.
					LMvcConst.addValidatorClz(lvalidator.value(), obj.getClass().getName());
				}
			}

			tempBeanMap = SpringUtil.getApplicationContext().getBeansWithAnnotation(LSubfix.class);
			if (MapUtil.isNotNull(tempBeanMap)) {
				tempIt = tempBeanMap.keySet().iterator();
				obj = null;
				lsubfix = null;
				while (tempIt.hasNext()) {
					beanName = tempIt.next();
					obj = tempBeanMap.get(beanName);
					lsubfix = AnnotationUtil.getAnnotation(obj.getClass(), LSubfix.class);
					LMvcConst.addPubSubfixClz(lsubfix.value(), obj.getClass().getName());
				}
			}

			// Actions are loaded last, after validators and suffix classes from the same context
			// have been registered.
			tempBeanMap = SpringUtil.getApplicationContext().getBeansWithAnnotation(LAction.class);
			if (MapUtil.isNotNull(tempBeanMap)) {
				tempIt = tempBeanMap.keySet().iterator();
				obj = null;
				while (tempIt.hasNext()) {
					beanName = tempIt.next();
					obj = tempBeanMap.get(beanName);
					LActionInfo.loadAction(obj);
				}
			}

		} else {

			tempBeanMap = SpringUtil.getApplicationContext().getBeansOfType(ILValidator.class);
			if (MapUtil.isNotNull(tempBeanMap)) {
				tempIt = tempBeanMap.keySet().iterator();
				obj = null;
				lvalidator = null;
				while (tempIt.hasNext()) {
					beanName = tempIt.next();
					obj = tempBeanMap.get(beanName);
					// Beans found through a marker interface still need the matching annotation on
					// their class, because its value supplies the registration name.
					lvalidator = AnnotationUtil.getAnnotation(obj.getClass(), LValidator.class);
					LMvcConst.addValidatorClz(lvalidator.value(), obj.getClass().getName());
				}
			}

			tempBeanMap = SpringUtil.getApplicationContext().getBeansOfType(ILSubfix.class);
			if (MapUtil.isNotNull(tempBeanMap)) {
				tempIt = tempBeanMap.keySet().iterator();
				obj = null;
				lsubfix = null;
				while (tempIt.hasNext()) {
					beanName = tempIt.next();
					obj = tempBeanMap.get(beanName);
					lsubfix = AnnotationUtil.getAnnotation(obj.getClass(), LSubfix.class);
					LMvcConst.addPubSubfixClz(lsubfix.value(), obj.getClass().getName());
				}
			}

			tempBeanMap = SpringUtil.getApplicationContext().getBeansOfType(ILAction.class);
			if (MapUtil.isNotNull(tempBeanMap)) {
				tempIt = tempBeanMap.keySet().iterator();
				obj = null;
				while (tempIt.hasNext()) {
					beanName = tempIt.next();
					obj = tempBeanMap.get(beanName);
					LActionInfo.loadAction(obj);
				}
			}

		}

	}

	@XStreamAlias("SpringPluginDb")
	private String springPluginDb;

	@XStreamAlias("SpringVersion")
	private String springVersion;

	@XStreamAlias("GripayLogtodb")
	private boolean gripayLogtodb = false;

	@XStreamAlias("DebugDbLog")
	private boolean debugDbLog = false;

	@XStreamAlias("WebContainerType")
	private String webContainerType = "tomcat";

	@XStreamAlias("AppDesigns")
	private List<AppDesign> appDesign;

	@XStreamAlias("PublicInterceptor")
	private List<String> publicInterceptor;

	@XStreamAlias("SubfixClasses")
	private List<InterceptorClass> subfixClass;

	@XStreamAlias("PublicScriptPath")
	private List<String> publicScriptPath;

	public String getSpringPluginDb() {
		return springPluginDb;
	}

	public void setSpringPluginDb(String springPluginDb) {
		this.springPluginDb = springPluginDb;
	}

	public String getSpringVersion() {
		return springVersion;
	}

	public void setSpringVersion(String springVersion) {
		this.springVersion = springVersion;
	}

	public boolean isGripayLogtodb() {
		return gripayLogtodb;
	}

	public void setGripayLogtodb(boolean gripayLogtodb) {
		this.gripayLogtodb = gripayLogtodb;
	}

	public boolean isDebugDbLog() {
		return debugDbLog;
	}

	public void setDebugDbLog(boolean debugDbLog) {
		this.debugDbLog = debugDbLog;
	}

	public String getWebContainerType() {
		return webContainerType;
	}

	public void setWebContainerType(String webContainerType) {
		this.webContainerType = webContainerType;
	}

	public List<AppDesign> getAppDesign() {
		return appDesign;
	}

	public void setAppDesign(List<AppDesign> appDesign) {
		this.appDesign = appDesign;
	}

	public List<String> getPublicInterceptor() {
		return publicInterceptor;
	}

	public void setPublicInterceptor(List<String> publicInterceptor) {
		this.publicInterceptor = publicInterceptor;
	}

	public List<InterceptorClass> getSubfixClass() {
		return subfixClass;
	}

	public void setSubfixClass(List<InterceptorClass> subfixClass) {
		this.subfixClass = subfixClass;
	}

	public List<String> getPublicScriptPath() {
		return publicScriptPath;
	}

	public void setPublicScriptPath(List<String> publicScriptPath) {
		this.publicScriptPath = publicScriptPath;
	}

	public static String toXml(Object obj) {
		// Serialises with a DomDriver set to the "utf8" encoding; processing the runtime class's
		// annotations makes the output use the alias names.
		XStream xstream = new XStream(new DomDriver("utf8"));
		xstream.processAnnotations(obj.getClass());
		return xstream.toXML(obj);
	}

	@SuppressWarnings("unchecked")
	public static <T> T toBean(String xmlStr, Class<T> cls) {
		XStream xstream = new XStream(new DomDriver());
		// Permits only types in cls's package. AppDesign and InterceptorClass are used here
		// without imports, so they live in that package and are covered too.
		xstream.allowTypesByWildcard(new String[] { cls.getPackage().getName() + ".*" });
		// Registers the aliases such as WebPlugin so that the root and field element names in the
		// XML resolve to this class and its fields.
		xstream.processAnnotations(cls);
		return (T) xstream.fromXML(xmlStr);
	}

	public static String[] listToArray(List<String> list) {
		// A list that ListUtil.isNull rejects produces a new zero-length array, so callers never
		// receive null.
		if (ListUtil.isNull(list)) {
			return new String[0];
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Builds a config with two SubfixClasses entries and one AppDesign named test, then prints it
	 * to show the XML layout that loadByFile expects.
	 */
	public static void main(String[] args) {
		LWebPluginStartConfig config = new LWebPluginStartConfig();

		List<InterceptorClass> interceptorClass = new ArrayList<InterceptorClass>();

		InterceptorClass i1 = new InterceptorClass();
		i1.setName("abc");
		i1.setClassPath("123");

		InterceptorClass i2 = new InterceptorClass();
		i2.setName("def");
		i2.setClassPath("456");

		interceptorClass.add(i1);
		interceptorClass.add(i2);

		config.setSubfixClass(interceptorClass);

		List<AppDesign> appDesigns = new ArrayList<AppDesign>();

		AppDesign design = new AppDesign();

		ArrayUtil.add(new String[][] { { "/com/tordevo/test/gripay/script/head.js" } });

		design.setName("test");
		design.setUrlPattern("/test/");
		appDesigns.add(design);

		config.setAppDesign(appDesigns);

		System.out.println(toXml(config));
	}
}
