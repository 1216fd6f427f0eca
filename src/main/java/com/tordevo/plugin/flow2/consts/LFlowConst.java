/*
 * Registers flow definition files and loads them lazily. Tag names map to executor classes, so
 * each child of a flow element can be turned into a fresh executor instance. Definition files are
 * registered by module and file name through addFlowResource and addBusiResource. The first
 * loadAtoFlow or loadBusiInfo call for a key parses that file with the shared SAXReader and caches
 * the result. A file must be registered before it is loaded, and all four of these methods are
 * synchronized on the class, so registration, parsing and cache updates never interleave.
 */
package com.tordevo.plugin.flow2.consts;

import com.tordevo.plugin.flow2.entity.LAtoFlowInfo;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.plugin.flow2.service.impl.LAtoDecryptExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoEncryptExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoEndExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoErrorExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoFlowExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoHttpExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoSelectExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoSqlExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoSwtichExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoSyncExecutor;
import com.tordevo.plugin.flow2.service.impl.LAtoVarExecutor;
import com.tordevo.plugin.flow2.service.impl.LBusiExecutor;
import com.tordevo.sys.util.ReflectUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class LFlowConst {
	
	/**
	 * These are the tag names of flow elements. input and output have no entry in the executor
	 * map, so getAtoServiceInstance returns null for them.
	 */
	public static final String ATOMIC_VAR = "var";
	public static final String ATOMIC_SQL = "sql";
	public static final String ATOMIC_SELECT = "select";
	public static final String ATOMIC_SWITCH = "switch";
	public static final String ATOMIC_INPUT = "input";
	public static final String ATOMIC_OUTPUT = "output";
	public static final String ATOMIC_FLOW = "flow";
	public static final String ATOMIC_END = "end";
	public static final String ATOMIC_SYNC = "sync";
	public static final String ATOMIC_ERROR = "error";
	public static final String ATOMIC_HTTP = "http";
	public static final String ATOMIC_ENCRYPT = "encrypt";
	public static final String ATOMIC_DECRYPT = "decrypt";
	
	/**
	 * Maps a tag name to its executor class. It is filled once in the static block and only read
	 * afterwards.
	 */
	private final static Map<String,Class<? extends IFlowAtoService>> flowAtoServiceClzMap = new HashMap<String,Class<? extends IFlowAtoService>>();
	static{
		flowAtoServiceClzMap.put(ATOMIC_VAR, LAtoVarExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_SQL, LAtoSqlExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_SELECT, LAtoSelectExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_SWITCH, LAtoSwtichExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_FLOW, LAtoFlowExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_END, LAtoEndExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_SYNC, LAtoSyncExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_ERROR, LAtoErrorExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_HTTP, LAtoHttpExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_ENCRYPT, LAtoEncryptExecutor.class);
		flowAtoServiceClzMap.put(ATOMIC_DECRYPT, LAtoDecryptExecutor.class);
	}
	
	/**
	 * Returns a new executor on every call, because each executor keeps the configuration of the
	 * element it loads. An unregistered tag such as input yields null.
	 */
	public static IFlowAtoService getAtoServiceInstance(String qName){
		Class<? extends IFlowAtoService> clz = flowAtoServiceClzMap.get(qName);
		if(clz == null)
			return null;
		return ReflectUtil.newInstance(clz);
	}
	
	public final static SAXReader saxReader = new SAXReader();
	static{
		// do not resolve external entities or DTDs in definition files
		try{
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(SAXException e){
			// A rejected feature is only printed, so class initialization still finishes and the
			// reader is still created.
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds registered definition files by module__name key. atoFlowExecutorMap below caches the
	 * parsed result for each key.
	 */
	private final static Map<String,File> atoFlowFileMap = new HashMap<String,File>();
	
	private final static Map<String,LAtoFlowInfo> atoFlowExecutorMap = new HashMap<String,LAtoFlowInfo>();
	public static synchronized void addFlowResource(String module,File file){
		// Strips only a trailing .flow.xml. For example, module order with file pay.flow.xml gives
		// key order__pay, while pay.xml gives order__pay.xml.
		atoFlowFileMap.put(module+"__"+file.getName().replaceAll("\\.flow\\.xml$", ""), file);
	}
	public static synchronized LAtoFlowInfo loadAtoFlow(String module,String name){
		
		String key=module+"__"+name;
		
		// A cached flow wins over the file, so registering a new file under the same key after the
		// first load does not change later loads.
		if(atoFlowExecutorMap.containsKey(key)){
			return atoFlowExecutorMap.get(key);
		}
		
		// An unregistered key returns null without touching the cache.
		if(!atoFlowFileMap.containsKey(key))
			return null;
		try{
			Document document = saxReader.read(atoFlowFileMap.get(key));
			Element ele = document.getRootElement();	
			LAtoFlowInfo atoFlow = new LAtoFlowInfo(module,ele);
	
			atoFlowExecutorMap.put(key, atoFlow);
			
			return atoFlow;
		}catch(DocumentException e){
			// A parse failure is printed and null is returned. Nothing is cached, so the next call
			// parses the file again.
			e.printStackTrace();
		}
		return null;
	}
	
	private final static Map<String,File> busiFileMap = new HashMap<String,File>();
	private final static Map<String,LBusiExecutor> busiExecutorMap = new HashMap<String,LBusiExecutor>();
	public static synchronized void addBusiResource(String module,File file){
		// Uses the same key scheme as flow files, but removes the .busi.xml suffix instead.
		busiFileMap.put(module+"__"+file.getName().replaceAll("\\.busi\\.xml$", ""), file);
	}
	public static synchronized LBusiExecutor loadBusiInfo(String module,String name){
		
		String key=module+"__"+name;
		
		if(busiExecutorMap.containsKey(key)){
			return busiExecutorMap.get(key);
		}
		
		if(!busiFileMap.containsKey(key))
			return null;
		try{
			Document document = saxReader.read(busiFileMap.get(key));
			Element ele = document.getRootElement();	
			// The executor is named with the caller's name, not the module__name key, and is then
			// configured from the root element.
			LBusiExecutor busiService = new LBusiExecutor(name);
			busiService.loadConfig(ele);
	
			busiExecutorMap.put(key, busiService);
			
			return busiService;
		}catch(DocumentException e){
			e.printStackTrace();
		}
		return null;
	}
	
}
