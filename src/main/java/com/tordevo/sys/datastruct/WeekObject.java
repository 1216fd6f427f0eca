/*
 * Holds a string-keyed map of Var values as the object node of a Var tree. It turns raw maps into
 * nested entries through Var.fromObject and renders them back as JSON, XML or plain Java maps.
 * toJson and toXml check each child's isNull, isBasicType, isObject and isArray flags in that
 * order, recurse into WeekObject and WeekArray children and read leaf values from WeekSimple.
 * Every toJson call shares one static JsonConfig, which writes Date values as "yyyy-MM-dd
 * HH:mm:ss" and uses lenient cycle detection. An instance whose map is empty reports itself as
 * null.
 */
package com.tordevo.sys.datastruct;

import com.tordevo.sys.exception.WeektypeCastException;
import com.tordevo.sys.util.DateUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.log4j.Logger;

public class WeekObject extends Var implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(WeekObject.class);
	
	/**
	 * Child entries keyed by name, each wrapped by Var.fromObject; clear() swaps in a new map
	 * instead of emptying this one.
	 */
	private Map<String,Var> _map = new HashMap<String, Var>();
	
	/**
	 * 构造方法1 
	 */
	public WeekObject(){
		this._map = new HashMap<String, Var>();
	}
	
	/**
	 * 构造方法2
	 * @param obj
	 */
	public WeekObject(Object obj) {
		setValue(obj);
	}
	
	
	
	/**
	 * A null argument resets the map to empty. A non-Map argument only logs a
	 * WeektypeCastException with code "C0" and leaves the entries unchanged. A Map argument is
	 * merged in: its keys overwrite matching entries and other existing entries stay.
	 */
	void setValue(Object obj) {
		if(obj==null){
			_map = new HashMap<String, Var>();
			return;
		}
		if(!(obj instanceof Map)){
			try {
				throw new WeektypeCastException("C0");
			} catch (WeektypeCastException e) {
				WeekObject.logger.error(e);
				e.printStackTrace();
			}
			return;
		}
		Map<String,Object> tempMap = (Map)obj;
		Iterator<String> tempMapKeyIt = tempMap.keySet().iterator();
		while(tempMapKeyIt.hasNext()){
			String key = tempMapKeyIt.next();
			_map.put(key, Var.fromObject(tempMap.get(key)));
		}
	}
	
	
	/**
	 * Wraps the value through Var.fromObject before storing it, replacing any entry under the same
	 * key.
	 */
	public void setValue(String key,Object value) {
		_map.put(key, Var.fromObject(value));
	}

	
	/**
	 * An absent key yields null rather than an undefined Var, so callers must check for null.
	 */
	Var getValue(String key) {
		if(_map.containsKey(key)){
			return _map.get(key);
		}else{
			return null;
		}
	}
	
	
	/**
	 * Returns the removed entry, or null when nothing was stored under the key.
	 */
	Var removeValue(String key) {
		Var removed = _map.get(key);
		if(removed!=null){
			_map.remove(key);
		}
		return removed;
	}
	
	
	@Override
	public boolean isObject() {
		return true;
	}

	
	@Override
	public boolean isArray() {
		return false;
	}

	
	@Override
	public boolean isBasicType() {
		return false;
	}
	
	
	/**
	 * An empty map counts as null, so a parent's toJson writes an empty child object through its
	 * toString() text.
	 */
	@Override
	public boolean isNull() {
		if(_map==null || _map.isEmpty()){
			return true;
		}else{
			return false;
		}
	}

	
	@Override
	public void foreach(IVarForeachHandler handler) {
		if(isNull()){
			return ;
		}
		if(handler==null){
			return ;
		}
		Iterator<String> keyIt = _map.keySet().iterator();
		while(keyIt.hasNext()){
			String key = keyIt.next();
			handler.execute(key, _map.get(key));
		}
	}
	
	
	

	@Override
	public void addAll(Var var) {
		if(var.isObject()){
			WeekObject obj = (WeekObject)var;
			this._map.putAll(obj._map);
		}
	}

	
	/**
	 * A child matching none of the four flags is left out. A null child is written as its
	 * toString() text, for example "null" for an undefined value.
	 */
	JSONObject toJson(){
		JSONObject jobj = new JSONObject();
		Iterator<String> tempMapKeyIt = _map.keySet().iterator();
		while(tempMapKeyIt.hasNext()){
			String key = tempMapKeyIt.next();
			Var value = _map.get(key);
			if(value.isNull()){
				jobj.element(key, value.toString(), jsonConfig);
			}else if(value.isBasicType()){
				jobj.element(key, ((WeekSimple)value).getValue(), jsonConfig);
			}else if(value.isObject()){
				jobj.element(key, ((WeekObject)value).toJson(), jsonConfig);
			}else if(value.isArray()){
				jobj.element(key, ((WeekArray)value).toJson(), jsonConfig);
			}
			
		}
		return jobj;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}
	
	/**
	 * Emits one element per entry, named by its key, with no enclosing root at this level;
	 * contains_root is only passed down to the children.
	 */
	@Override
	public String toXml(boolean contains_root) {
		StringBuffer sb = new StringBuffer();
		Iterator<String> tempMapKeyIt = _map.keySet().iterator();
		while(tempMapKeyIt.hasNext()){
			String key = tempMapKeyIt.next();
			Var value = _map.get(key);
			if(value.isNull()){
				StringUtil.appendXmlElement(sb, key, "");
			}else if(value.isBasicType()){
				StringUtil.appendXmlElement(sb, key,  ((WeekSimple)value).toXml(contains_root));
			}else if(value.isObject()){
				StringUtil.appendXmlElement(sb, key, ((WeekObject)value).toXml(contains_root));
			}else if(value.isArray()){
				StringUtil.appendXmlElement(sb, key, ((WeekArray)value).toXml(contains_root));
			}
		}
		
		return sb.toString();
	}

	@Override
	public void clear() {
		_map = new HashMap<String, Var>();
	}

	
	/**
	 * Rebuilds a plain HashMap recursively, taking each child's own getObject() result.
	 */
	@Override
	public Object getObject() {
		Map<String,Object> retMap = new HashMap<String, Object>();
		Iterator<String> it = this._map.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			retMap.put(key, this._map.get(key).getObject());
		}
		return retMap;
	}
	
	/**
	 * Shared by every toJson call in this class; it is configured once in the static block below.
	 */
	private static final JsonConfig jsonConfig = new JsonConfig();
	static{
		jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		jsonConfig.setIgnoreDefaultExcludes(true);
		jsonConfig.setAllowNonStringKeys(true);
		jsonConfig.registerJsonValueProcessor(java.util.Date.class, new JsonValueProcessor() {

			@Override
			public Object processObjectValue(String key, Object value,
					JsonConfig config) {
				// A null Date value becomes an empty string, and other value types pass through
				// unchanged.
				if (value == null)
					return "";
				if (value instanceof java.util.Date) {
					return DateUtil.getFormat(
							(java.util.Date) value, "yyyy-MM-dd HH:mm:ss");
				} else {
					return value;
				}
			}

			@Override
			public Object processArrayValue(Object value, JsonConfig config) {
				if (value == null)
					return "";
				if (value instanceof java.util.Date) {
					return DateUtil.getFormat(
							(java.util.Date) value, "yyyy-MM-dd HH:mm:ss");
				} else {
					return value;
				}
			}
			
		});
	}

	
	
}
