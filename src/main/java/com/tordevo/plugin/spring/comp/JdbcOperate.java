/*
 * Builds SQL statements for one annotated entity class from its annotations and keeps them in a
 * static cache keyed by class name. Classes marked Table get select, insert, update and delete
 * templates, and left outer joins to related classes are built by recursive lookups. Classes
 * marked View get only a select over their subquery, and classes marked Proceduce get only a call
 * statement and parameter bindings. Callers get a clone from getInstance, add where and order
 * fragments plus bound values to it, and then read the SQL and parameters back. Field metadata
 * sits in parallel lists found through fieldIndexMap, and every clone shares these with the cached
 * prototype.
 */
package com.tordevo.plugin.spring.comp;

import com.tordevo.plugin.spring.entity.LCfgVAttrInfo;
import com.tordevo.plugin.spring.entity.LCfgVColumnInfo;
import com.tordevo.plugin.spring.entity.LCfgWhereInfo;
import com.tordevo.plugin.spring.entity.LOrmBaseObject;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.plugin.spring.exception.LOrmException;
import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;
import com.tordevo.sys.annotation.database.JoinColumn;
import com.tordevo.sys.annotation.database.JoinColumns;
import com.tordevo.sys.annotation.database.Proceduce;
import com.tordevo.sys.annotation.database.SqlParam;
import com.tordevo.sys.annotation.database.Table;
import com.tordevo.sys.annotation.database.VAttribute;
import com.tordevo.sys.annotation.database.VColumn;
import com.tordevo.sys.annotation.database.View;
import com.tordevo.sys.annotation.database.Where;
import com.tordevo.sys.annotation.database.Wheres;
import com.tordevo.sys.annotation.database.impl.ColumnValidator;
import com.tordevo.sys.util.AnnotationUtil;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.IdGenerator;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.MapUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//DAO-DB操作相关
public class JdbcOperate<T> implements Serializable,Cloneable{
	private static final long serialVersionUID = -4520949224413120512L;
	//操作类型_查询
	public static final int OPT_SELECT=1;
	//操作类型_新增
	public static final int OPT_INSERT=2;
	//操作类型_修改
	public static final int OPT_UPDATE=3;
	//操作类型_删除
	public static final int OPT_DELETE=4;
	//操作类型_调用存储过程
	public static final int OPT_CALLABLE=5;
	
	/**
	 * Holds one prototype per class name. The constructor puts each instance here before it
	 * initializes, so a lookup made during initialization finds the entry, even when it is still
	 * partly built.
	 */
	private static Map<String,JdbcOperate<?>> jdbcOptMap=new HashMap<String,JdbcOperate<?>>();
	private static final byte[] instLock=new byte[1];
	
	/**
	 * Returns a clone of the cached prototype, building the prototype on first use. The else
	 * branch does not store it, because the constructor does that. Both locks are reentrant, so a
	 * recursive call for a related class on the same thread goes through and finds the prototype
	 * of a class that is still being built.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> JdbcOperate<T> getInstance(Class<T> clz){
		String clzName=clz.getName();
		JdbcOperate<T> opt=null;
		if(jdbcOptMap.containsKey(clzName)){
			opt=(JdbcOperate<T>)jdbcOptMap.get(clzName);
		}else{
			synchronized (instLock) {
				if(jdbcOptMap.containsKey(clzName)){
					opt=(JdbcOperate<T>)jdbcOptMap.get(clzName);
				}else{
					opt=new JdbcOperate<T>(clz);
				}
			}
		}
		// Cloning keeps each caller's where, order and parameter state apart from the prototype
		// and from other callers.
		return opt.clone();
	}
	
	
	private Class<T> clz;
	private String tableName;
	/**
	 * Starts as empty text so the select and join building can concatenate and replaceAll it even
	 * when the class has no Where annotation.
	 */
	private String tableWhereCause="";
	/**
	 * The rep fragments keep the table placeholder unresolved so a class that joins this one can
	 * put in its own alias. repSelectSql stays null until initialization reaches its assignment,
	 * and other classes treat null as "not finished".
	 */
	private String repSelectSql;
	private String repFromSql;
	private String repJoinSql;
	private String insertSql;
	private String updateSql;
	private String deleteSql;
	private String selectSql;
	
	public static final int FIELD_TYPE_COL=1;
	public static final int FIELD_TYPE_RELA=2;
	public static final int FIELD_TYPE_LIST=3;
	public static final int FIELD_TYPE_VCOL=4;
	public static final int FIELD_TYPE_OTHER=9;
	/**
	 * Becomes A for the root table. A joined table becomes the placeholder plus a letter, so
	 * nesting builds up the alias: a relation of a relation becomes #TBNAME#BC inside the first
	 * relation and then ABC in the root.
	 */
	private static final String REPLACE_TABLE_NAME_STR="#TBNAME#";
	/**
	 * One entry per mapped field in each list, at the index found in fieldIndexMap. Relation
	 * fields are added after every plain field and add no column name or validator, so
	 * columnNameList and fieldValidatorList cover only the leading indexes.
	 */
	private List<String> idFieldNameList=new ArrayList<String>();
	private List<Id> idGeneratorList=new ArrayList<Id>();
	private List<String> fieldNameList=new ArrayList<String>();
	private List<Class<?>> fieldClzList=new ArrayList<Class<?>>();
	private List<Integer> fieldTypeList=new ArrayList<Integer>();
	private List<ColumnValidator> fieldValidatorList=new ArrayList<ColumnValidator>();
	private Map<String,Integer> fieldIndexMap=new HashMap<String,Integer>();
	private List<String> columnNameList=new ArrayList<String>();
	/**
	 * Maps a relation field name to the alias letter it was given during initialization. Fields
	 * that were never joined have no entry, so getTableExtName returns null for them.
	 */
	Map<String,String> tableExtNameMap=new HashMap<String,String>();
	public String getTableExtName(String fieldName) {
		return tableExtNameMap.get(fieldName);
	}
	private static final String [] TABLE_EXT_NAME_ARR="ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("");
	/**
	 * Starts at 1 so element 0 of the letter array is never handed out. Having more relation
	 * fields than remaining letters would index past the end of the array.
	 */
	private int relaFieldCount=1;
	/**
	 * Each call takes the next letter, advances the counter and records the letter against the
	 * field.
	 */
	public String generateTableExtName(String fieldName) {
		String name=TABLE_EXT_NAME_ARR[relaFieldCount];
		relaFieldCount++;
		tableExtNameMap.put(fieldName, name);
		return name;
	}
	
	
	/**
	 * Per-query state: each where fragment starts with " and ", and pstmtParams holds its bound
	 * values in the same order as the fragments.
	 */
	private String selfWhereCause="";
	private String byIdWhereCause="";
	private String orderCause="";
	private List<Object> pstmtParams=new ArrayList<Object>();
	
