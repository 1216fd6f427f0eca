/*
 * Runs SQL through plain JDBC and returns rows as column-label maps, as objects built by a
 * RowMapper, or through RowCallbackHandler calls, and adds paging, row counting and
 * stored-procedure calls. Public overloads accept either named parameters in a map, which
 * SqlUtil.getPstmtSql turns into a positional list, or the positional list itself. That list is
 * then split into a value array and a JDBC type array from getArgType before reaching one of the
 * private executors. Each executor takes a fresh connection from getConnection and closes its
 * statement and connection before returning, so separate calls never share a connection or
 * transaction. SQL errors are logged and swallowed rather than thrown.
 */
package com.tordevo.plugin.spring.dao;

import com.tordevo.plugin.spring.threadlocal.DatasourceThreadLocal;
import com.tordevo.sys.annotation.database.SqlParam;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.SqlUtil;
import com.tordevo.sys.util.StringUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * The type parameter T is only the row type produced by a caller's RowMapper, and the
 * map-returning methods ignore it. An instance holds nothing but its fallback data source.
 */
public class SpringJdbcDao<T> {

    private static final Logger logger = Logger.getLogger(SpringJdbcDao.class);
    /**
     * Static, so one switch covers every instance. When true, each executor logs the SQL and, for
     * positional queries, the value and type arrays before binding.
     */
    public static boolean debug = false;
    /**
     * Used by getConnection only when the current thread has no data source in
     * DatasourceThreadLocal. It stays null until setDataSource is called.
     */
    private DataSource dataSource;

    /**************************************************分页处理**************************************************/
    // 统计
    public int getCount(String sql) {
        // An empty list is passed rather than null, so the list overload builds the count query
        // with no bound values.
        return getCount(sql, new ArrayList<Object>());
    }

    public int getCount(String sql, Map<String, Object> params) {
        List<Object> pstmtParams = new ArrayList<Object>();
        // 有加过滤条件
        sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
        return getCount(sql, pstmtParams);
    }

    public int getCount(String sql, List<Object> pstmtParams) {
        // Wraps the query as a derived table, so filters and joins inside it are counted as they
        // are. For example, "SELECT id FROM t" becomes "SELECT COUNT(*) COUNT FROM (SELECT id FROM
        // t) cnttab".
        sql = new StringBuilder("SELECT COUNT(*) COUNT FROM (").append(sql).append(") cnttab").toString();
        Map<String, Object> record = queryMap(sql, pstmtParams);
        // The row map is keyed by the label the driver reports, so this lookup depends on that
        // label coming back exactly as "COUNT". Going through toString keeps the read independent
        // of the numeric class the driver returns.
        return StringUtil.getInteger(record.get("COUNT").toString());
    }

    // 分页
    public List<Map<String, Object>> page(String sql, int pageNum, int pageSize) {
        // pageNum is 1-based; getPageSql explains the row window it selects.
        return page(sql, new ArrayList<Object>(), pageNum, pageSize);
    }

    public List<Map<String, Object>> page(String sql, Map<String, Object> params, int pageNum, int pageSize) {
        List<Object> pstmtParams = new ArrayList<Object>();
        // Named parameters are resolved before the paging wrapper is added. The wrapper adds no
        // placeholders of its own, so the positional list still lines up with the SQL.
        sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
        return page(sql, pstmtParams, pageNum, pageSize);
    }

    public List<Map<String, Object>> page(String sql, List<Object> pstmtParams, int pageNum, int pageSize) {
        // Paging only rewrites the SQL text, and the positional values are bound unchanged.
        sql = getPageSql(sql, pageNum, pageSize);
        return queryList(sql, pstmtParams);
    }

    public List<T> page(String sql, List<Object> pstmtParams, int pageNum, int pageSize, RowMapper<T> rowMapper) {
        sql = getPageSql(sql, pageNum, pageSize);
        // Uses the same row window as the map variant, but each row goes through rowMapper. The
        // result is null instead of a list if no connection could be obtained.
        return queryList(sql, pstmtParams, rowMapper);
    }
    
    /**************************************************列表查询**************************************************/
    public List<Map<String, Object>> queryList(String sql) {
        return queryList(sql, new ArrayList<Object>());
    }

    public List<Map<String, Object>> queryList(String sql, Map<String, Object> params) {
        List<Object> pstmtParams = new ArrayList<Object>();
        sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
        return queryList(sql, pstmtParams);
    }

