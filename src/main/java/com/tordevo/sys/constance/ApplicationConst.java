/*
 * Holds one application's configuration constants in memory, loaded from the CfgAppConsts rows
 * whose appName matches and keyed as appName + SPLIT + indexName. The constructor calls reload, so
 * a subclass has its values as soon as it is built. All typed getters read through getString and
 * convert with StringUtil. Both reload methods fill a new map and then swap it into the volatile
 * field, so readers see the old map or the new one whole, never a half-filled one. autoReload
 * repeats the full reload on a background schedule.
 */
package com.tordevo.sys.constance;

import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.sys.constance.entities.CfgAppConsts;
import com.tordevo.sys.util.DateUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;
import com.tordevo.sys.util.ThreadUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 加载程序常量分支抽象类
 * 
 */
public abstract class ApplicationConst implements Serializable {

	private static final long serialVersionUID = 1L;

	private final static Logger logger = Logger
			.getLogger(ApplicationConst.class);

	/**
	 * 分隔符
	 */
	protected final static String SPLIT = "__";

	/**
	 * Replaced as a whole by the reload methods rather than changed in place; volatile makes each
	 * swap visible to reading threads without taking the lock.
	 */
	private volatile Map<String, String> valueMap = new HashMap<String, String>();

	private String appName;

	/**
	 * 初始化加载常量
	 * 
	 * @param appName
	 */
	protected ApplicationConst(String appName) {
		// Must be set before reload, because both the query and the map keys use it.
		this.appName = appName;
		this.reload();
	}

	/**
	 * 读取值
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Callers pass the bare index name and the prefix is added here; for example, appName
		// "global" and key "timeout" look up "global__timeout". A key with no row gives null.
		return this.valueMap.get(this.appName + SPLIT + key);
	}

	/**
	 * 读取值
	 * 
	 * @param key
	 * @return
	 */
	public int getInteger(String key) {
		return StringUtil.getInteger(this.getString(key));
	}

	/**
	 * 读取值
	 * 
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		return StringUtil.getLong(this.getString(key));
	}

	/**
	 * 读取值
	 * 
	 * @param key
	 * @return
	 */
	public float getFloat(String key) {
		return StringUtil.getFloat(this.getString(key));
	}

	/**
	 * 读取值
	 * 
	 * @param key
	 * @return
	 */
	public double getDouble(String key) {
		return StringUtil.getDouble(this.getString(key));
	}

	/**
	 * 读取值
	 * 
	 * @param key
	 * @return
	 */
	public boolean getBoolean(String key) {
		return StringUtil.getBoolean(this.getString(key));
	}

	/**
	 * 主键合集
	 * 
	 * @return
	 */
	public String[] getKeys() {
		// The returned keys still carry the appName prefix, so they cannot be passed straight back
		// to getString.
		String[] retArr = new String[this.valueMap.keySet().size()];
		return this.valueMap.keySet().toArray(retArr);
	}

	/**
	 * 值集合
	 * 
	 * @return
	 */
	public String[] getValues() {
		String[] retArr = new String[this.valueMap.values().size()];
		return this.valueMap.values().toArray(retArr);
	}

	/**
	 * 重新加载常量
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected synchronized void reload() {
		logger.info("刷新（" + this.appName + "）下常量开始，时间："
				+ DateUtil.getFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));

		// Rows come sorted by indexName; if two rows share an indexName, the later put wins.
		List<CfgAppConsts> list = Select.from(CfgAppConsts.class).addWhereCause(
				"appName", SqlCompare.EQ, appName).addOrderCause("indexName").list();
		Map<String, String> tempValueMap = new HashMap<String, String>();
		// A null or empty result leaves the new map empty, so after the swap every getString
		// returns null.
		if(ListUtil.isNotNull(list)){
			CfgAppConsts consts = null;
			for(int i = 0 ; i < list.size() ; i++) {
				consts = list.get(i);
				tempValueMap.put(consts.getAppName() + SPLIT
						+ consts.getIndexName(), consts.getIndexValue());
			}
		}
		// Publishes the fully built map in one assignment.
		this.valueMap = tempValueMap;

		logger.info("刷新（" + this.appName + "）下常量结束，时间："
				+ DateUtil.getFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * 重新加载常量,根据key
	 * 
	 * @param key
	 */
	protected synchronized void reload(String key) {
		// Refreshes only one key: it copies the current map so every other value is kept.
		CfgAppConsts obj = Select.from(CfgAppConsts.class).addWhereCause("appName", SqlCompare.EQ, appName).addWhereCause("indexName", SqlCompare.EQ, key).map();
		Map<String, String> tempValueMap = new HashMap<String, String>(valueMap);
		// If the row no longer exists, the key is dropped and getString returns null for it.
		if (obj == null) {
			tempValueMap.remove(appName + SPLIT + key);
		} else {
			tempValueMap.put(appName + SPLIT + key, obj.getIndexValue());
		}
		this.valueMap = tempValueMap;
	}

	/**
	 * 自动刷新常量
	 * 
	 * @param period
	 * @param unit
	 */
	protected void autoReload(long period, TimeUnit unit) {
		// Each call creates its own executor; with an initial delay of 0, the first reload runs at
		// once and repeats the load the constructor already did.
		ThreadUtil.ScheduledExecutorService service = ThreadUtil.newSingleThreadScheduledExecutor();
		service.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				ApplicationConst.this.reload();
			}
		}, 0, period, unit);
	}
}
