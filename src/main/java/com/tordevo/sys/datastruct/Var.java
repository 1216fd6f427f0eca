/*
 * Provides the abstract base of a dynamic value tree whose nodes are objects (WeekObject), arrays
 * (WeekArray), scalars (WeekSimple) and undefined values (WeekUndefined). Static factories build
 * trees from plain Java values, XML strings and JSON. Instance methods read, write, test and
 * remove nodes by a dotted and bracketed path such as $.a.b[1].c. Each path method splits the path
 * with ROUTER_PATH_EXP and walks the tree one token at a time through getByKey or getByIndex, or
 * their set and remove twins, which branch on whether the current node is an array or an object. A
 * WeektypeCastException is thrown and caught on the spot, logged, and turned into null,
 * WeekUndefined or false, so these exceptions never reach callers.
 */
package com.tordevo.sys.datastruct;

import com.tordevo.sys.exception.WeektypeCastException;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.PatternUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class Var {

    private static final Logger    logger = Logger.getLogger(Var.class);
	/** 变量导航符的正则表达式 */
	private static final String	ROUTER_PATH_EXP		= "(?<=(^|\\.|\\[))([^\\.\\[\\]]+)(?=(\\.|\\]|\\[|$))";
	/** 通用常量 */
	private static final String	KEY_FOR_XML_TEXT	= "text";

	/** 基于通用对象构造一个varWeektype对象。 */
	public final static Var fromObject(Object value){
		// Null becomes a WeekUndefined node rather than null. An existing Var is returned as the
		// same instance, not copied, and mkdirPath relies on this when it descends into a
		// container it has just stored.
		if (value == null)
			return new WeekUndefined();
		if (value instanceof Var)
			return (Var) value;
		else if (value instanceof Map)
			return new WeekObject(value);
		else if (value instanceof List)
			return new WeekArray(value);
		else if (value instanceof Object[])
			return new WeekArray(value);
		else if (value instanceof Integer)
			return new WeekSimple(value);
		else if (value instanceof Byte)
			return new WeekSimple(value);
		else if (value instanceof Long)
			return new WeekSimple(value);
		else if (value instanceof Float)
			return new WeekSimple(value);
		else if (value instanceof Double)
			return new WeekSimple(value);
		else if (value instanceof Character)
			return new WeekSimple(value);
		else if (value instanceof Date)
			return new WeekSimple(value);
		else if (value instanceof Boolean)
			return new WeekSimple(value);
		else if (value instanceof BigDecimal)
			return new WeekSimple(value);
		else if (value instanceof Class)
			return new WeekSimple(value);
		else if (value instanceof String)
			return new WeekSimple(value);
		else if (value instanceof JSONObject) {
			if (((JSONObject) value).isNullObject())
				return newUndefined();
			else
				return fromJson((JSONObject) value);
		}
		else if (value instanceof JSONArray)
			return fromJson((JSONArray) value);
		else
			return new WeekSimple(value);
	}

	/** 解析xml串，禁止加载外部实体与外部DTD */
	private static Document parseXml(String xml) throws DocumentException{
		// External general entities, external parameter entities and external DTD loading are
		// switched off before reading, so only the given string is parsed. A SAXException from
		// setFeature is rewrapped as DocumentException, so callers handle a single exception type.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e) {
			throw new DocumentException(e);
		}
		return reader.read(new StringReader(xml));
	}

	/** 从xml串构造一个varWeektype对象。 */
	public final static Var fromXml(String xml){
		Document doc = null;
		try {
			doc = parseXml(xml);
		}
		catch (DocumentException e) {
			// A parse failure is logged and yields WeekUndefined instead of propagating.
			logger.error(e);
			e.printStackTrace();
			return newUndefined();
		}
		Element rootEle = doc.getRootElement();
		return fromXml(rootEle);
	}

	/** 从xml根级Element构造一个varWeektype对象。 */
	private final static Var fromXml(Element ele){
		// Each element maps to a WeekObject: trimmed text goes under "text" when StringUtil
		// accepts it, each attribute goes under "@" plus its name, and each child element goes
		// under its own name, recursively. Example: <r a="1"><i>x</i><i>y</i></r> gives @a = "1"
		// and i = [{text: x}, {text: y}].
		WeekObject obj = new WeekObject();
		String text = ele.getTextTrim();
		if (StringUtil.isNotNull(text))
			obj.setValue(KEY_FOR_XML_TEXT, text);
		List<Attribute> attrList = ele.attributes();
		if (ListUtil.isNotNull(attrList)) {
			Attribute attr = null;
			for (int i = 0; i < attrList.size(); i++) {
				attr = attrList.get(i);
				obj.setValue(new StringBuilder("@").append(attr.getName()).toString(), attr.getValue());
			}
		}
		List<Element> subEleList = ele.elements();
		if (ListUtil.isNotNull(subEleList)) {
			Element tempEle = null;
			for (int i = 0; i < subEleList.size(); i++) {
				tempEle = subEleList.get(i);
				// The second sibling with a given name turns the stored single node into a
				// two-element WeekArray. The third and later siblings are appended through
				// WeekArray.addAll, which adds a non-array argument as one element.
				Var same = obj.getValue(tempEle.getName());
				if (same == null)
					obj.setValue(tempEle.getName(), fromXml(tempEle));
				else if (same.isArray())// 同名的兄弟结点放入数组
					same.addAll(fromXml(tempEle));
				else
					obj.setValue(tempEle.getName(), new WeekArray(new Object[] { same, fromXml(tempEle) }));
			}
			return obj;
		}
		else {
			return obj;
		}
	}

	/** 从带有文本结点的xml串构造一个varWeektype对象。 */
	public final static Var fromTextXml(String xml){
		Document doc = null;
		try {
			doc = parseXml(xml);
		}
		catch (DocumentException e) {
			logger.error(e);
			e.printStackTrace();
			return newUndefined();
		}
		Element rootEle = doc.getRootElement();
		return fromTextXml(rootEle);
	}

	/** 从带有文本结点的xml根级Element构造一个varWeektype对象。 */
	private final static Var fromTextXml(Element ele){
		// Flattens in a different way: each child is stored under parentName[i].childName, where i
		// is its position among all children of the parent. An element without children becomes a
		// WeekSimple of its trimmed text, and attributes are dropped. Example:
		// <r><a>1</a><b>2</b></r> gives r[0].a = "1" and r[1].b = "2". These keys contain '.' and
		// '[', the separators the path methods split on.
		List<Element> subEleList = ele.elements();
		if (ListUtil.isNotNull(subEleList)) {
			WeekObject obj = new WeekObject();
			Element tempEle = null;
			for (int i = 0; i < subEleList.size(); i++) {
				tempEle = subEleList.get(i);
				obj.setValue(new StringBuilder(String.valueOf(ele.getName())).append("[").append(i).append("].").append(tempEle.getName()).toString(), fromTextXml(tempEle));
			}
			return obj;
		}
		else {
			return new WeekSimple(ele.getTextTrim());
		}
	}

	/** 从json串构造一个varWeektype对象。 */
	public final static Var fromJson(String json){
		// Only text wrapped in braces or brackets, optionally padded with whitespace, is parsed.
		// Anything else returns null, whereas the XML builders return WeekUndefined.
		if (PatternUtil.isMatch(json, "^\\s*\\{.*\\}\\s*$")) {
			JSONObject jobj = JSONObject.fromObject(json);
			return fromJson(jobj);
		}
		else if (PatternUtil.isMatch(json, "^\\s*\\[.*\\]\\s*$")) {
			JSONArray jarr = JSONArray.fromObject(json);
			return fromJson(jarr);
		}
		return null;
	}

	/** 从json对象构造一个varWeektype对象。 */
	private final static Var fromJson(JSONObject jobj){
		if (jobj == null)
			return null;
		WeekObject ret = new WeekObject();
		Iterator<String> it = jobj.keys();
		while (it.hasNext()) {
			String key = it.next();
			// JSON nulls and json-lib null objects both become WeekUndefined. Nested objects and
			// arrays recurse, and other values are passed to setValue unchanged.
			Object value = jobj.get(key);
			if (value == null)
				ret.setValue(key, new WeekUndefined());
			else if (value instanceof JSONObject) {
				if (((JSONObject) value).isNullObject())
					ret.setValue(key, newUndefined());
				else
					ret.setValue(key, fromJson((JSONObject) value));
			}
			else if (value instanceof JSONArray)
				ret.setValue(key, fromJson((JSONArray) value));
			else
				ret.setValue(key, value);
		}
		return ret;
	}

	/** 从json数组构造一个varWeektype对象。 */
	private final static Var fromJson(JSONArray jarr){
		if (jarr == null)
			return null;
		WeekArray ret = new WeekArray();
		for (int i = 0; i < jarr.size(); i++) {
			// Index i of the result matches index i of the JSON array, and null entries become
			// WeekUndefined.
			Object value = jarr.get(i);
			if (value == null)
				ret.setValue(i, new WeekUndefined());
			else if (value instanceof JSONObject) {
				if (((JSONObject) value).isNullObject())
					ret.setValue(i, newUndefined());
				else
					ret.setValue(i, fromJson((JSONObject) value));
			}
			else if (value instanceof JSONArray)
				ret.setValue(i, fromJson((JSONArray) value));
			else
				ret.setValue(i, value);
		}
		return ret;
	}

	/** 获得一个{@link WeekObject}对象 */
	public final static Var newObject(){
		return new WeekObject();
	}

	/** 获得一个{@link WeekArray}对象 */
	public final static Var newArray(){
		return new WeekArray();
	}

	/** 获得一个{@link WeekSimple}对象 */
	public final static Var newSimple(){
		return new WeekSimple();
	}

	/** 获得一个{@link WeekSimple}对象 */
	public final static Var newSimple(Object value){
		return new WeekSimple(value);
	}

	/** 获得一个{@link WeekUndefined}对象 */
	public final static Var newUndefined(){
		return new WeekUndefined();
	}

	/** 是否为{@link WeekObject}对象 */
	public abstract boolean isObject();

	/** 是否为{@link WeekArray}对象 */
	public abstract boolean isArray();

	/** 是否为{@link WeekSimple}对象 */
	public abstract boolean isBasicType();

	/** 是否这个对象为null */
	public abstract boolean isNull();

	/** 对于集合对象提供一种遍历方式，遍历所有的key-value */
	public abstract void foreach(IVarForeachHandler handler);

	/** 重置 */
	public abstract void clear();

	/** 获得简单对象、集合的Object形式的数据 */
	public abstract Object getObject();

	/**
	 * 合并两个{@link Var}对象。规则如下：<br>
	 * 1.当本对象与参数对象都是{@link WeekObject}时 将参数对象中的各属性直接合并到本对象的对应属性上<br>
	 * 即：两个相同结构的对象合并成一个<br>
	 * 2.当本对象与参数对象都是{@link WeekArray}时<br>
	 * 将参数对象直接添加到本对象的最后<br>
	 * 即：两个相同结构的数组合并成一个<br>
	 * 3.当本对象是{@link WeekObject}，而参数是{@link WeekSimple}时<br>
	 * 将参数对象的String形式作为key，并将这个key的值设置为new
	 * {@link WeekSimple}<br>
	 * 即：为对象设置一个属性为空值，如果已经存在则忽略<br>
	 * 4.当本对象是{@link WeekArray}，而参数是{@link WeekSimple}时<br>
	 * 将参数对象添加到本对象的最后一个<br>
	 * 即：为数组添加一个新元素<br>
	 */
	public abstract void addAll(Var var);

	/** 获取结构与对象结构相同的xml串 */
	public abstract String toXml(boolean simple);

	/** 复制此{@link Var}对象。构造一个结构相同，但地址不同的，包含相同内容的，区别于对象的新{@link Var} */
	public Var myClone(){
		// Copies by round trip: getObject turns the tree into plain Maps and Lists, and fromObject
		// builds new nodes from them.
		return fromObject(getObject());
	}

	/** 设置简单对象、集合的Object形式的数据 */
	public void setObject(Object value){
		// The branch follows the value's type, not this node's type. A Map requires this to be a
		// WeekObject, a List requires a WeekArray, and anything else requires a WeekSimple;
		// otherwise the cast throws ClassCastException. Null clears whatever kind this is.
		if (value == null) {
			clear();
		}
		else if (value instanceof Map) {
			WeekObject obj = (WeekObject) this;
			obj.setValue(value);
		}
		else if (value instanceof List) {
			WeekArray arr = (WeekArray) this;
			arr.setValue(value);
		}
		else {
			WeekSimple simple = (WeekSimple) this;
			simple.setValue(value);
		}
	}

	/** 为数组型指定位置设置一个值 */
	private void setByIndex(int index, Object value){
		// The index is converted to a string so that arrays and objects share one code path in
		// setByKey.
		setByKey(String.valueOf(index), value);
	}

	/** 为对象或数组型设置一个key-value */
	private void setByKey(String key, Object value){
		if (isArray()) {
			// An array key must be an optional minus sign and digits, optionally padded with
			// spaces, or it is logged as C0 and ignored. Objects accept any key, and any other
			// node kind is rejected the same way.
			if (!PatternUtil.isMatch(key, "^\\s*(-?[0-9]+)\\s*$")) {
				try {
					throw new WeektypeCastException("C0");
				}
				catch (WeektypeCastException e) {
					logger.error(e);
					e.printStackTrace();
					return;
				}
			}
			WeekArray arr = (WeekArray) this;
			arr.setValue(StringUtil.getInteger(key), fromObject(value));
		}
		else if (isObject()) {
			WeekObject obj = (WeekObject) this;
			obj.setValue(key, fromObject(value));
		}
		else {
			try {
				throw new WeektypeCastException("C0");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return;
			}
		}

	}

	/** 为对象或数组的指定路径设置值。比如：$.a.b[1].c，必须全路径:$、以"."开头、以"["开头 */
	public void set(String path, Object value){
		// mkdirPath creates every missing container, writes WeekUndefined into the last slot and
		// returns that slot's parent, so only the last token remains to be stored. Example: on an
		// object without a, set("a.b[1].c", 5) makes a an object and b the array [undefined,
		// object], then stores c = 5 in that inner object.
		Var lastWt = mkdirPath(path);// 确保路径的前半部分存在
		List<String[]> groupList = PatternUtil.getMatches(path, ROUTER_PATH_EXP);// 获取指定路径的变量分组
		// 设置最后一组的key-value值
		String[] tempGroup = groupList.get(groupList.size() - 1);
		// The last token is passed as a key even when it is an index; setByKey parses it back to
		// an integer for arrays.
		lastWt.setByKey(tempGroup[2], Var.fromObject(value));
	}

	/** 通过数组增添一个或多个对象 */
	public void add(Object value){
		// A List is appended as one nested WeekArray element, not spread into separate elements,
		// and this must be a WeekArray. Any other value is logged as C0 and nothing is added.
		if (value instanceof List) {
			WeekArray arr = (WeekArray) this;
			arr.addValue(value);
		}
		else {
			try {
				throw new WeektypeCastException("C0");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return;
			}
		}
	}

	/** 获得指定下标数组的值 */
	private Var getByIndex(int index){
		return getByKey(String.valueOf(index));
	}

	/** 获得指定key的值 */
	private Var getByKey(String key){
		if (isArray()) {
			WeekArray arr = (WeekArray) this;
			// On arrays, "size" is reserved: a path ending in .size returns the element count as a
			// WeekSimple instead of an element.
			if ("size".equals(key))
				return newSimple(arr.getSize());
			if (!PatternUtil.isMatch(key, "^\\s*(-?[0-9]+)\\s*$")) {
				try {
					throw new WeektypeCastException("C0");
				}
				catch (WeektypeCastException e) {
					logger.error(e);
					e.printStackTrace();
					return null;
				}
			}
			// An index past the end yields null from WeekArray.getValue, and get turns that null
			// into WeekUndefined.
			return arr.getValue(StringUtil.getInteger(key));
		}
		else if (isObject()) {
			WeekObject obj = (WeekObject) this;
			return obj.getValue(key);
		}
		else {
			try {
				throw new WeektypeCastException("C0");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return null;
			}
		}

	}

	/** 获取指定路径变量的值 */
	public Var get(String path){
		if (StringUtil.isNull(path)) {
			try {
				throw new WeektypeCastException("C1");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return newUndefined();
			}
		}
		// ROUTER_PATH_EXP captures the separator before each token (start, '.' or '['), the token
		// itself, and the separator after it. For $.a.b[1].c the tokens are $, a, b, 1 and c, and
		// only 1 has '[' before it and ']' after it, which is how an index is told apart from a
		// key.
		List<String[]> groupList = PatternUtil.getMatches(path, ROUTER_PATH_EXP);// 获取指定路径的变量分组
		Var wt = this;
		String[] tempGroup = null;
		// A bracketed token is read as an index and any other token as a key. A step that yields
		// null stops the walk with WeekUndefined, so get never returns null.
		for (int i = 0, size = groupList.size(); i < size; i++) {
			tempGroup = groupList.get(i);
			if ("[".equals(tempGroup[1]) && "]".equals(tempGroup[3])) {
				wt = wt.getByIndex(StringUtil.getInteger(tempGroup[2]));
			}
			else {
				wt = wt.getByKey(tempGroup[2]);
			}
			if (wt == null)
				return newUndefined();
		}
		return wt;
	}

	/** 获取指定路径变量的string值 */
	public String getString(String path){
		Var var = get(path);
		// An empty WeekArray reports isNull, so both missing paths and empty arrays give "".
		return var.isNull() ? "" : var.toString();
	}

	/** 获取指定路径变量的int值 */
	public int getInt(String path){
		// The numeric getters parse the string form, so a missing path is parsed from "".
		return StringUtil.getInteger(getString(path));
	}

	/** 获取指定路径变量的float值 */
	public float getFloat(String path){
		return StringUtil.getFloat(getString(path));
	}

	/** 获取指定路径变量的double值 */
	public double getDouble(String path){
		return StringUtil.getDouble(getString(path));
	}

	/** 获取指定路径变量的数组值 */
	public WeekArray getArray(String path){
		Var var = get(path);
		if (var.isArray())
			return (WeekArray) var;
		// A non-array result gives a fresh, detached WeekArray; adding to it changes nothing in
		// this tree.
		return new WeekArray();
	}

	/** 获取指定路径变量的bool值 */
	public boolean getBoolean(String path){
		Var var = get(path);
		if (var.isBasicType()) {
			Object obj = var.getObject();
			if (obj instanceof Boolean) {
				return (Boolean) var.getObject();
			}
			else if (obj instanceof String) {
				return StringUtil.getBoolean((String) var.getObject());
			}
			else if (obj instanceof Integer || obj instanceof Double || obj instanceof Long || obj instanceof Float || obj instanceof Number) {
				if (StringUtil.getDouble(obj.toString()) != 0)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/** 移除对象或数组中指定key对应的元素 */
	private Var removeByKey(String key){
		// A node that reports isNull, such as an empty array, is returned unchanged with nothing
		// removed.
		if (isNull())
			return this;
		if (isArray()) {
			if (!PatternUtil.isMatch(key, "^\\s*(-?[0-9]+)\\s*$")) {
				try {
					throw new WeektypeCastException("C0");
				}
				catch (WeektypeCastException e) {
					logger.error(e);
					e.printStackTrace();
					return newUndefined();
				}
			}
			WeekArray arr = (WeekArray) this;
			// Later elements shift down by one. The removed node is returned, or null when the
			// index is past the end.
			return arr.removeValue(StringUtil.getInteger(key));
		}
		else if (isObject()) {
			WeekObject obj = (WeekObject) this;
			return obj.removeValue(key);
		}
		else {
			try {
				throw new WeektypeCastException("C0");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return newUndefined();
			}
		}
	}

	/** 移除对象或数组中指定的元素(索引) */
	private Var removeByIndex(int index){
		return removeByKey(String.valueOf(index));
	}

	/** 移除对象或数组中指定路径的变量 */
	public Var remove(String path){
		if (StringUtil.isNull(path)) {
			try {
				throw new WeektypeCastException("C1");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return newUndefined();
			}
		}
		List<String[]> groupList = PatternUtil.getMatches(path, ROUTER_PATH_EXP);// 获取指定路径的变量分组
		Var wt = this;
		int size = groupList.size() - 1;

		// The parent path is rebuilt from each token and the separator before it, without closing
		// brackets. For $.b[1].c it becomes $.b[1, where the final 1 is read as a plain key, and
		// getByKey still resolves it as an index on an array. A single-token path removes directly
		// from this.
		if (size > 0) {
			StringBuffer parentPath = new StringBuffer();
			for (int i = 0; i < groupList.size() - 1; i++) {
				parentPath.append(groupList.get(i)[1]).append(groupList.get(i)[2]);
			}
			wt = get(parentPath.toString());
		}
		if (wt == null)
			return null;
		// The last token is passed as a key in both cases; removeByKey parses it for arrays.
		return wt.removeByKey(groupList.get(size)[2]);
	}

	/** 为指定路径的前半部分创建缺失的对象或数组，并将最后一组初始化为空值，返回最后一组的父级。比如：$.a.b[1].c */
	private Var mkdirPath(String path){
		if (StringUtil.isNull(path)) {
			try {
				throw new WeektypeCastException("C1");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return newUndefined();
			}
		}
		List<String[]> groupList = PatternUtil.getMatches(path, ROUTER_PATH_EXP);// 获取指定路径的变量分组
		Var wt = this;
		String[] tempGroup = null;
		Var tempWt = null;

		// Only the tokens before the last one are walked.
		for (int i = 0, size = groupList.size() - 1; i < size; i++) {
			tempGroup = groupList.get(i);
			tempWt = null;
			if ("[".equals(tempGroup[1]) && "]".equals(tempGroup[3])) {
				tempWt = wt.getByIndex(StringUtil.getInteger(tempGroup[2]));
			}
			else {
				tempWt = wt.getByKey(tempGroup[2]);
			}

			// A child that is missing or reports isNull, which includes an existing empty
			// WeekArray, is replaced by a new container. Its kind depends on the next token: a
			// WeekArray if that token is bracketed, otherwise a WeekObject. The loop then descends
			// into that same instance, so it must be the node the parent actually stores.
			if (tempWt == null || tempWt.isNull()) {
				// 如果下一级是数组，则构造一个数组，否则构造一个对象
				if ("[".equals(groupList.get(i + 1)[1]) && "]".equals(groupList.get(i + 1)[3])) {
					tempWt = new WeekArray();
				}
				else {
					tempWt = new WeekObject();
				}
				// 为当前对象设置key-value
				if ("[".equals(tempGroup[1]) && "]".equals(tempGroup[3])) {
					wt.setByIndex(StringUtil.getInteger(tempGroup[2]), tempWt);
				}
				else {
					wt.setByKey(tempGroup[2], tempWt);
				}
			}
			wt = tempWt;
		}

		int size = groupList.size() - 1;
		// The last slot is overwritten with WeekUndefined even if it already held a value, and the
		// parent is returned for the caller to store into.
		if ("[".equals(groupList.get(size)[1]) && "]".equals(groupList.get(size)[3])) {// 初始化最后一组变量为空值
			wt.setByIndex(StringUtil.getInteger(groupList.get(size)[2]), new WeekUndefined());
		}
		else {
			wt.setByKey(groupList.get(size)[2], new WeekUndefined());
		}
		return wt;
	}

	/** 验证指定路径的变量是否存在 */
	public boolean contains(String path){
		if (StringUtil.isNull(path)) {
			try {
				throw new WeektypeCastException("C1");
			}
			catch (WeektypeCastException e) {
				logger.error(e);
				e.printStackTrace();
				return false;
			}
		}
		List<String[]> groupList = PatternUtil.getMatches(path, ROUTER_PATH_EXP);// 获取指定路径的变量分组
		Var wt = this;
		String[] tempGroup = null;
		// This is the same walk as get, but a stored WeekUndefined still counts as present; only a
		// null step makes the path absent.
		for (int i = 0, size = groupList.size(); i < size; i++) {
			tempGroup = groupList.get(i);
			if ("[".equals(tempGroup[1]) && "]".equals(tempGroup[3])) {
				wt = wt.getByIndex(StringUtil.getInteger(tempGroup[2]));
			}
			else {
				wt = wt.getByKey(tempGroup[2]);
			}
			if (wt == null)
				return false;
		}
		if (wt != null)
			return true;
		return false;
	}

	/** 获取集合对象中Map型的原生数据对象 */
	public Map<String, Object> getObjectMap(){
		// On a non-object node the error is logged and null is returned.
		if (isObject())
			return (Map<String, Object>) getObject();
		try {
			throw new WeektypeCastException("C0");
		}
		catch (WeektypeCastException e) {
			logger.error(e);
			e.printStackTrace();
			return null;
		}
	}

	/** 获取集合对象中List型的原生数据对象 */
	public List<Object> getObjectList(){
		if (isArray())
			return (List<Object>) getObject();
		try {
			throw new WeektypeCastException("C0");
		}
		catch (WeektypeCastException e) {
			logger.error(e);
			e.printStackTrace();
			return null;
		}
	}

	/** 根据值类型构造Sql查询条件中间的值串（不包含条件运算符、连接运算符），包含单引号、null等限定 */
	public String getConditionString(){
		// Builds SQL literal text. Null nodes, objects and arrays give the word null; Integer,
		// Byte, Long, Float, Double, Boolean and BigDecimal give their toString. Everything else,
		// including Date and Character, gives a quoted string with each ' doubled, so O'Brien
		// becomes 'O''Brien'.
		if (isNull() || isObject() || isArray())
			return "null";
		Object value = getObject();
		if (value instanceof Integer || value instanceof Byte || value instanceof Long || value instanceof Float || value instanceof Double || value instanceof Boolean || value instanceof BigDecimal) {
			return value.toString();
		}
		else
			// java.lang.String、java.util.Date；值中的单引号转义为两个单引号
			return new StringBuilder("'").append(value.toString().replace("'", "''")).append("'").toString();
	}
}