	private String callSql;
	/**
	 * Maps field names to their SqlParam annotations. sqlParamCount counts the annotated fields.
	 */
	private Map<String,SqlParam> sqlParamMap=new HashMap<String,SqlParam>();
	private int sqlParamCount=0 ;
	
	/**
	 * Virtual-attribute metadata: the attribute config by its name, its virtual columns grouped by
	 * that name, and each virtual column keyed by the entity field name.
	 */
	private Map<String,LCfgVAttrInfo> vattrInfoMap=new HashMap<String,LCfgVAttrInfo>();		//key:vaName
	private Map<String,List<LCfgVColumnInfo>> vcolInfoByVaMap=new HashMap<String,List<LCfgVColumnInfo>>();	//key:vaName
	private Map<String,LCfgVColumnInfo> vcolInfoByFieldMap=new HashMap<String, LCfgVColumnInfo>();
	private Map<String,String[]> vattrWhereCauseMap=new LinkedHashMap<String, String[]>();
	private Map<String,List<Object>> vattrWherePstmtParamsMap=new LinkedHashMap<String, List<Object>>();
	private Map<String,String> vattrSetCauseMap=new LinkedHashMap<String,String>();
	private Map<String,List<Object>> vattrSetPstmtParamsMap=new LinkedHashMap<String,List<Object>>();
	
	@SuppressWarnings("unused")
	private void addVAttrWhereCause(String fieldName,List<Object> tmpPstmtParams){
		LCfgVColumnInfo vcolInfo=vcolInfoByFieldMap.get(fieldName);
		if(vcolInfo==null){
			return;
		}
		
		String [] whereCause=null;
		List<Object> pstmtParam=null;
		
		if(vattrWhereCauseMap.containsKey(vcolInfo.getVaName())){
			whereCause=vattrWhereCauseMap.get(vcolInfo.getVaName());
			pstmtParam=vattrWherePstmtParamsMap.get(vcolInfo.getVaName());
		}else{
			LCfgVAttrInfo vaInfo=vattrInfoMap.get(vcolInfo.getVaName());
			if(vaInfo==null){
				return;
			}
			StringBuffer prefixBuff=new StringBuffer();
			prefixBuff.append(" and ");
			List<LCfgWhereInfo> vaWhereInfoList=vaInfo.getWhereList();
			if(ListUtil.isNotNull(vaWhereInfoList)){
				LCfgWhereInfo vaWhereInfo=null;
				for(int i=0;i<vaWhereInfoList.size();i++){
					vaWhereInfo=vaWhereInfoList.get(i);
				}
			}
			whereCause=new String[]{"",""};
			pstmtParam=new ArrayList<Object>();
		}
	
	}
	
	/**
	 * Used only by clone, which overwrites every field it needs.
	 */
	private JdbcOperate(){}
	
	//构造DAO-DB操作树，为创建对应的查询、更新、新增、删除提供sql语句
	private JdbcOperate(Class<T> clz){
		this.clz=clz;
		// Registering before initialization means a related class that points back here finds this
		// entry instead of building it again without end.
		jdbcOptMap.put(clz.getName(), this);
		initParamsByAnnotation();
	}
	
