/*
 * Runs entity queries described by a JdbcOperate through a SpringJdbcDao and maps each row back
 * into an entity. The page, list, query and top methods build one statement from the select SQL,
 * where clause and order clause, and bind the operate's parameter list. Row mapping recurses:
 * columns carry a table alias that starts at A, and related objects are read from the same row
 * under a longer alias. executeCallable runs a stored procedure from an annotated object and
 * writes simple-typed output values back into it.
 */
package com.tordevo.plugin.spring.service;

import com.tordevo.plugin.spring.comp.JdbcOperate;
import com.tordevo.plugin.spring.comp.Page;
import com.tordevo.plugin.spring.dao.SpringJdbcDao;
import com.tordevo.plugin.spring.entity.LOrmBaseObject;
import com.tordevo.sys.annotation.database.SqlParam;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

public class SpringJdbcService<T> {

	private SpringJdbcDao<T> jdbcDao;

	/**
	 * The same statement and parameters are first counted and then paged, so the record count and
	 * the page contents use identical filters.
	 */
	public void page(JdbcOperate<T> opt, Page<T> page) {
		opt.check(JdbcOperate.OPT_SELECT);
		String sql = new StringBuilder(String.valueOf(opt.getSelectSql())).append(opt.getSelfWhereCause()).append(opt.getOrderCause()).toString();
		page.setRecordCount(jdbcDao.getCount(sql, opt.getPstmtParams()));
		page.setRecords(jdbcDao.page(sql, opt.getPstmtParams(), page.getPageNum(), page.getPageSize(), getRowMapper(opt)));
	}

	public List<T> list(JdbcOperate<T> opt) {
		opt.check(JdbcOperate.OPT_SELECT);
		String sql = new StringBuilder(String.valueOf(opt.getSelectSql())).append(opt.getSelfWhereCause()).append(opt.getOrderCause()).toString();
		return jdbcDao.queryList(sql, opt.getPstmtParams(), getRowMapper(opt));
	}

	public void query(JdbcOperate<T> opt, RowCallbackHandler handler) {
		opt.check(JdbcOperate.OPT_SELECT);
		String sql = new StringBuilder(String.valueOf(opt.getSelectSql())).append(opt.getSelfWhereCause()).append(opt.getOrderCause()).toString();
		jdbcDao.query(sql, opt.getPstmtParams(), handler);
	}

	public List<T> top(JdbcOperate<T> opt, int size) {
		opt.check(JdbcOperate.OPT_SELECT);
		String sql = null;
		// Returns at most size rows: MySQL gets a limit clause, and any other database type is
		// wrapped in a subquery filtered by rownum; with size 10 these end in " limit 10" and ")
		// where rownum <=10".
		if ("mysql".equals(SpringUtil.getCurrentDbType())) {
			sql = new StringBuilder(String.valueOf(opt.getSelectSql())).append(opt.getSelfWhereCause()).append(opt.getOrderCause())
					.append(" limit ").append(size).toString();
		} else {
			sql = new StringBuilder("select * from (").append(opt.getSelectSql()).append(opt.getSelfWhereCause())
					.append(opt.getOrderCause()).append(") where rownum <=").append(size).toString();
		}
		return jdbcDao.queryList(sql, opt.getPstmtParams(), getRowMapper(opt));
	}

	public T map(JdbcOperate<T> opt) {
		// Only the first mapped row is returned, but the query is not limited, so every matching
		// row is still fetched and mapped.
		List<T> list = this.list(opt);
		return ListUtil.isNull(list) ? null : list.get(0);
	}

