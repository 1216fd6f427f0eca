/*
 * Holds an ordered list of Var nodes for the array branch of the Var tree. Writes by index pad any
 * gap with WeekUndefined and wrap raw values through Var.fromObject; reads past the end return
 * null; and an empty list reports itself as null. Output goes through toJson, which converts
 * nested objects and arrays recursively using a shared static JsonConfig that formats Dates as
 * yyyy-MM-dd HH:mm:ss, and toString returns that JSON text.
 */
package com.tordevo.sys.datastruct;

import com.tordevo.sys.exception.WeektypeCastException;
import com.tordevo.sys.util.DateUtil;
import com.tordevo.sys.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.log4j.Logger;

public class WeekArray extends Var implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private static final Logger logger = Logger.getLogger(WeekArray.class);

	/**
	 * Each element is a Var, never a raw value, and gaps created by setValue(int, Object) hold
	 * WeekUndefined.
	 */
	private List<Var>			_list				= new ArrayList<Var>();

	public WeekArray(){}

	public WeekArray(Object value){
		setValue(value);
	}

	void setValue(Object value){
		if (value == null) {
			_list = new ArrayList<Var>();
		}
		else if (value instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> tempList = (List<Object>) value;
			for (int i = 0; i < tempList.size(); i++) {
				setValue(i, tempList.get(i));
			}
		}
		else if (value instanceof Object[]) {
			Object[] tempArr = (Object[]) value;
			for (int i = 0; i < tempArr.length; i++) {
				setValue(i, tempArr[i]);
			}
		}
		else {
			try {
				throw new WeektypeCastException("C0");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
			}
		}
	}

	/** 添加一个元素 */
	void addValue(Object value){
		_list.add(Var.fromObject(value));
	}

	/** 为指定索引赋值 */
	void setValue(int index, Object value){
		// Pads with WeekUndefined up to the index: on a one-element list, index 3 adds undefined
		// at 1, 2 and 3, then overwrites 3. The index must not be negative, or ArrayList.set
		// throws.
		for (int i = _list.size(); i <= index; i++) {
			_list.add(Var.newUndefined());
		}
		_list.set(index, Var.fromObject(value));
	}

	/** 取得指定索引的值 */
	Var getValue(int index){
		// An index beyond the end gives null rather than an exception.
		if (_list.size() - 1 >= index)
			return _list.get(index);
		return null;
	}

	/** 移除指定索引的值 */
	Var removeValue(int index){
		Var wt = null;
		// Later elements shift down by one, and null is returned when nothing was removed.
		if (_list.size() - 1 >= index) {
			wt = _list.get(index);
			_list.remove(index);
		}
		return wt;
	}

	/** 获得此数组的JSONArray形式 */
	JSONArray toJson(){
		JSONArray jarr = new JSONArray();
		for (int i = 0; i < _list.size(); i++) {
			Var value = _list.get(i);
			// Each element is converted according to its kind; elements that report isNull, which
			// includes empty nested arrays, are written through their toString.
			if (value.isNull())
				jarr.element(value.toString(), jsonConfig);
			else if (value.isBasicType())
				jarr.element(((WeekSimple) value).getValue(), jsonConfig);
			else if (value.isObject())
				jarr.element(((WeekObject) value).toJson(), jsonConfig);
			else if (value.isArray())
				jarr.element(((WeekArray) value).toJson(), jsonConfig);
		}
		return jarr;
	}

	/** 是否为{@link WeekObject}对象 */
	@Override
	public boolean isObject(){
		return false;
	}

	/** 是否为{@link WeekArray}对象 */
	@Override
	public boolean isArray(){
		return true;
	}

	/** 是否为{@link WeekSimple}对象 */
	@Override
	public boolean isBasicType(){
		return false;
	}

	/** 是否这个对象为null */
	@Override
	public boolean isNull(){
		// Because an empty array counts as null, Var.getString returns "" for it and mkdirPath
		// replaces it with a new container.
		if (_list.size() == 0)
			return true;
		return false;
	}

	/** 对于集合对象提供一种遍历方式，遍历所有的key-value。WeekArray类中，key是一个字符串表示的数组下标 */
	@Override
	public void foreach(IVarForeachHandler handler){
		if (isNull())
			return;
		if (handler == null)
			return;
		for (int i = 0; i < _list.size(); i++)
			handler.execute(String.valueOf(i), _list.get(i));
	}

	@Override
	public String toString(){
		return toJson().toString();
	}

	@Override
	public String toXml(boolean simple){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _list.size(); i++) {
			Var value = _list.get(i);
			sb.append(value.toXml(simple));
		}
		return sb.toString();
	}

	/** 重置 */
	@Override
	public void clear(){
		_list = new ArrayList<Var>();
	}

	/** 获得简单对象、集合的Object形式的数据。WeekArray类中，获得的是{@link List&lt;Object&gt;} */
	@Override
	public Object getObject(){
		// A new List is built on each call, so changing it does not change this array.
		List<Object> retList = new ArrayList<Object>();
		for (int i = 0; i < _list.size(); i++) {
			retList.add(_list.get(i).getObject());
		}
		return retList;
	}

	/** 合并另一个数组的所有值；参数不是数组时作为一个元素添加 */
	@Override
	public void addAll(Var var){
		// Elements are added by reference, so both arrays then share the same Var nodes. A
		// non-array argument is appended as a single element.
		if (!var.isArray()) {
			_list.add(var);
			return;
		}
		WeekArray arr = (WeekArray) var;
		if (ListUtil.isNotNull(arr._list)) {
			for (int i = 0; i < arr._list.size(); i++)
				_list.add(arr._list.get(i));
		}
	}

	/** 取得数组大小 */
	public int getSize(){
		return _list.size();
	}

	/** Json转换过程中使用的配置 */
	private final static JsonConfig	jsonConfig	= new JsonConfig();
	static {
		// Cycle detection is LENIENT, default property excludes are turned off and non-string keys
		// are allowed. The processor below writes a Date as yyyy-MM-dd HH:mm:ss and a null as "".
		jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		jsonConfig.setIgnoreDefaultExcludes(true);
		jsonConfig.setAllowNonStringKeys(true);
		jsonConfig.registerJsonValueProcessor(Date.class, new JsonValueProcessor() {

			@Override
			public Object processObjectValue(String key, Object value, JsonConfig paramJsonConfig){
				if (value == null)
					return "";
				if (value instanceof Date) {
					return DateUtil.getFormat((Date) value, "yyyy-MM-dd HH:mm:ss");
				}
				return value;
			}

			@Override
			public Object processArrayValue(Object value, JsonConfig paramJsonConfig){
				if (value == null)
					return "";
				if (value instanceof Date) {
					return DateUtil.getFormat((Date) value, "yyyy-MM-dd HH:mm:ss");
				}
				return value;
			}
		});
	}

}