	/**
	 * Only the first matching class annotation among Table, View and Proceduce is used. A class
	 * with none of them keeps every SQL string null.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void initParamsByAnnotation(){
		if(AnnotationUtil.hasAnnotation(clz, Table.class)){
			Table tableAnno=AnnotationUtil.getAnnotation(clz, Table.class);
			tableName=tableAnno.TableName();
			List<Field> fieldList=ReflectUtil.getDeclaredFields(clz,2);
			
			// With no fields the trace is printed and the method returns early, leaving every SQL
			// string null. Any class that joins this one then treats it as unfinished.
			if(ListUtil.isNull(fieldList)){
				try {
					throw new Exception("类("+clz.getName()+")没有私有属性");
				} catch (Exception e) {
					e.printStackTrace();
					return ;
				}
			}
			
			// Only the single VAttribute on the class is registered, keyed by its name.
			if(AnnotationUtil.hasAnnotation(clz, VAttribute.class)){
				VAttribute vattrAnno=AnnotationUtil.getAnnotation(clz, VAttribute.class);
				LCfgVAttrInfo vattrInfo=new LCfgVAttrInfo(vattrAnno);
				
				vattrInfoMap.put(vattrInfo.getName(), vattrInfo);
			}
			
			
			StringBuffer repSelectBuff=new StringBuffer();
			StringBuffer repFromBuff=new StringBuffer();
			StringBuffer repJoinBuff=new StringBuffer();
			StringBuffer insertNameBuff=new StringBuffer();
			StringBuffer insertValueBuff=new StringBuffer();
			StringBuffer updateSetBuff=new StringBuffer();
			StringBuffer whereBuff=new StringBuffer();
			
			// Gives the from fragment "table #TBNAME#" so joined copies can rename the alias.
			repFromBuff.append(tableName).append(" ").append(REPLACE_TABLE_NAME_STR);
			
			Field field=null;
			List<Field> relaColFieldList=new ArrayList<Field>(); //关系字段
			for(int i=0;i<fieldList.size();i++){
				field=fieldList.get(i);
				// Only these boxed and value types count as column candidates. Primitives and
				// other types go to the else branch and are ignored unless they are List types or
				// carry join annotations.
				if(field.getType()==String.class||field.getType()==Long.class||
						field.getType()==Double.class||field.getType()==Float.class||
						field.getType()==Integer.class||field.getType()==Date.class||
						field.getType()==BigDecimal.class||field.getType()==byte[].class){
					Column col=null;
					if(AnnotationUtil.hasAnnotation(field, Column.class)){
						// Recording the current size before adding makes the index equal to the
						// field's position in every parallel list.
						fieldIndexMap.put(field.getName(), fieldNameList.size());
						
						fieldNameList.add(field.getName());	//字段名称
						fieldClzList.add(field.getType());	//字段类型
						fieldTypeList.add(FIELD_TYPE_COL);	//字段类别
						
						col=AnnotationUtil.getAnnotation(field, Column.class);
						columnNameList.add(col.ColumnName());	//数据库列名
						
						ColumnValidator cvalidator=new ColumnValidator(col.ColumnLength(),col.Null(),col.Pattern());
						
						if(repSelectBuff.length()!=0){
							repSelectBuff.append(",");
						}
						// For column user_name on field userName this appends "#TBNAME#.user_name
						// #TBNAME#_USERNAME", which reads "A.user_name A_USERNAME" in the root
						// select.
						repSelectBuff.append(REPLACE_TABLE_NAME_STR).append(".")
									.append(col.ColumnName()).append(" ").append(REPLACE_TABLE_NAME_STR)
									.append("_").append(field.getName().toUpperCase());	//联合查询的select语句
						
						if(AnnotationUtil.hasAnnotation(field, Id.class)){
							Id idAnno=AnnotationUtil.getAnnotation(field, Id.class);
							idFieldNameList.add(field.getName());
							idGeneratorList.add(idAnno);
							
							// A db_increase id is filled by the database, so it may be null. Any
							// other generator leaves the id required, because it is reset to
							// not-null below.
							cvalidator.setCanNull(true);
							
							// Id conditions use "?" followed by the field name, for example " and
							// user_id=?userId". The same form is used for the insert values and
							// update set parts.
							whereBuff.append(" and ").append(col.ColumnName()).append("=?").append(field.getName());
							
							// A db_increase id column is left out of the insert column list
							// because the database assigns it.
							if(!"db_increase".equals(idAnno.Generator())){
								insertNameBuff.append(insertNameBuff.length()==0?"":",");
								insertNameBuff.append(col.ColumnName());
								insertValueBuff.append(insertValueBuff.length()==0?"":",");
								insertValueBuff.append("?").append(field.getName());
								
								cvalidator.setCanNull(false);
							}
						}else{
							// Only non-id columns go into the update set clause, with the root
							// alias A, so ids are never changed through updateSql.
							if(updateSetBuff.length()!=0){
								updateSetBuff.append(",");
							}
							updateSetBuff.append("A.").append(col.ColumnName()).append("=?").append(field.getName());
							
							insertNameBuff.append(insertNameBuff.length()==0?"":",");
							insertNameBuff.append(col.ColumnName());
							insertValueBuff.append(insertValueBuff.length()==0?"":",");
							insertValueBuff.append("?").append(field.getName());
						}
						
						fieldValidatorList.add(cvalidator);
					}else if(AnnotationUtil.hasAnnotation(field, VColumn.class)){
						VColumn vcol=AnnotationUtil.getAnnotation(field, VColumn.class);
						
						fieldIndexMap.put(field.getName(), fieldNameList.size());
						
						fieldNameList.add(field.getName());	//字段名称
						fieldClzList.add(field.getType());	//字段类型
						fieldTypeList.add(FIELD_TYPE_VCOL);	//字段类别
						columnNameList.add(null);	//虚字段无数据库列，占位以与下标对齐
						fieldValidatorList.add(null);
						
						LCfgVColumnInfo vcolInfo= new LCfgVColumnInfo(vcol,field.getName());
						
						vcolInfoByFieldMap.put(field.getName(), vcolInfo);
						
						List<LCfgVColumnInfo> tempList=vcolInfoByVaMap.get(vcolInfo.getVaName());
						if(tempList==null){
							tempList=new ArrayList<LCfgVColumnInfo>();
							vcolInfoByVaMap.put(vcolInfo.getVaName(), tempList);
						}
						tempList.add(vcolInfo);
					}
				}else{
					if(List.class.isAssignableFrom(field.getType())){
						LOrmBaseObject.addNListInfo(this, field);
					}else{
						relaColFieldList.add(field);
					}
				}
			}
			//处理关系属性
			if(ListUtil.isNotNull(relaColFieldList)){
				for(int i=0;i<relaColFieldList.size();i++){
					field=relaColFieldList.get(i);
					JoinColumn[] joinColumnConfigArr=null;
					// JoinColumns takes precedence over a single JoinColumn. A field without
					// either is skipped and never enters the field lists.
					if(AnnotationUtil.hasAnnotation(field, JoinColumns.class)){
						JoinColumns joinColumnsAnno=AnnotationUtil.getAnnotation(field, JoinColumns.class);
						joinColumnConfigArr=joinColumnsAnno.value();
					}else if(AnnotationUtil.hasAnnotation(field, JoinColumn.class)){
						JoinColumn joinColumnAnno=AnnotationUtil.getAnnotation(field, JoinColumn.class);
						joinColumnConfigArr=new JoinColumn[]{joinColumnAnno};
					}
					if(ArrayUtil.isNull(joinColumnConfigArr)){
						continue;
					}
					//普通关系外表关联
					//jdbc操作（当前类）以static的方式进行存储，构造时先放入缓存再初始化
					//如果对象中有互相关联的类 A|B, 则初始化A时会初始化B，B又会取到尚未初始化完成的A
					//所以以下属性的初始化需要放在处理关联信息语句之前
					fieldIndexMap.put(field.getName(), fieldNameList.size());
					
					fieldNameList.add(field.getName());	//字段名称
					fieldClzList.add(field.getType());	//字段类型
					fieldTypeList.add(FIELD_TYPE_RELA);	//字段类别
					
					JdbcOperate<?> tempOp=JdbcOperate.getInstance(field.getType());	//关系字段类型对应的Jdbc操作
					if(tempOp.getRepSelectSql()==null){	//关联类尚未初始化完成（关联自身或互相关联），此关联不做联合查询
						// The field stays in the lists but is downgraded to FIELD_TYPE_OTHER, so
						// no select columns or join are produced for it.
						fieldTypeList.set(fieldTypeList.size()-1, FIELD_TYPE_OTHER);
						continue;
					}
					String tableExtName=generateTableExtName(field.getName());
					// With alias B, a related fragment "#TBNAME#.id #TBNAME#_ID" becomes
					// "#TBNAME#B.id #TBNAME#B_ID", which reads "AB.id AB_ID" in the final select.
					repSelectBuff.append(",").append(tempOp.getRepSelectSql().replaceAll(REPLACE_TABLE_NAME_STR, REPLACE_TABLE_NAME_STR+tableExtName));
					
					repJoinBuff.append(" left outer join ").append(tempOp.getRepFromSql().replaceAll(REPLACE_TABLE_NAME_STR, REPLACE_TABLE_NAME_STR+tableExtName)).append(" on ");
					// Left names a field of this class and Right names a field of the related
					// class. Left deptId and Right id give "#TBNAME#.dept_id=#TBNAME#B.id", and
					// several pairs are joined with and.
					for(int j=0;j<joinColumnConfigArr.length;j++){
						JoinColumn joinColumn=joinColumnConfigArr[j];
						if(j!=0){
							repJoinBuff.append(" and ");
						}
						repJoinBuff.append(REPLACE_TABLE_NAME_STR).append(".");
						repJoinBuff.append(getColumnNameByFieldName(joinColumn.Left()))
										.append("=").append(REPLACE_TABLE_NAME_STR + tableExtName).
										append(".").append(tempOp.getColumnNameByFieldName(joinColumn.Right()));
					}
					
					// The related class's own Where filter goes into the ON clause under its
					// alias, so it limits the joined rows rather than the root rows.
					if(StringUtil.isNotNull(tempOp.getTableWhereCause())){
						repJoinBuff.append(tempOp.getTableWhereCause().replaceAll(REPLACE_TABLE_NAME_STR, REPLACE_TABLE_NAME_STR+tableExtName));
					}
					//处理关联外表中的关联信息
					repJoinBuff.append(tempOp.getRepJoinSql().replaceAll(REPLACE_TABLE_NAME_STR, REPLACE_TABLE_NAME_STR+tableExtName));
					
				}
			}
			
			// A single Where takes precedence over Wheres.
			Where [] tableSelfWhereArr =null;
			if(AnnotationUtil.hasAnnotation(clz, Where.class)){
				Where tempWhere=AnnotationUtil.getAnnotation(clz, Where.class);
				tableSelfWhereArr= new Where[]{tempWhere};
			}else if(AnnotationUtil.hasAnnotation(clz, Wheres.class)){
				Wheres tempWheres=AnnotationUtil.getAnnotation(clz, Wheres.class);
				tableSelfWhereArr=tempWheres.value();
			}
			if(ArrayUtil.isNotNull(tableSelfWhereArr)){
				StringBuffer tableWhereCauseBuff=new StringBuffer();
				for(int i=0;i<tableSelfWhereArr.length;i++){
					Where tempWhere=tableSelfWhereArr[i];
					// Only the first element of Value is used, and it is written into the SQL as
					// text, not bound. FieldName status with Value {"1"} gives " and
					// #TBNAME#.status=1".
					tableWhereCauseBuff.append(" and ").append(REPLACE_TABLE_NAME_STR).append(".")
						.append(getColumnNameByFieldName(tempWhere.FieldName())).append("=")
						.append(tempWhere.Value()[0]);
				}
				tableWhereCause=tableWhereCauseBuff.toString();
			}
			
			repSelectSql=repSelectBuff.toString();
			repFromSql=repFromBuff.toString();
			repJoinSql=repJoinBuff.toString();

			// "where 1=1" lets where fragments that start with " and " be appended directly. Every
			// placeholder becomes A here, for example "select A.id A_ID from t_user A ... where
			// 1=1 and A.status=1".
			selectSql=new StringBuilder("select ").append(
					repSelectSql.replaceAll(REPLACE_TABLE_NAME_STR, "A")).append(" from ").append(repFromSql.replaceAll(REPLACE_TABLE_NAME_STR, "A")).append(
					repJoinSql.replaceAll(REPLACE_TABLE_NAME_STR, "A")).append(" where 1=1 ").append(
					tableWhereCause.replaceAll(REPLACE_TABLE_NAME_STR, "A")).toString();	//查询所有列语句
			
			insertSql=new StringBuilder("insert into ").append(tableName).append(" (").append(
					insertNameBuff.toString()).append(") values (").append(insertValueBuff).append(")").toString(); //insert 语句
			
			// The where part is left open, to be followed by byIdWhereCause or other " and "
			// fragments.
			updateSql=new StringBuilder("update ").append(tableName).append(" A set ").append(
					updateSetBuff.toString()).append(" where 1=1 ").toString();
			
			// For MySQL the alias is named after delete, as in "delete A from t A where 1=1". For
			// other databases no alias is placed between delete and from.
			deleteSql=new StringBuilder("delete ").append(
					SpringUtil.getCurrentDbType().equalsIgnoreCase("mysql")?"A":"").append(" from ").append(tableName).append(" A where 1=1 ").toString();
			

			byIdWhereCause=whereBuff.toString();
		}else if(AnnotationUtil.hasAnnotation(clz, View.class)){
			String tableSql=null;
			View sqlAnno=AnnotationUtil.getAnnotation(clz, View.class);
			
			tableSql=sqlAnno.value();
			
			List<Field> fieldList=ReflectUtil.getDeclaredFields(clz,2);
			
			if(ListUtil.isNull(fieldList)){
				try {
					throw new Exception("类("+clz.getName()+")没有私有属性");
				} catch (Exception e) {
					e.printStackTrace();
					return ;
				}
			}
			
			StringBuffer selectSqlBuf=new StringBuffer();
			Field field=null;
			for(int i=0;i<fieldList.size();i++){
				field=fieldList.get(i);
				Column col=null;
				if(AnnotationUtil.hasAnnotation(field, Column.class)){
					col=AnnotationUtil.getAnnotation(field, Column.class);
					
					fieldIndexMap.put(field.getName(), fieldNameList.size());
					
					fieldNameList.add(field.getName());
					fieldClzList.add(field.getType());
					fieldTypeList.add(FIELD_TYPE_COL);
					
					columnNameList.add(col.ColumnName());
					
					if(selectSqlBuf.length()!=0){
						selectSqlBuf.append(",");
					}
					selectSqlBuf.append("A").append(".").append(col.ColumnName())
							.append(" ").append("A")
							.append("_").append(field.getName().toUpperCase());	//联合查询的select语句
				}
			}
			
			selectSql=new StringBuilder("select ").append(selectSqlBuf.toString()).append(" from (").append(
					tableSql).append(") A where 1=1 ").toString();
		}else if(AnnotationUtil.hasAnnotation(clz, Proceduce.class)){
			Proceduce procAnno=AnnotationUtil.getAnnotation(clz, Proceduce.class);
			callSql=procAnno.value();
			
			List<Field> fieldList=ReflectUtil.getDeclaredFields(clz,2);
			Field field=null;
			SqlParam sqlParam=null;
			Column col=null;
			for(int i=0;i<fieldList.size();i++){
				field=fieldList.get(i);
				if(AnnotationUtil.hasAnnotation(field, SqlParam.class)){
					sqlParam=AnnotationUtil.getAnnotation(field, SqlParam.class);
					sqlParamMap.put(field.getName(), sqlParam);
					sqlParamCount++;
				}
				if(AnnotationUtil.hasAnnotation(field, Column.class)){
					col=AnnotationUtil.getAnnotation(field, Column.class);
					
					fieldIndexMap.put(field.getName(), fieldNameList.size());
					
					fieldNameList.add(field.getName());
					fieldClzList.add(field.getType());
					fieldTypeList.add(FIELD_TYPE_COL);
					
					columnNameList.add(col.ColumnName());
				}
			}
		}
	}

	public String getTableWhereCause() {
		return tableWhereCause;
	}
	public String getRepSelectSql() {
		return repSelectSql;
	}

	public String getRepFromSql() {
		return repFromSql;
	}

	public String getRepJoinSql() {
		return repJoinSql;
	}
	
	/**
	 * For an unknown name the exception is caught here, its trace printed and null returned, so
	 * the exception never reaches the caller.
	 */
	public String getColumnNameByFieldName(String fieldName){
		if(fieldIndexMap.containsKey(fieldName)){
			return columnNameList.get(fieldIndexMap.get(fieldName));
		}else{
			try {
				throw new Exception("类("+clz.getName()+")没有column属性("+fieldName+")");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	public Class<?> getFieldClassByFieldName(String fieldName){
		if(fieldIndexMap.containsKey(fieldName)){
			return fieldClzList.get(fieldIndexMap.get(fieldName));
		}else{
			try {
				throw new Exception("类("+clz.getName()+")没有column属性("+fieldName+")");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Counts every mapped field, including virtual and relation fields.
	 */
	public int getFieldLength(){
		return fieldNameList.size();
	}
	
	public int getFieldType(int index){
		return fieldTypeList.get(index);
	}
	
	/**
	 * Unknown names map to FIELD_TYPE_OTHER instead of failing, so addWhereCause rejects them the
	 * same way as non-column fields.
	 */
	public int getFieldType(String fieldName){
		if(!fieldIndexMap.containsKey(fieldName)){
			return FIELD_TYPE_OTHER;
		}
		int index=fieldIndexMap.get(fieldName);
		return getFieldType(index);
	}
	
	public String getFieldName(int index){
		return fieldNameList.get(index);
	}
	
	public Class<?> getFieldClz(int index){
		return fieldClzList.get(index);
	}
	
	public String getColumnName(int index){
		return columnNameList.get(index);
	}
	
	//检查是否存在type类型的操作sql
	public void check(int type){
		// A type code outside the five OPT constants leaves sql null and takes the same path as an
		// undefined statement. The exception is only printed and never thrown to the caller.
		String sql=null;
		switch (type) {
		case OPT_SELECT:
			sql=selectSql;
			break;
		case OPT_INSERT:
			sql=insertSql;
			break;
		case OPT_UPDATE:
			sql=updateSql;
			break;
		case OPT_DELETE:
			sql=deleteSql;
			break;
		case OPT_CALLABLE:
			sql=callSql;
			break;
		default:
			break;
		}
		if(StringUtil.isNull(sql)){
			try {
				throw new Exception("类("+clz.getName()+")没有定义类型("+type+")的sql语句，无法执行或操作");
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}
		}
	}
	
	//添加sql语句中的where 条件
	public void addWhereCause(String name,SqlCompare comp,Object... args){
		if(JdbcOperate.FIELD_TYPE_COL!=this.getFieldType(name)){
			try {
				throw new LOrmException("DBERR1005","数据库操作失败，字段["+name+"]不是横表字段");
			} catch (LOrmException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		int index=fieldIndexMap.get(name);
		List<Object> pstmtParamList=new ArrayList<Object>();
		StringBuffer whereBuff=new StringBuffer();
		whereBuff.append(" and A.").append(this.columnNameList.get(index));
		
		if(comp==SqlCompare.EQ||comp==SqlCompare.LESS||comp==SqlCompare.LESS_EQ||comp==SqlCompare.LIKE||
				comp==SqlCompare.MORE||comp==SqlCompare.MORE_EQ||comp==SqlCompare.NOT_EQ){
			if(args.length<1){
				try {
					throw new Exception("sql查询条件中使用比较符("+comp.operational()+")后没有提供足够的参数");
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
			whereBuff.append(comp.operational());
			pstmtParamList.add(args[0]);
		}else if(comp==SqlCompare.BETWEEN_AND){
			if(args.length<2){
				try {
					throw new Exception("sql查询条件中使用比较符("+comp.operational()+")后没有提供足够的参数");
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
			whereBuff.append(comp.operational());
			pstmtParamList.add(args[0]);
			pstmtParamList.add(args[1]);
		}else if(comp==SqlCompare.IN){
			// IN writes one "?" per argument, so three arguments give "(?,?,?)". With no arguments
			// it writes "()" and binds nothing.
			whereBuff.append(comp.operational()).append("(");
			for(int i=0;i<args.length;i++){
				if(i!=0){
					whereBuff.append(",");
				}
				whereBuff.append("?");
				pstmtParamList.add(args[i]);
			}
			whereBuff.append(")");
		}else if(comp==SqlCompare.ISNULL||comp==SqlCompare.ISNOTNULL){
			whereBuff.append(comp.operational());
		}else if(comp==SqlCompare.NESTING){
			if(args.length<2){
				try {
					throw new Exception("sql查询条件中使用比较符("+comp.operational()+")后没有提供足够的参数");
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
			// NESTING appends args[0] as raw SQL text after the column and binds the remaining
			// arguments in order.
			whereBuff.append(args[0]);
			for(int i=1;i<args.length;i++){
				pstmtParamList.add(args[i]);
			}
		}else{
			// Comparators not listed above print a trace and return without appending anything.
			try {
				throw new Exception("sql查询条件中操作符("+comp.operational()+")暂不支持");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		// Text and values are appended together so the placeholders and bound values keep the same
		// order.
		selfWhereCause+=whereBuff.toString();
		pstmtParams.addAll(pstmtParamList);
	}
	
	public void clearWhereCause(){
		selfWhereCause="";
		pstmtParams.clear();
	}
	
	/**
	 * Any mapped field name is accepted. Only a value of "desc", in any case, sorts descending,
	 * and anything else, null included, sorts ascending. Adding age "DESC" and then name null
	 * gives "A.age desc,A.name asc".
	 */
	public void addOrderCause(String name,String value){
		if(!fieldIndexMap.containsKey(name)){
			try {
				throw new Exception("类("+clz.getName()+")中未注解属性名为("+name+")的属性");
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}
		}
		
		int index=fieldIndexMap.get(name);
		
		orderCause+=(StringUtil.isNotNull(orderCause)?",":"")+("A."+this.columnNameList.get(index)+" "+(StringUtil.isNotNull(value)&&value.equalsIgnoreCase("desc")?"desc":"asc"));
	}
	
	public void clearOrderCause(){
		orderCause="";
	}
	
	public String getInsertSql() {
		return insertSql;
	}

	public String getUpdateSql() {
		return updateSql;
	}

	public String getDeleteSql() {
		return deleteSql;
	}

	public String getSelectSql() {
		return selectSql;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Object> getPstmtParams() {
		return pstmtParams;
	}

	public Class<T> getClz() {
		return clz;
	}
	
	public String getSelfWhereCause() {
		return selfWhereCause;
	}

	public String getByIdWhereCause() {
		return byIdWhereCause;
	}

	public String getTableName() {
		return tableName;
	}

	public String getOrderCause() {
		return StringUtil.isNotNull(orderCause)?(" order by "+orderCause):"";
	}
	
	public String getCallSql() {
		return callSql;
	}
	

	//获取参数填充的信息
	public void initSqlParamContent(T obj,String[] fieldNames,Integer[] paramTypeArr,Class<?>[] paramClzs,Object[] params){
		Iterator<String> it=sqlParamMap.keySet().iterator();
		SqlParam param=null;
		while(it.hasNext()){
			String fieldName=it.next();
			param=sqlParamMap.get(fieldName);
			int index=param.Index();
			fieldNames[index-1]=fieldName;
			paramTypeArr[index-1]=param.Type();
			params[index-1]=ReflectUtil.getValue(obj, fieldName);
			paramClzs[index-1]=params[index-1]!=null?params[index-1].getClass():ReflectUtil.findField(clz, fieldName).getType();
		}
	}
	
	public int getSqlParamCount() {
		return sqlParamCount;
	}

	public LCfgVAttrInfo getVAttrInfo(String vattrName){
		return vattrInfoMap.get(vattrName);
	}
	
	public List<LCfgVColumnInfo> getVColInfoListByVaName(String vaName){
		return vcolInfoByVaMap.get(vaName);
	}
	
	public Map<String,List<LCfgVColumnInfo>> getVColInfoListAll(){
		return vcolInfoByVaMap;
	}
	
	/**
	 * Sets generated id values on obj. Returns the name of the db_increase id field, or "" when
	 * there is none. Unknown generator names and empty generated values leave the field unchanged.
	 */
	public String initIdValue(T obj){
		String idName="";
		if(ListUtil.isNotNull(idFieldNameList)){
			String fieldName=null;
			Id idCfg=null;
			for(int i=0;i<idFieldNameList.size();i++){
				fieldName=idFieldNameList.get(i);
				idCfg=idGeneratorList.get(i);
				Object value =null;
				if("sequence".equals(idCfg.Generator())){
					value=IdGenerator.get(idCfg.Generator(), idCfg.SequenceName());
				}else if("selfdefine".equals(idCfg.Generator())){
					value=IdGenerator.get(idCfg.Generator(), idCfg.Script());
				}else if("uuid".equals(idCfg.Generator())){
					value=IdGenerator.get(idCfg.Generator());
				}else if("timerandom".equals(idCfg.Generator())){
					value=IdGenerator.get(idCfg.Generator());
				}else if("db_increase".equals(idCfg.Generator())){
					idName=fieldName;
				}else if("currsecond".equals(idCfg.Generator())){
					value=IdGenerator.get(idCfg.Generator());
				}
				if(value!=null){
					if(StringUtil.isNotNull(value.toString())){
						ReflectUtil.setValue(obj, fieldName, value);
					}
				}
			}
		}
		return idName;
	}
	
	/**
	 * fieldName must be mapped, because unboxing a missing map entry fails. Indexes past the
	 * validator list return true, which covers relation fields and view or procedure classes.
	 */
	public boolean validateColumnValue(String fieldName,Object value){
		int fieldIndex=fieldIndexMap.get(fieldName);
		if(fieldIndex<fieldValidatorList.size()){
			return fieldValidatorList.get(fieldIndex).validate(value);
		}
		return true;
	}
	
	/**
	 * Checks plain column fields in declaration order and returns the first field that fails, or
	 * null when all pass.
	 */
	public String validateColumnValue(T obj){
		if(ListUtil.isNotNull(this.fieldNameList)){
			for(int i=0;i<this.fieldNameList.size();i++){
				String fieldName=fieldNameList.get(i);
				int fieldType=fieldTypeList.get(i);
				if(FIELD_TYPE_COL==fieldType){
					Object value=ReflectUtil.getValue(obj, fieldName);
					if(!fieldValidatorList.get(i).validate(value)){
						return fieldName;
					}
				}
			}
		}
		return null;
	}
	
	//根据id生成修改sql和参数
	public String getUpdateByIdSql(T obj,List<Object> pstmtParams){
		if(ListUtil.isNull(idFieldNameList)){
			try {
				throw new Exception("ORM对象未标注Id属性，不能使用byId方法进行update操作.");
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
		
		StringBuffer updateSetBuff=new StringBuffer();
		boolean updFlag=false;
		LOrmBaseObject baseObj=(LOrmBaseObject)obj;
		if(ListUtil.isNotNull(fieldNameList)){
			for(int i=0;i<fieldNameList.size();i++){
				String fieldName=fieldNameList.get(i);
				int fieldType=fieldTypeList.get(i);
				if(FIELD_TYPE_COL==fieldType){
					Object value=ReflectUtil.getValue(obj, fieldName);
					Object initValue=baseObj.getObjInitValue(fieldName);
					//值未变化的字符串字段不参与更新
					if(value!=initValue&&(initValue==null||!(initValue instanceof String)||!initValue.toString().equals(value))){
						if(updateSetBuff.length()!=0){
							updateSetBuff.append(",");
						}
						updateSetBuff.append(columnNameList.get(fieldIndexMap.get(fieldName))).append("=?");
						pstmtParams.add(value);
						updFlag=true;
					}
				}
			}
		}
		if(!updFlag){
			return null;
		}
		StringBuffer byIdSb=new StringBuffer();
		for(int i=0;i<idFieldNameList.size();i++){
			String fieldName=idFieldNameList.get(i);
			byIdSb.append(" and ").append(columnNameList.get(fieldIndexMap.get(fieldName))).append("=?");
			// The where clause binds the loaded id values, so an id changed in the object still
			// targets the original row.
			Object initValue=baseObj.getObjInitValue(fieldName);
			pstmtParams.add(initValue);
		}
		return new StringBuilder("update ").append(tableName).append(" set ").append(updateSetBuff.toString()).
				append(" where 1=1 ").append(byIdSb.toString()).toString();
	}

	
	/**
	 * Returns null when the class has no virtual attribute. Otherwise it builds one instance of
	 * the attribute class for each virtual column whose value on dObject is non-null, fills it
	 * from both configs and sets that value, and may return an empty list.
	 */
	public List<Object> getVaInsertList(Object dObject){
		if(MapUtil.isNull(vattrInfoMap)){
			return null;
		}
		List<Object> retObjList=new ArrayList<Object>();
		
		List<LCfgVColumnInfo> tempList=null;
		LCfgVColumnInfo tempVcol=null;
		LCfgVAttrInfo vattrInfo=null;
		
		Iterator<String> vaNameIt= vattrInfoMap.keySet().iterator();
		while(vaNameIt.hasNext()){
			String vaName=vaNameIt.next();
			vattrInfo=vattrInfoMap.get(vaName);
			tempList=vcolInfoByVaMap.get(vaName);
			if(ListUtil.isNull(tempList)){
				continue;
			}
			for(int i=0;i<tempList.size();i++){
				tempVcol=tempList.get(i);
				Object fieldValue=ReflectUtil.getValue(dObject, tempVcol.getDFieldName());
				if(fieldValue!=null){
					Object insertObj=ReflectUtil.newInstance(vattrInfo.getVaClz());
					vattrInfo.setVaValue(insertObj, dObject);
					tempVcol.setVaValue(insertObj, dObject);
					ReflectUtil.setValue(insertObj, tempVcol.getFieldName(), fieldValue.getClass(), fieldValue);
					retObjList.add(insertObj);
				}
			}
		}
		return retObjList;
	}
	
	
	/**
	 * Builds its list the same way as getVaInsertList.
	 */
	public List<Object> getVaUpdateList(Object dObject){
		if(MapUtil.isNull(vattrInfoMap)){
			return null;
		}
		List<Object> retObjList=new ArrayList<Object>();
		
		List<LCfgVColumnInfo> tempList=null;
		LCfgVColumnInfo tempVcol=null;
		LCfgVAttrInfo vattrInfo=null;
		
		Iterator<String> vaNameIt= vattrInfoMap.keySet().iterator();
		while(vaNameIt.hasNext()){
			String vaName=vaNameIt.next();
			vattrInfo=vattrInfoMap.get(vaName);
			tempList=vcolInfoByVaMap.get(vaName);
			if(ListUtil.isNull(tempList)){
				continue;
			}
			for(int i=0;i<tempList.size();i++){
				tempVcol=tempList.get(i);
				Object fieldValue=ReflectUtil.getValue(dObject, tempVcol.getDFieldName());
				if(fieldValue!=null){
					Object insertObj=ReflectUtil.newInstance(vattrInfo.getVaClz());
					vattrInfo.setVaValue(insertObj, dObject);
					tempVcol.setVaValue(insertObj, dObject);
					ReflectUtil.setValue(insertObj, tempVcol.getFieldName(), fieldValue.getClass(), fieldValue);
					retObjList.add(insertObj);
				}
			}
		}
		return retObjList;
	}

	/**
	 * The where text, order text and a copy of the bound values belong to each clone. The field
	 * metadata lists and maps are shared by reference with the prototype, so they must stay
	 * unchanged once initialization ends.
	 */
	@Override
	public JdbcOperate<T> clone(){
		JdbcOperate<T> opt=new JdbcOperate<T>();
		opt.clz=this.clz;
		opt.tableName=this.tableName;
		opt.tableWhereCause=this.tableWhereCause;
		opt.repSelectSql=this.repSelectSql;
		opt.repFromSql=this.repFromSql;
		opt.repJoinSql=this.repJoinSql;
		opt.insertSql=this.insertSql;
		opt.updateSql=this.updateSql;
		opt.deleteSql=this.deleteSql;
		opt.selectSql=this.selectSql;
		opt.selfWhereCause=this.selfWhereCause;
		opt.byIdWhereCause=this.byIdWhereCause;
		
		opt.orderCause=this.orderCause;
		
		opt.pstmtParams=new ArrayList<Object>();
		opt.pstmtParams.addAll(this.pstmtParams);
		
		//参数绑定
		opt.callSql=this.callSql;
		opt.sqlParamMap=this.sqlParamMap;
		opt.sqlParamCount=this.sqlParamCount;
		
		opt.idFieldNameList=this.idFieldNameList;
		opt.idGeneratorList=this.idGeneratorList;
		opt.fieldNameList=this.fieldNameList;
		opt.fieldClzList=this.fieldClzList;
		opt.fieldTypeList=this.fieldTypeList;
		opt.fieldValidatorList=this.fieldValidatorList;
		opt.fieldIndexMap=this.fieldIndexMap;
		opt.columnNameList=this.columnNameList;
		opt.tableExtNameMap=this.tableExtNameMap;
		
		opt.selfWhereCause=this.selfWhereCause;
		opt.byIdWhereCause=this.byIdWhereCause;
		
		opt.vattrInfoMap=this.vattrInfoMap;
		opt.vcolInfoByVaMap=this.vcolInfoByVaMap;
		opt.vcolInfoByFieldMap=this.vcolInfoByFieldMap;
		
		return opt;
	}
	
	
}