	/**
	 * 从结果集中获取对象
	 */
	@SuppressWarnings("rawtypes")
	private final Object newObjectByRs(ResultSet rs, JdbcOperate<?> opt, String tableExtName) throws SQLException {
		// Builds one object of the operate's class and fills each field by its kind: column fields
		// are read and converted, relation fields recurse with a longer alias, and fields of other
		// kinds are left untouched.
		Object obj = ReflectUtil.newInstance(opt.getClz());
		for (int i = 0; i < opt.getFieldLength(); i++) {
			String fieldName = opt.getFieldName(i);
			int fieldType = opt.getFieldType(i);
			if (JdbcOperate.FIELD_TYPE_COL == fieldType) {
				Class<?> fieldClass = opt.getFieldClz(i);
				// Columns are named alias, underscore, field name: with alias A, the field name is
				// read from column A_name.
				String colName = new StringBuilder(String.valueOf(tableExtName)).append("_").append(fieldName).toString();
				Object valueRs = rs.getObject(colName);
				Object value = null;
				// A null column, or a field class not listed below, leaves value null, which is
				// still set on the object.
				if (valueRs != null) {
					if (fieldClass == String.class) {
						value = valueRs.toString();
					} else if (fieldClass == Integer.class) {
						value = StringUtil.getInteger(valueRs.toString());
					} else if (fieldClass == Long.class) {
						value = StringUtil.getLong(valueRs.toString());
					} else if (fieldClass == Float.class) {
						value = StringUtil.getFloat(valueRs.toString());
					} else if (fieldClass == Double.class) {
						value = StringUtil.getDouble(valueRs.toString());
					} else if (fieldClass == Date.class) {
						value = new Date(rs.getTimestamp(colName).getTime());
					} else if (fieldClass == BigDecimal.class) {
						value = new BigDecimal(valueRs.toString());
					} else if (fieldClass == byte[].class) {
						value = rs.getBytes(colName);
					}
				}
				ReflectUtil.setValue(obj, fieldName, fieldClass, value);

				// Loaded column values are also recorded as initial values on LOrmBaseObject
				// instances; relation fields are not recorded.
				if (obj instanceof LOrmBaseObject) {
					((LOrmBaseObject) obj).putObjInitValue(fieldName, value);
				}
			} else if (JdbcOperate.FIELD_TYPE_RELA == fieldType) {
				Class<?> fieldClass = opt.getFieldClz(i);
				// The nested alias is this alias plus the relation's extension name, so alias A
				// with extension B reads the related fields from columns AB_<field>.
				Object value = newObjectByRs(rs, JdbcOperate.getInstance(fieldClass),
						new StringBuilder(String.valueOf(tableExtName)).append(opt.getTableExtName(fieldName)).toString());
				ReflectUtil.setValue(obj, fieldName, fieldClass, value);
			}
		}
		return obj;
	}

	// 返回RowMapper<T>
	private RowMapper<T> getRowMapper(final JdbcOperate<T> opt) {
		return new RowMapper<T>() {
			@Override
			public T mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Every row starts at alias A; the cast happens only when the built object is an
				// instance of the operate's class, otherwise the row maps to null.
				Object obj = newObjectByRs(rs, opt, "A");
				if (obj == null) {
					return null;
				}
				if (opt.getClz().isAssignableFrom(obj.getClass())) {
					@SuppressWarnings("unchecked")
					T t = (T) obj;
					return t;
				}
				return null;
			}
		};
	}

	// 下面是对外被使用的方法接口
	public List<Map<String, Object>> queryList(String sql, List<Object> pstmtParams) {
		return jdbcDao.queryList(sql, pstmtParams);
	}

	public int getCount(String sql, List<Object> pstmtParams) {
		return jdbcDao.getCount(sql, pstmtParams);
	}

	public void query(String sql, RowCallbackHandler handler) {
		jdbcDao.query(sql, handler);
	}

	public void query(String sql, List<Object> pstmtParams, RowCallbackHandler handler) {
		jdbcDao.query(sql, pstmtParams, handler);
	}

	public List<Map<String, Object>> page(String sql, List<Object> pstmtParams, int pageNum, int pageSize) {
		return jdbcDao.page(sql, pstmtParams, pageNum, pageSize);
	}

	@SuppressWarnings("rawtypes")
	public boolean executeCallable(T obj) {

		@SuppressWarnings("unchecked")
		Class<T> clz = (Class<T>) obj.getClass();
		JdbcOperate<T> opt = JdbcOperate.getInstance(clz);
		opt.check(JdbcOperate.OPT_CALLABLE);

		String sql = opt.getCallSql();
		int paramCount = opt.getSqlParamCount();

		// Parallel arrays with one slot per procedure parameter, filled by initSqlParamContent
		// from obj; params is read again after the call for output values.
		String[] fieldNames = new String[paramCount];
		Integer[] paramTypeArr = new Integer[paramCount];
		Class[] paramClzs = new Class[paramCount];
		Object[] params = new Object[paramCount];

		opt.initSqlParamContent(obj, fieldNames, paramTypeArr, paramClzs, params);

		RowMapper[] rowMappers = null;
		jdbcDao.executeCallable(sql, paramTypeArr, paramClzs, params, rowMappers);

		// Only OUT and INOUT parameters of the listed simple types are copied back onto obj; other
		// types stay only in params.
		if (ArrayUtil.isNotNull(paramTypeArr)) {
			for (int i = 0; i < paramTypeArr.length; i++) {
				Class<?> tempClz = paramClzs[i];
				// copy output parameters of simple types back into the object
				if ((SqlParam.TYPE_OUT == paramTypeArr[i] || SqlParam.TYPE_INOUT == paramTypeArr[i])
						&& (tempClz == String.class || tempClz == Integer.class || tempClz == Long.class
								|| tempClz == Double.class || tempClz == Float.class || tempClz == Date.class
								|| tempClz == Timestamp.class || tempClz == BigDecimal.class)) {
					ReflectUtil.setValue(obj, fieldNames[i], paramClzs[i], params[i]);
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Must be set before any public method runs, since each of them calls jdbcDao.
	 */
	public void setJdbcDao(SpringJdbcDao<T> jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

}
