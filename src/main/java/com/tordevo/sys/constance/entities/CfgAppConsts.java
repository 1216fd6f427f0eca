/*
 * Maps rows of the Cfg_App_Consts table, where appName and indexName together form the key, and
 * offers static helpers that query it through Select. getValue first tries memcached or redis, as
 * TordevoSysConfigConst selects, and falls back to the database on a miss. refreshValue writes the
 * current database value into that same cache under the same key format. dealListByAppName passes
 * every row of one application to an IConstLineHandler callback.
 */
package com.tordevo.sys.constance.entities;

import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;
import com.tordevo.sys.annotation.database.Table;
import com.tordevo.sys.constance.TordevoSysConfigConst;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.MemcachedUtil;
import com.tordevo.sys.util.RedisUtil;

import java.util.List;

/**
 * 系统配置表
 * 
 */
@Table(TableName = "mfsp.Cfg_App_Consts")
public class CfgAppConsts {

	/**
	 * 应用名称
	 */
	@Id
	@Column(ColumnName = "AppName")
	private String appName;

	/**
	 * 索引名称
	 */
	@Id
	@Column(ColumnName = "IndexName")
	private String indexName;

	/**
	 * 索引值
	 */
	@Column(ColumnName = "IndexValue")
	private String indexValue;

	/**
	 * 描述
	 */
	@Column(ColumnName = "Description")
	private String description;

	/**
	 * 构造器
	 * 
	 */
	public CfgAppConsts() {

	}

	/**
	 * 构造器
	 * 
	 * @param appName
	 * @param indexName
	 * @param indexValue
	 * @param description
	 */
	public CfgAppConsts(String appName, String indexName, String indexValue, String description) {
		this.appName = appName;
		this.indexName = indexName;
		this.indexValue = indexValue;
		this.description = description;
	}

	/**
	 * 读取 应用名称
	 * 
	 * @return
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * 设置 应用名称
	 * 
	 * @param appName
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 读取 索引名称
	 * 
	 * @return
	 */
	public String getIndexName() {
		return indexName;
	}

	/**
	 * 设置 索引名称
	 * 
	 * @param indexName
	 */
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	/**
	 * 读取 索引值
	 * 
	 * @return
	 */
	public String getIndexValue() {
		return indexValue;
	}

	/**
	 * 设置 索引值
	 * 
	 * @param indexValue
	 */
	public void setIndexValue(String indexValue) {
		this.indexValue = indexValue;
	}

	/**
	 * 读取 描述
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置 描述
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 根据主键获得实体
	 * 
	 * @param appName
	 * @param indexName
	 * @return
	 */
	public static CfgAppConsts getInstanceById(String appName, String indexName){
		// Filters on both key columns and returns a single entity through map(); getValue and
		// refreshValue treat a null result as no row.
		return Select.from(CfgAppConsts.class)
				.addWhereCause("appName", SqlCompare.EQ, appName)
				.addWhereCause("indexName", SqlCompare.EQ, indexName)
				.map();
	}
	
	/**
	 * 根据应用名称获取配置列表
	 * 
	 * @param appName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<CfgAppConsts> getListByAppName(String appName){
		// There is no order clause here, unlike ApplicationConst.reload, so rows come in whatever
		// order the query yields.
		return Select.from(CfgAppConsts.class).addWhereCause("appName", SqlCompare.EQ, appName).list();
	}
	
	/**
	 * 遍历列表
	 * 
	 * @param appName
	 * @param handler
	 */
	public static void dealListByAppName(String appName, IConstLineHandler handler){
		List<CfgAppConsts> list = getListByAppName(appName);
		// For a null or empty list the handler is never called.
		if(!ListUtil.isNotNull(list)){
			return;
		}
		
		for(int i = 0 ; i < list.size() ; i++){
			// The handler is called once per row, in list order; an exception from it stops the
			// remaining rows.
			handler.execute(list.get(i));
		}
	}
	
	/**
	 * 获取某一配置的值
	 * 
	 * @param appName
	 * @param indexName
	 * @return
	 */
	public static String getValue(String appName, String indexName){
		String value = null;
		if(TordevoSysConfigConst.isCacheMemcached()){
			// For example, appName "global" and indexName "timeout" give
			// "CfgAppConsts__global_timeout"; refreshValue must build the identical key.
			String key = "CfgAppConsts__" + appName + "_" + indexName;
			value = MemcachedUtil.getString(key);
		}else if(TordevoSysConfigConst.isCacheRedis()){
			String key = "CfgAppConsts__" + appName + "_" + indexName;
			value = RedisUtil.getString(key);
		}
		
		// Only null counts as a miss; a cached empty string is returned without querying the
		// database.
		if(value != null){
			return value;
		}
		
		CfgAppConsts consts = CfgAppConsts.getInstanceById(appName, indexName);
		if (consts == null) {
			// A missing row gives "" rather than null, the same value refreshValue caches for it.
			return "";
		} else {
			return consts.getIndexValue();
		}
	}
	
	/**
	 * 刷新值（cache）
	 * 
	 * @param appName
	 * @param indexName
	 */
	public static void refreshValue(String appName, String indexName){
		CfgAppConsts consts = CfgAppConsts.getInstanceById(appName, indexName);
		// A missing row is cached as "", which getValue then returns as a hit.
		String value = consts == null ? "" : consts.getIndexValue();
		String key = "CfgAppConsts__" + appName + "_" + indexName;
		// With cache type none nothing is stored, and the call only performs the query.
		if(TordevoSysConfigConst.isCacheMemcached()){
			MemcachedUtil.set(key, value);
		}else if(TordevoSysConfigConst.isCacheRedis()){
			RedisUtil.setString(key, value);
		}
	}
	
	/**
	 * 配置处理
	 * 
	 */
	public interface IConstLineHandler{
		
		/**
		 * 执行
		 * 
		 * @param item
		 */
		public void execute(CfgAppConsts item);
	}
}