    public List<Map<String, Object>> queryList(String sql, List<Object> pstmtParams) {
        List<Map<String, Object>> list = null;
        // When ListUtil.isNull reports the list as null or empty, the query goes to the executor
        // that binds nothing.
        if (!ListUtil.isNull(pstmtParams)) {
            // Values and their JDBC types are kept in two parallel arrays with the same indexes,
            // so paramTypeArr[i] describes paramArr[i] when position i + 1 is bound.
            Object[] paramArr = new Object[pstmtParams.size()];
            int[] paramTypeArr = new int[pstmtParams.size()];
            for (int i = 0; i < pstmtParams.size(); i++) {
                paramArr[i] = pstmtParams.get(i);
                paramTypeArr[i] = getArgType(pstmtParams.get(i));
            }
            list = queryForList(sql, paramArr, paramTypeArr);
        } else {
            list = queryForList(sql);
        }
        // The result is null only when no connection was available. A query that fails still
        // returns the list built up to that point.
        return list;
    }
    
    public void query(String sql, RowCallbackHandler handler){
    	// Passes null arrays, so the private executor skips binding entirely.
    	query(sql, null, null, handler);
    }
    
    public void query(String sql, List<Object> pstmtParams, RowCallbackHandler handler){
    	if(!ListUtil.isNull(pstmtParams)){
    		Object[] paramArr = new Object[pstmtParams.size()];
    		int[] paramTypeArr = new int[pstmtParams.size()];
    		for(int i = 0;i < pstmtParams.size();i++){
    			paramArr[i] = pstmtParams.get(i);
    			paramTypeArr[i] = getArgType(pstmtParams.get(i));
    		}
    		query(sql, paramArr, paramTypeArr, handler);
    	}else{
    		// With no values this falls back to the two-argument overload, which reaches the same
    		// executor with null arrays.
    		query(sql, handler);
    	}
    }
    
    /**
     * Uses the same list-to-array conversion as the map-returning queryList, but rows are built by
     * rowMapper.
     */
    public List<T> queryList(String sql, List<Object> pstmtParams, RowMapper<T> rowMapper) {
        List<T> list = null;
        if (!ListUtil.isNull(pstmtParams)) {
            Object[] paramArr = new Object[pstmtParams.size()];
            int[] paramTypeArr = new int[pstmtParams.size()];
            for (int i = 0; i < pstmtParams.size(); i++) {
                paramArr[i] = pstmtParams.get(i);
                paramTypeArr[i] = getArgType(pstmtParams.get(i));
            }
            list = query(sql, paramArr, paramTypeArr, rowMapper);
        } else {
            list = query(sql, rowMapper);
        }
        return list;
    }
    
    /**************************************************单条查询**************************************************/
    public Map<String, Object> queryMap(String sql) {
        return queryMap(sql, new ArrayList<Object>());
    }

    public Map<String, Object> queryMap(String sql, List<Object> pstmtParams) {
        List<Map<String, Object>> list = queryList(sql, pstmtParams);
        // Only the first row is kept and any extra rows are discarded. No rows and no connection
        // both give null.
        return ListUtil.isNull(list) ? null : list.get(0);
    }

    public Map<String, Object> queryMap(String sql, Map<String, Object> params) {
        List<Object> pstmtParams = new ArrayList<Object>();
        sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
        return queryMap(sql, pstmtParams);
    }

    /**
     * Returns the first mapped object, or null when the list is null or empty.
     */
    public T queryMap(String sql, List<Object> pstmtParams, RowMapper<T> rowMapper) {
        List<T> list = queryList(sql, pstmtParams, rowMapper);
        return ListUtil.isNull(list) ? null : list.get(0);
    }
    
