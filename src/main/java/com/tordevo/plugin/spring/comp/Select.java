/*
 * Reads rows through SpringJdbcService in two ways. The static search, searchOne, getCountValue
 * and searchPage methods run raw SQL with map, list or vararg parameters and return rows as column
 * maps. The fluent path starts at from(clz), collects where and order clauses in a JdbcOperate,
 * and ends with list, page, top, map or query to get typed results. Each entry point takes the
 * prototype "Select" bean from SpringUtil, so each chain gets a fresh instance with the service
 * injected.
 */
package com.tordevo.plugin.spring.comp;

import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.plugin.spring.service.SpringJdbcService;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.SqlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;

public class Select<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private JdbcOperate<T> opt;
	/**
	 * Because the field is transient, a deserialized Select has a null service until setService is
	 * called.
	 */
	private transient SpringJdbcService<T> service;

	private Select()
	{

	}

	private Select<T> doFrom(Class<T> clz)
	{
		this.opt = JdbcOperate.getInstance(clz);
		return this;
	}

	public static <T> Select<T> from(Class<T> clz)
	{
		Select<T> select = SpringUtil.getBean("Select", Select.class);
		return select.doFrom(clz);
	}

	public static List<Map<String, Object>> search(String sql)
	{
		// The empty ArrayList selects the List overload, which means no parameters.
		return search(sql, new ArrayList<>());
	}

	public static List<Map<String, Object>> search(String sql, Map<String, Object> params)
	{
		List<Object> pstmtParams = new ArrayList<>();
		// SqlUtil.getPstmtSql returns the statement to run and fills pstmtParams from params.
		sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
		return search(sql, pstmtParams);
	}

	public static List<Map<String, Object>> search(String sql, List<Object> pstmtParams)
	{
		Select<?> select = SpringUtil.getBean("Select", Select.class);
		return select.doSearch(sql, pstmtParams);
	}

	public static void search(String sql, RowCallbackHandler handler)
	{
		search(sql, new ArrayList<>(), handler);
	}

	public static void search(String sql, Map<String, Object> params, RowCallbackHandler handler)
	{
		List<Object> pstmtParams = new ArrayList<>();
		sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
		search(sql, pstmtParams, handler);
	}

	/**
	 * args is wrapped with Arrays.asList, not copied.
	 */
	public static void search(String sql, RowCallbackHandler handler, Object... args)
	{
		Select<?> select = SpringUtil.getBean("Select", Select.class);
		select.doSearch(sql, Arrays.asList(args), handler);
	}

	public static void search(String sql, List<Object> pstmtParams, RowCallbackHandler handler)
	{
		Select<?> select = SpringUtil.getBean("Select", Select.class);
		select.doSearch(sql, pstmtParams, handler);
	}

	/**
	 * The varargs are copied into a new list before querying.
	 */
	public static List<Map<String, Object>> search(String sql, Object... pstmtParams)
	{
		List<Object> pstmtParamsList = new ArrayList<>();
		for (int i = 0; i < pstmtParams.length; i++)
		{
			pstmtParamsList.add(pstmtParams[i]);
		}
		Select<?> select = SpringUtil.getBean("Select", Select.class);
		return select.doSearch(sql, pstmtParamsList);
	}

	public static Map<String, Object> searchOne(String sql)
	{
		List<Map<String, Object>> list = search(sql);
		// Returns the first row, or null when ListUtil.isNull reports the list; any further rows
		// are discarded.
		return ListUtil.isNull(list) ? null : list.get(0);
	}

	public static Map<String, Object> searchOne(String sql, Map<String, Object> params)
	{
		List<Map<String, Object>> list = search(sql, params);
		return ListUtil.isNull(list) ? null : list.get(0);
	}

	public static Map<String, Object> searchOne(String sql, List<Object> pstmtParams)
	{
		List<Map<String, Object>> list = search(sql, pstmtParams);
		return ListUtil.isNull(list) ? null : list.get(0);
	}

	public static Map<String, Object> searchOne(String sql, Object... pstmtParams)
	{
		// pstmtParams is an Object[], so this call resolves to the varargs search.
		List<Map<String, Object>> list = search(sql, pstmtParams);
		return ListUtil.isNull(list) ? null : list.get(0);
	}

	public static String getCountValue(String sql, Object... pstmtParams)
	{
		return getCountValueByName("VALUE", sql, pstmtParams);
	}

	/**
	 * Returns column colName of the first row as a string. It returns null when there is no row,
	 * no such column or a null value. For example, a first row {VALUE=12} with colName "VALUE"
	 * gives "12".
	 */
	public static String getCountValueByName(String colName, String sql, Object... pstmtParams)
	{
		Map<String, Object> map = searchOne(sql, pstmtParams);
		if (map != null && map.containsKey(colName))
		{
			Object value = map.get(colName);
			return value == null ? null : value.toString();
		}
		return null;
	}

	public static String getCountValue(String sql, List<Object> pstmtParams)
	{
		return getCountValueByName("VALUE", sql, pstmtParams);
	}

	public static String getCountValueByName(String colName, String sql, List<Object> pstmtParams)
	{
		Map<String, Object> map = searchOne(sql, pstmtParams);
		if (map != null && map.containsKey(colName))
		{
			Object value = map.get(colName);
			return value == null ? null : value.toString();
		}
		return null;
	}

	public static void searchPage(String sql, Page<Map<String, Object>> page)
	{
		searchPage(sql, new ArrayList<>(), page);
	}

	public static void searchPage(String sql, Map<String, Object> params, Page<Map<String, Object>> page)
	{
		List<Object> pstmtParams = new ArrayList<>();
		sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
		searchPage(sql, pstmtParams, page);
	}

	public static void searchPage(String sql, List<Object> pstmtParams, Page<Map<String, Object>> page)
	{
		Select<?> select = SpringUtil.getBean("Select", Select.class);
		select.doSearchPage(sql, pstmtParams, page);
	}

	private List<Map<String, Object>> doSearch(String sql, List<Object> pstmtParams)
	{
		return this.service.queryList(sql, pstmtParams);
	}

	private void doSearchPage(String sql, List<Object> pstmtParams, Page<Map<String, Object>> page)
	{
		// Runs two queries: getCount sets the record total, then page fetches only the rows for
		// page.getPageNum() and page.getPageSize().
		page.setRecordCount(this.service.getCount(sql, pstmtParams));
		List<Map<String, Object>> list = this.service.page(sql, pstmtParams, page.getPageNum(), page.getPageSize());
		page.setRecords(list);
	}

	private void doSearch(String sql, List<Object> pstmtParams, RowCallbackHandler handler)
	{
		this.service.query(sql, pstmtParams, handler);
	}

	public Select<T> addWhereCause(String name, SqlCompare comp, Object... args)
	{
		this.opt.addWhereCause(name, comp, args);
		return this;
	}

	public Select<T> clearWhereCause()
	{
		this.opt.clearWhereCause();
		return this;
	}

	public Select<T> addOrderCause(String name)
	{
		// The default direction is ascending.
		return addOrderCause(name, "asc");
	}

	public Select<T> addOrderCause(String name, String value)
	{
		this.opt.addOrderCause(name, value);
		return this;
	}

	public Select<T> clearOrderCause()
	{
		this.opt.clearOrderCause();
		return this;
	}

	/**
	 * Fills the given page through the service, using the clauses collected so far.
	 */
	public void page(Page<T> page)
	{
		this.service.page(this.opt, page);
	}

	public List<T> list()
	{
		return this.service.list(this.opt);
	}

	public void query(RowCallbackHandler handler)
	{
		this.service.query(this.opt, handler);
	}

	public List<T> top(int size)
	{
		return this.service.top(this.opt, size);
	}

	/**
	 * Runs the full list query and returns the first element or null, so all matching rows are
	 * still fetched.
	 */
	public T map()
	{
		List<T> list = list();
		return ListUtil.isNull(list) ? null : list.get(0);
	}

	public void setService(SpringJdbcService<T> service)
	{
		this.service = service;
	}

	/**
	 * Puts a JdbcOperate.clone of the collected clauses into a new Select bean, which has its own
	 * injected service.
	 */
	public Select<T> myClone()
	{
		Select<T> select = SpringUtil.getBean("Select", Select.class);
		select.opt = this.opt.clone();
		return select;
	}
}
