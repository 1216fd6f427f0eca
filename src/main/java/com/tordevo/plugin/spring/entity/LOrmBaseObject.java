/*
 * Base class for mapped entities. It loads List fields and virtual attributes lazily and writes
 * changed virtual attributes back. List fields are queued in a static stack as operation–field
 * pairs. registListInfo drains that stack into a static map of Select templates, keyed by class
 * name and field name and built from join, where and order annotations. initListValue registers
 * any pending fields, runs the template with the entity's join values and stores the result, once
 * per field per instance. Virtual attributes load through initVAttrValue, which records what was
 * found so addVAttrUpdate can choose between update and insert, and vaCommit clears that record.
 */
package com.tordevo.plugin.spring.entity;

import com.tordevo.plugin.spring.comp.JdbcOperate;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.comp.SqlExecutor;
import com.tordevo.plugin.spring.exception.LOrmException;
import com.tordevo.sys.annotation.database.JoinColumn;
import com.tordevo.sys.annotation.database.JoinColumns;
import com.tordevo.sys.annotation.database.OrderBy;
import com.tordevo.sys.annotation.database.OrderBys;
import com.tordevo.sys.annotation.database.Where;
import com.tordevo.sys.annotation.database.Wheres;
import com.tordevo.sys.util.AnnotationUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class LOrmBaseObject {

	// List初始化参数记录表
	private final static Map<String, LOrmListParam> ParamInfoMap = new ConcurrentHashMap<String, LOrmListParam>();

	// List初始化堆信息，用于list初始化的延迟注册
	private final static Stack<LOrmListInitObject> ParamInitObjectStack = new Stack<LOrmListInitObject>();

	/**
	 * Only queues the field; no annotation is read until registListInfo runs.
	 */
	public static void addNListInfo(JdbcOperate<?> opt, Field field) {
		ParamInitObjectStack.push(new LOrmListInitObject(opt, field));
	}

	/**
	 * List注册
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void registListInfo(){
		// Synchronized, so concurrent callers drain the stack one at a time. Fields come off in
		// reverse queuing order, and each gets its own key.
		List<JoinColumn> joinColumnConfigList = null;
		JoinColumns joinColumnsAnno = null;
		JoinColumn joinColumnAnno = null;
		while (!ParamInitObjectStack.isEmpty()) {
			LOrmListInitObject initObject = ParamInitObjectStack.pop();
			Field field = initObject.getField();

			// JoinColumns entries come first, then a single JoinColumn. A field with neither is
			// dropped without an entry, and so is a field whose type has no type argument.
			joinColumnConfigList = new ArrayList<JoinColumn>();
			if (AnnotationUtil.hasAnnotation(field, JoinColumns.class)) {
				joinColumnsAnno = AnnotationUtil.getAnnotation(field,
						JoinColumns.class);
				for (int j = 0; j < joinColumnsAnno.value().length; j++) {
					joinColumnConfigList.add(joinColumnsAnno.value()[j]);
				}
			}

			if (AnnotationUtil.hasAnnotation(field, JoinColumn.class)) {
				joinColumnAnno = AnnotationUtil.getAnnotation(field,
						JoinColumn.class);
				joinColumnConfigList.add(joinColumnAnno);
			}

			if (ListUtil.isNull(joinColumnConfigList)) {
				continue;
			}

			Type fc = field.getGenericType();
			if (fc == null || !(fc instanceof ParameterizedType)) {
				continue;
			}

			ParameterizedType pt = (ParameterizedType) fc;
			// The first type argument is the element class queried; for example, List<Order>
			// selects Order. It must be a plain Class for the cast.
			@SuppressWarnings("rawtypes")
			Class genericClazz = (Class) pt.getActualTypeArguments()[0];

			Select<?> select = Select.from(genericClazz);

			List<String> paramFieldNameList = new ArrayList<String>();
			List<String> paramValueNameList = new ArrayList<String>();
			// Right names the column on the element class and Left the owning entity's field whose
			// value fills it, paired by position.
			for (int j = 0; j < joinColumnConfigList.size(); j++) {
				JoinColumn joinColumn = joinColumnConfigList.get(j);
				paramFieldNameList.add(joinColumn.Right());
				paramValueNameList.add(joinColumn.Left());
			}

			Wheres tempWheresAnno = null;
			Where tempWhereAnno = null;
			OrderBys tempOrdersAnno = null;
			OrderBy tempOrderAnno = null;

			// Fixed Where and OrderBy annotations go into the template once. The join conditions
			// are added per entity later, in LOrmListParam.getSelect.
			if (AnnotationUtil.hasAnnotation(field, Wheres.class)) {
				tempWheresAnno = AnnotationUtil.getAnnotation(field,
						Wheres.class);
				for (int j = 0; j < tempWheresAnno.value().length; j++) {
					tempWhereAnno = tempWheresAnno.value()[j];
					select.addWhereCause(tempWhereAnno.FieldName(),
							tempWhereAnno.compare(), tempWhereAnno.Value());
				}
			}

			if (AnnotationUtil.hasAnnotation(field, Where.class)) {
				tempWhereAnno = AnnotationUtil.getAnnotation(field,
						Where.class);
				select.addWhereCause(tempWhereAnno.FieldName(),
						tempWhereAnno.compare(), tempWhereAnno.Value());
			}

			if (AnnotationUtil.hasAnnotation(field, OrderBys.class)) {
				tempOrdersAnno = AnnotationUtil.getAnnotation(field,
						OrderBys.class);
				for (int j = 0; j < tempOrdersAnno.value().length; j++) {
					tempOrderAnno = tempOrdersAnno.value()[j];
					select.addOrderCause(tempOrderAnno.FieldName(),
							tempOrderAnno.value());
				}
			}

			if (AnnotationUtil.hasAnnotation(field, OrderBy.class)) {
				tempOrderAnno = AnnotationUtil.getAnnotation(field,
						OrderBy.class);
				select.addOrderCause(tempOrderAnno.FieldName(),
						tempOrderAnno.value());
			}

			LOrmListParam param = new LOrmListParam(initObject.getOpt()
					.getClz(), field.getName(), select, paramFieldNameList
					.toArray(new String[paramFieldNameList.size()]),
					paramValueNameList.toArray(new String[paramValueNameList
							.size()]), initObject.getOpt());
			// Registering the same class and field again replaces the earlier entry.
			ParamInfoMap.put(param.getKeyString(), param);
		}
	}

	@SuppressWarnings("unchecked")
	public static void initListValueByKey(Object obj, String fieldName) {
		// The key uses obj's runtime class, so the lookup succeeds only when the entry was
		// registered under that exact class name.
		String key = new StringBuilder(obj.getClass().getName()).append(".").append(fieldName).toString();

		// An unknown key prints a stack trace and returns, leaving the field unchanged.
		if (!ParamInfoMap.containsKey(key)) {
			try {
				throw new Exception("未找到类("+ obj.getClass().getName()+ ")的属性("+ fieldName+ ")对应的select信息");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		LOrmListParam param = ParamInfoMap.get(key);

		// Runs a copy of the template with obj's join values, then sets the field to the resulting
		// list.
		List<?> list = param.getSelect(obj).list();

		ReflectUtil.setValue(obj, fieldName, List.class, list);
	}

	/******************************************************************************/
	protected Map<String, Boolean> listValueInitMap = new HashMap<String, Boolean>();

	/**
	 * List对象初始化，NList以外的取值可通过此进行，不返回值，直接setValue取list便可
	 *
	 * @param fieldName
	 */
	protected void initListValue(String fieldName) {
		// A field loads at most once per object. It is marked even when no entry was found, so a
		// missing entry is not retried.
		if (listValueInitMap.containsKey(fieldName)) return;

		// Registers queued fields first, so fields queued since the last registration can be
		// found.
		registListInfo();

		initListValueByKey(this, fieldName);

		listValueInitMap.put(fieldName, true);
	}

	/******************************************************************************/
	protected Map<String, Boolean> vattrFlagMap = new HashMap<String, Boolean>();

	/**
	 * Values found on load, keyed by the owner's dFieldName. addVAttrUpdate compares current
	 * values against these to detect changes.
	 */
	protected Map<String, Object> vattrValueMap = new HashMap<String, Object>();

	/**
	 * Marks each dFieldName whose row was found on load, even if its value was null. Presence
	 * leads to an update and absence to an insert.
	 */
	protected Map<String, Boolean> vattrValueFlagMap = new HashMap<String, Boolean>();

	/**
	 * Loads one virtual attribute at most once until vaCommit. It queries every row the
	 * attribute's conditions select for this object. For each row and each column whose check
	 * passes, it copies the row's fieldName value into this object's dFieldName. If two rows match
	 * one column, the later row wins. An attribute with no columns is marked loaded without any
	 * query.
	 */
	@SuppressWarnings("unchecked")
	protected void initVAttrValue(String vattrName){
		if(!vattrFlagMap.containsKey(vattrName)){
			JdbcOperate<?> opt = JdbcOperate.getInstance(this.getClass());

			List<LCfgVColumnInfo> vcolInfoList = opt.getVColInfoListByVaName(vattrName);
			if(ListUtil.isNull(vcolInfoList)) {
				vattrFlagMap.put(vattrName, true);
				return;
			}

			LCfgVAttrInfo vattrInfo = opt.getVAttrInfo(vattrName);
			Select<?> select = vattrInfo.getSelect(this);
			List<?> list = select.list();
			if(ListUtil.isNotNull(list)){
				LCfgVColumnInfo vcolInfo = null;

				for(int i=0; i<list.size(); i++){
					Object tempObj = list.get(i);

					for(int j=0; j<vcolInfoList.size(); j++){
						vcolInfo = vcolInfoList.get(j);

						boolean flag = vcolInfo.check(this, tempObj);
						if(flag){
							Object tempValue = ReflectUtil.getValue(tempObj, vcolInfo.getFieldName());
							if(tempValue != null){
								ReflectUtil.setValue(this, vcolInfo.getDFieldName(), tempValue);
								vattrValueMap.put(vcolInfo.getDFieldName(), tempValue);
							}
							vattrValueFlagMap.put(vcolInfo.getDFieldName(), true);
						}
					}
				}
			}

			vattrFlagMap.put(vattrName, true);
		}
	}

	/**
	 * For each column of each virtual attribute, compares the current field value with the loaded
	 * one and writes only when they differ. For example, loaded "a" and now "b" gives an update,
	 * while no row found and now "b" gives an insert. A column never loaded counts as null with no
	 * row, so any non-null value is inserted.
	 */
	public void addVAttrUpdate(SqlExecutor executor) throws LOrmException{
		JdbcOperate<?> opt = JdbcOperate.getInstance(this.getClass());

		List<LCfgVColumnInfo> vcolList = null;
		LCfgVColumnInfo vcolInfo = null;
		LCfgVAttrInfo vaInfo = null;
		Iterator<String> vaNameIt = opt.getVColInfoListAll().keySet().iterator();
		while(vaNameIt.hasNext()){
			String vaName = vaNameIt.next();
			vaInfo = opt.getVAttrInfo(vaName);
			vcolList = opt.getVColInfoListAll().get(vaName);

			if(ListUtil.isNull(vcolList)) continue;

			for(int i=0; i<vcolList.size(); i++){
				vcolInfo = vcolList.get(i);

				Object currentValue = ReflectUtil.getValue(this, vcolInfo.getDFieldName());
				Object vaValue = vattrValueMap.get(vcolInfo.getDFieldName());
				// The same reference, or equals, counts as unchanged; null against null is
				// unchanged.
				if(currentValue != vaValue && (currentValue == null || !currentValue.equals(vaValue))){
					if(vattrValueFlagMap.containsKey(vcolInfo.getDFieldName())){
						vaInfo.doExecuteUpdate(this, executor, vcolInfo);
					} else {
						vaInfo.doExecuteInsert(this, executor, vcolInfo);
					}
				}
			}
		}
	}

	/**
	 * Runs one delete per attribute key in the column map, each filtered by that attribute's
	 * conditions only.
	 */
	public void addVAttrDelete(SqlExecutor executor){
		JdbcOperate<?> opt = JdbcOperate.getInstance(this.getClass());

		LCfgVAttrInfo vaInfo = null;
		Iterator<String> vaNameIt = opt.getVColInfoListAll().keySet().iterator();
		while(vaNameIt.hasNext()){
			String vaName = vaNameIt.next();
			vaInfo = opt.getVAttrInfo(vaName);

			vaInfo.doExecuteDelete(this, executor);
		}
	}

	/**
	 * Resets the load state, so the next access queries the store again and the next
	 * addVAttrUpdate compares against fresh values.
	 */
	public void vaCommit(){
		vattrFlagMap = new HashMap<String, Boolean>();
		vattrValueMap = new HashMap<String, Object>();
		vattrValueFlagMap = new HashMap<String, Boolean>();
	}

	/******************************************************************************/
	protected Map<String, Object> selectInitValueMap = new HashMap<>();

	/**
	 * Stores one value per field name in a per-instance map. getObjectInitValue returns that same
	 * map object.
	 */
	public void putObjInitValue(String fieldName, Object value){
		selectInitValueMap.put(fieldName, value);
	}

	public Object getObjInitValue(String fieldName){
		return selectInitValueMap.get(fieldName);
	}

	public Map<String, Object> getObjectInitValue(){
		return selectInitValueMap;
	}
}