    /**************************************************工具**************************************************/
    // 获取对象类型
    private final int getArgType(Object obj) {
        // Matching uses the exact class, so subclasses such as java.sql.Date and unlisted types
        // such as Boolean pass every branch and reach the fallback below.
        if (obj == null)
            return Types.NULL;
        Class<?> clz = obj.getClass();
        // Boxed integral and floating-point numbers and BigDecimal all map to NUMERIC, and the
        // driver converts the value.
        if (clz == String.class)
            return Types.VARCHAR;
        if (clz == Integer.class)
            return Types.NUMERIC;
        if (clz == Byte.class)
            return Types.NUMERIC;
        if (clz == Long.class)
            return Types.NUMERIC;
        if (clz == Short.class)
            return Types.NUMERIC;
        if (clz == Double.class)
            return Types.NUMERIC;
        if (clz == Float.class)
            return Types.NUMERIC;
        if (clz == Date.class)
            return Types.TIMESTAMP;
        if (clz == Timestamp.class)
            return Types.TIMESTAMP;
        if (clz == BigDecimal.class)
            return Types.NUMERIC;
        // An unsupported class does not stop the query: the stack trace is printed and the value
        // is bound as VARCHAR.
        try {
            throw new Exception("请联系管理员添加相关数据类的支持。");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Types.VARCHAR;
    }

    private int getBeginIndex(int pageNum, int pageSize) {
        // Number of rows skipped before the page. For pageNum 3 and pageSize 10 this is 20, and a
        // pageNum of 0 or less gives a negative offset.
        return (pageNum - 1) * pageSize;
    }

    private int getEndIndex(int pageNum, int pageSize) {
        // Position of the last row included, e.g. 30 for pageNum 3 and pageSize 10.
        return pageNum * pageSize;
    }

    private String getPageSql(String sql, int pageNum, int pageSize) {
        // The database type is read on every call, so the paging syntax follows whatever
        // SpringUtil reports at that moment. The comparison ignores case.
        String dbType = SpringUtil.getCurrentDbType();
        if (dbType.equalsIgnoreCase("oracle")) {
            // The inner select numbers rows and keeps those up to the end index, and the outer
            // filter drops the rows before the begin index. For pageNum 3 and pageSize 10, ROWNUM
            // 1..30 are kept as ROWNUM_ and WHERE ROWNUM_>20 leaves rows 21..30. The ROWNUM_
            // column also appears in every result row.
            sql = new StringBuilder("SELECT * FROM (")
                    .append("SELECT TEMP_.*,ROWNUM ROWNUM_ FROM (").append("SELECT * FROM (")
                    .append(sql).append(")) TEMP_ ")
                    .append("WHERE ROWNUM<=")
                    .append(getEndIndex(pageNum, pageSize)).append(") ")
                    .append("WHERE ROWNUM_>")
                    .append(getBeginIndex(pageNum, pageSize)).toString();
        } else if (dbType.equalsIgnoreCase("mysql")) {
            // Appends LIMIT offset,count to the end, so pageNum 3 and pageSize 10 add " limit
            // 20,10". The input SQL therefore must not end with a LIMIT clause of its own.
            sql = new StringBuilder(sql)
                    .append(" limit ")
                    .append(getBeginIndex(pageNum, pageSize)).append(",")
                    .append(pageSize).toString();
        } else {
            // Any other database type is only reported through a printed stack trace. The SQL is
            // returned unpaged, so callers receive every row.
            try {
                throw new Exception(new StringBuilder("数据库(").append(dbType)
                        .append(")暂不支持，请联系管理员添加").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sql;
    }
    
    /**************************************************执行**************************************************/
    // 执行存储过程
    public void executeCallable(String sql, Integer[] paramTypeArr, Class<?>[] paramClzs, Object[] params, RowMapper<?>[] rowMapper) {
        // The length check runs only when types are given. Types, classes and values must all have
        // the same length; otherwise nothing runs and the method returns after printing the stack
        // trace.
        if (ArrayUtil.isNotNull(paramTypeArr)
                && (paramTypeArr.length != params.length || paramTypeArr.length != paramClzs.length)) {
            try {
                throw new Exception("执行存储过程传入的参数类型与参数值的个数不匹配");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // IN and INOUT slots need a value because inCallParams casts it and may unbox it. Such
        // calls are refused before any connection is taken.
        for (int i = 0; paramTypeArr != null && i < paramTypeArr.length; i++) {
            if ((SqlParam.TYPE_IN == paramTypeArr[i] || SqlParam.TYPE_INOUT == paramTypeArr[i]) && params[i] == null) {
                try {
                    throw new Exception("执行存储过程中,IN参数不能为null");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // The connection is taken only after validation, so refused calls never open one.
        Connection conn = getConnection();
        if (conn == null) {
            return;
        }
        CallableStatement cstmt = null;
        try {
            // Parameters are registered by 1-based JDBC position, so slot i of each array maps to
            // placeholder i + 1 in the call string.
            cstmt = conn.prepareCall(sql);
            if (ArrayUtil.isNotNull(paramTypeArr)) {
                for (int i = 0; i < paramTypeArr.length; i++) {
                    switch (paramTypeArr[i]) {
                    case SqlParam.TYPE_IN: {
                        // IN参数
                        inCallParams(cstmt, i + 1, paramClzs[i], params[i]);
                        break;
                    }
                    case SqlParam.TYPE_OUT: {
                        // OUT参数
                        outCallParams(cstmt, i + 1, paramClzs[i]);
                        break;
                    }
                    case SqlParam.TYPE_INOUT: {
                        // IN-OUT参数
                        inCallParams(cstmt, i + 1, paramClzs[i], params[i]);
                        // An INOUT slot is both set and registered at the same index, so after
                        // execution its value is read back like an OUT slot.
                        outCallParams(cstmt, i + 1, paramClzs[i]);
                        break;
                    }
                    default:
                        // An unknown type code leaves its placeholder unbound.
                        break;
                    }
                }
            }
            // 执行存储过程
            if (debug) {
                logger.info(new StringBuilder("execute call:").append(sql).toString());
                // params is logged as the caller passed it, before any OUT value overwrites it.
                logger.info(new StringBuilder("call params:").append(Arrays.toString(params)).toString());
            }
            cstmt.execute();

            // 获取输出参数
            ResultSet rs = null;
            // count tracks how many list-typed OUT slots have been read, so the n-th cursor uses
            // rowMapper[n] whatever its position among the parameters. With cursors in slots 2 and
            // 5, slot 5 uses rowMapper[1].
            int count = 0;
            if (ArrayUtil.isNotNull(paramTypeArr)) {
                for (int i = 0; i < paramTypeArr.length; i++) {
                    Class<?> clz = paramClzs[i];
                    if (SqlParam.TYPE_OUT == paramTypeArr[i] || SqlParam.TYPE_INOUT == paramTypeArr[i]) {
                        if (clz == String.class) {
                            // OUT values are written back into the caller's params array in place.
                            // This is how results reach the caller, since the method returns
                            // nothing.
                            params[i] = cstmt.getString(i + 1);
                        } else if (clz == ArrayList.class) {
                            // For a cursor result the caller must supply an existing List in
                            // params[i]. It is cleared and refilled, not replaced.
                            List list = (List) params[i];
                            list.clear();
                            rs = (ResultSet) cstmt.getObject(i + 1);
                            // If there is no mapper array, or no mapper for this cursor, each row
                            // becomes a HashMap keyed by column label.
                            if (ArrayUtil.isNotNull(rowMapper) && count < rowMapper.length
                                    && rowMapper[count] != null) {
                                int tempCount = 0;
                                while (rs.next()) {
                                    // Row numbers passed to mapRow start at 0 again for each
                                    // cursor.
                                    list.add(rowMapper[count].mapRow(rs, tempCount++));
                                }
                            } else {
                                String[] colNames = getColumnsNameByResultSet(rs);
                                Map<String, Object> tempMap = null;
                                while (rs.next()) {
                                    tempMap = new HashMap<String, Object>();
                                    for (int j = 0; j < colNames.length; j++) {
                                        // Values are read by column position, so when two columns
                                        // share a label only the last one remains in the map.
                                        tempMap.put(colNames[j], rs.getObject(j + 1));
                                    }
                                    list.add(tempMap);
                                }
                            }
                            // count grows only for cursor slots, which keeps rowMapper aligned
                            // with cursors rather than with parameter positions.
                            count++;
                        } else if (clz == Integer.class) {
                            params[i] = cstmt.getInt(i + 1);
                        } else if (clz == Long.class) {
                            params[i] = cstmt.getLong(i + 1);
                        } else if (clz == Double.class) {
                            params[i] = cstmt.getDouble(i + 1);
                        } else if (clz == Float.class) {
                            params[i] = cstmt.getFloat(i + 1);
                        } else if (clz == Date.class) {
                            // Converts to java.util.Date so the caller gets the declared class
                            // rather than a Timestamp.
                            params[i] = new Date(cstmt.getTimestamp(i + 1).getTime());
                        } else if (clz == Timestamp.class) {
                            params[i] = cstmt.getTimestamp(i + 1);
                        } else if (clz == BigDecimal.class) {
                            params[i] = cstmt.getBigDecimal(i + 1);
                        } else {
                            // Any unlisted class gets whatever object the driver returns.
                            params[i] = cstmt.getObject(i + 1);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // SQL failures during binding, execution or read-back are logged and swallowed, so
            // params may end up with some slots written and others untouched. Other exceptions,
            // such as a ClassCastException from inCallParams, propagate, but the finally block
            // still closes resources.
            logger.error(e);
            e.printStackTrace();
        } finally {
            // The statement is closed before its connection, and close failures are ignored.
            if (cstmt != null)
                try {
                    cstmt.close();
                } catch (SQLException e1) {
                }
            if (conn != null)
                try {
                    conn.close();
                } catch (SQLException e1) {
                }
        }
    }

    /**
     * Picks the setter from the declared class, not from obj's own class, so obj must be an
     * instance of clz or the cast fails. A java.util.Date is bound as a Timestamp so the time of
     * day is kept, and every other class goes through setObject.
     */
    private final void inCallParams(CallableStatement cstmt, int index, Class<?> clz, Object obj) throws SQLException {
        if (clz == String.class) {
            cstmt.setString(index, (String) obj);
        } else if (clz == Integer.class) {
            cstmt.setInt(index, (Integer) obj);
        } else if (clz == Long.class) {
            cstmt.setLong(index, (Long) obj);
        } else if (clz == Double.class) {
            cstmt.setDouble(index, (Double) obj);
        } else if (clz == Float.class) {
            cstmt.setFloat(index, (Float) obj);
        } else if (clz == Date.class) {
            cstmt.setTimestamp(index, new Timestamp(((Date) obj).getTime()));
        } else if (clz == Timestamp.class) {
            cstmt.setTimestamp(index, (Timestamp) obj);
        } else if (clz == BigDecimal.class) {
            cstmt.setBigDecimal(index, (BigDecimal) obj);
        } else {
            cstmt.setObject(index, obj);
        }
    }

    /**
     * Registers the SQL type the driver should return for an OUT slot. It must agree with the
     * getter that executeCallable picks for the same class when reading results back. Every
     * numeric class registers NUMERIC, and unlisted classes register VARCHAR.
     */
    private final void outCallParams(CallableStatement cstmt, int index, Class<?> clz) throws SQLException {
        if (clz == String.class) {
            cstmt.registerOutParameter(index, Types.VARCHAR);
        } else if (clz == ArrayList.class) {
            // Oracle游标类型
            cstmt.registerOutParameter(index, -10);
        } else if (clz == Integer.class) {
            cstmt.registerOutParameter(index, Types.NUMERIC);
        } else if (clz == Long.class) {
            cstmt.registerOutParameter(index, Types.NUMERIC);
        } else if (clz == Double.class) {
            cstmt.registerOutParameter(index, Types.NUMERIC);
        } else if (clz == Float.class) {
            cstmt.registerOutParameter(index, Types.NUMERIC);
        } else if (clz == Date.class) {
            cstmt.registerOutParameter(index, Types.TIMESTAMP);
        } else if (clz == Timestamp.class) {
            cstmt.registerOutParameter(index, Types.TIMESTAMP);
        } else if (clz == BigDecimal.class) {
            cstmt.registerOutParameter(index, Types.NUMERIC);
        } else {
            cstmt.registerOutParameter(index, Types.VARCHAR);
        }
    }

    // 根据结果集获取查询字段名
    private final String[] getColumnsNameByResultSet(ResultSet rs) throws SQLException {
        // Labels are used rather than names, so SQL aliases become the map keys. A null result set
        // gives a null array.
        if (rs == null)
            return null;
        ResultSetMetaData rsmd = rs.getMetaData();
        // Slot i of the array holds the label of JDBC column i + 1.
        String[] colNames = new String[rsmd.getColumnCount()];
        for (int i = 0; i < colNames.length; i++) {
            colNames[i] = rsmd.getColumnLabel(i + 1);
        }
        return colNames;
    }

    // SQL执行方法
    private List<Map<String, Object>> queryForList(String sql) {
        return queryForList(sql, null, null);
    }

    private List<Map<String, Object>> queryForList(String sql, Object[] paramArr, int[] paramTypeArr) {
        // No connection gives null, which is distinct from the empty list returned when the query
        // runs and finds no rows or fails.
        Connection conn = getConnection();
        if (conn == null) {
            return null;
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<Map<String, Object>> retList = new ArrayList<>();
        try {
            if (debug){
            	logger.info(new StringBuilder("jdbc exeucte query:").append(sql).toString());
            }
            // A forward-only, read-only cursor fits the single pass below. The fetch size asks for
            // the largest value an int can hold, and how that is honoured depends on the driver.
            pstmt = conn.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            pstmt.setFetchSize(Integer.MAX_VALUE);
            pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
            if (ArrayUtil.isNotNull(paramArr)) {
            	if (debug){
            		logger.info(new StringBuilder("jdbc execute query params:").append(Arrays.toString(paramArr)).toString());
            		logger.info(new StringBuilder("jdbc execute query paramTypes:").append(Arrays.toString(paramTypeArr)).toString());
            	}
                for (int i = 0; i < paramArr.length; i++) {
                    // Each value is bound with the type from getArgType, so a null value is sent
                    // as Types.NULL.
                    pstmt.setObject(i + 1, paramArr[i], paramTypeArr[i]);
                }
            }
            rs = pstmt.executeQuery();
            String[] columnNames = getColumnsNameByResultSet(rs);
            Map<String, Object> tmpMap = null;
            while (rs.next()) {
            	tmpMap = new HashMap<>();
            	// If there is no label array, each row is added as an empty map.
            	if(ArrayUtil.isNotNull(columnNames)){
	                for (int i = 0; i < columnNames.length; i++) {
	                    // Values are looked up by label, so each map has one entry for each
	                    // distinct label.
	                    tmpMap.put(columnNames[i], rs.getObject(columnNames[i]));
	                }
            	}
            	retList.add(tmpMap);
            }
        } catch (SQLException e) {
            logger.error(e);
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
        // Rows read before a failure are still returned.
        return retList;
    }

    private List<T> query(String sql, RowMapper<T> rowMapper) {
        return query(sql, null, null, rowMapper);
    }

    /**
     * rowMapper is called once per row with a 0-based index, so it must not be null whenever the
     * query returns rows.
     */
    private List<T> query(String sql, Object[] paramArr, int[] paramTypeArr, RowMapper<T> rowMapper) {
        Connection conn = getConnection();
        if (conn == null) {
            return null;
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<T> retList = new ArrayList<>();
        try {
        	if (debug){
            	logger.info(new StringBuilder("jdbc exeucte query:").append(sql).toString());
            }
            pstmt = conn.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            pstmt.setFetchSize(Integer.MAX_VALUE);
            pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
            if (ArrayUtil.isNotNull(paramArr)) {
            	if (debug){
            		logger.info(new StringBuilder("jdbc execute query params:").append(Arrays.toString(paramArr)).toString());
            		logger.info(new StringBuilder("jdbc execute query paramTypes:").append(Arrays.toString(paramTypeArr)).toString());
            	}
                for (int i = 0; i < paramArr.length; i++) {
                    pstmt.setObject(i + 1, paramArr[i], paramTypeArr[i]);
                }
            }
            rs = pstmt.executeQuery();
            int index = 0;
            while (rs.next()) {
            	T obj = rowMapper.mapRow(rs, index);
                retList.add(obj);
                index++;
            }
        } catch (SQLException e) {
            logger.error(e);
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
        return retList;
    }
    
    /**
     * Passes each row to handler in turn after rs.next() has moved to it, and collects nothing. An
     * SQL error partway through stops further callbacks once it is logged.
     */
    private void query(String sql, Object[] paramArr, int[] paramTypeArr, RowCallbackHandler handler) {
        Connection conn = getConnection();
        if (conn == null) {
            return;
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
        	if (debug){
            	logger.info(new StringBuilder("jdbc exeucte query:").append(sql).toString());
            }
            pstmt = conn.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            pstmt.setFetchSize(Integer.MAX_VALUE);
            pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
            if (ArrayUtil.isNotNull(paramArr)) {
            	if (debug){
            		logger.info(new StringBuilder("jdbc execute query params:").append(Arrays.toString(paramArr)).toString());
            		logger.info(new StringBuilder("jdbc execute query paramTypes:").append(Arrays.toString(paramTypeArr)).toString());
            	}
                for (int i = 0; i < paramArr.length; i++) {
                    pstmt.setObject(i + 1, paramArr[i], paramTypeArr[i]);
                }
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
            	handler.processRow(rs);
            }
        } catch (SQLException e) {
            logger.error(e);
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    }
    
    /**
     * Prefers the data source bound to the current thread through DatasourceThreadLocal and falls
     * back to the injected one. If neither is available or getConnection fails, the error is
     * logged and null is returned, and each caller checks for null and skips execution.
     */
    private Connection getConnection() {
        try {
            if (DatasourceThreadLocal.get() != null) {
                return DatasourceThreadLocal.get().getConnection();
            }
            if (dataSource == null)
                throw new SQLException("未找到数据库，请联系管理员");
            return dataSource.getConnection();
        } catch (SQLException e) {
            logger.error(e);
            e.printStackTrace();
        } 
        return null;
    }

    /**
     * Sets the fallback used whenever the current thread has no data source of its own. Without
     * it, such calls get no connection.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

}
