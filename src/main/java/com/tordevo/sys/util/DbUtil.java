/*
 * Wraps plain JDBC for a few jobs: opening a connection, running a parameterized query into maps
 * keyed by column label, reading a table's columns, primary keys and Oracle index definitions,
 * mapping java.sql.Types codes to Java class names, and running update or DDL statements in one
 * transaction. The caller owns each Connection. These methods close the statements and result sets
 * they open, but never the connection. Errors are printed and turned into return values (null, -1
 * or a default) rather than thrown, so callers must check results. getColumnsInfo emits
 * ColumnType, Precision and Scale as strings, which is the form getJavaClass takes.
 */
package com.tordevo.sys.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 * 
 */
public class DbUtil {

    /**
     * 获取查询结果列表
     * @param conn 数据库连接
     * @param sql 执行SQL语句
     * @param params 参数
     * @return 结果列表,连接为空或执行失败时返回 null
     */
    public static List<Map<String, Object>> queryList(Connection conn, String sql, Map<String, Object> params)
    {
        if( conn==null ) { // 判断数据库连接是否为空
            // The exception is thrown and caught at once only so that a stack trace is printed;
            // the caller just receives null.
            try { throw new Exception(String.format("数据库连接为null")); }
            catch (Exception e) { e.printStackTrace(); }
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // 列表信息
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            // SqlUtil.getPstmtSql rewrites the SQL and fills paramList. The loop below binds the
            // entries in list order to placeholders 1..n, so that order must match the rewritten
            // SQL.
            List<Object> paramList = new ArrayList<Object>();
            sql = SqlUtil.getPstmtSql(sql, params, paramList);
            pstmt = conn.prepareStatement(sql);
            for( int i = 0; i < paramList.size(); i++ ) { // 设置参数信息
                Object value = paramList.get(i);// 获取某一个参数信息
                // A null value is bound through setString with null, not through setNull.
                if( value == null ) {
                    pstmt.setString(i+1, null);
                } else if( value.getClass() == String.class ) {
                    pstmt.setString(i+1, (String) value);
                } else if( value.getClass() == Integer.class ) {
                    pstmt.setInt(i+1, (Integer) value);
                } else if( value.getClass() == Long.class ) {
                    pstmt.setLong(i+1, (Long) value);
                } else if( value.getClass() == Double.class ) {
                    pstmt.setDouble(i+1, (Double) value);
                } else if(value.getClass() == Date.class) {
                    // A java.util.Date keeps its time part, because it is bound as a Timestamp
                    // with the same millisecond value.
                    pstmt.setTimestamp(i+1, new Timestamp(((Date) value).getTime()));
                } else if( value instanceof byte[] ) {
                    pstmt.setBytes(i+1, (byte[]) value);
                } else {
                    pstmt.setObject(i+1, value); // 其余类型交由驱动绑定
                }
            }
            rs = pstmt.executeQuery(); // 执行查询
            String[] colNames = getColNames(rs.getMetaData()); // 获取字段名称(数组下标和字段顺序一一对应)
            while(rs.next()) {
                Map<String, Object> lineMap = new HashMap<String, Object>(); // 获取某一行的所有信息
                for( int i = 0; i < colNames.length; i++ ) { // 获取本行某一个列的信息
                    // Keys are column labels, which are aliases when the SQL gives them, so two
                    // columns with the same label collapse into one key.
                    lineMap.put(colNames[i], rs.getObject(colNames[i]));
                }
                list.add(lineMap); // 将列信息添加到行列表
            }
        }catch(SQLException e){
            e.printStackTrace();
            return null; // 执行失败返回 null,与无数据的空列表区分
        }finally{
            // The result set is closed before its statement, and the connection is left open for
            // the caller.
            try{
                if(rs != null) { rs.close(); }
                if(pstmt != null) { pstmt.close(); }
            }catch(SQLException e){ e.printStackTrace(); }
        }
        return list;
    }

    /**
     * 获取列名称
     * @param rsmd 结果集元数据
     * @return 字段名称数组
     */
    private static String[] getColNames(ResultSetMetaData rsmd)
    {
        String[] colNames = null;
        try {
            int count = rsmd.getColumnCount();
            colNames = new String[count];
            for(int i = 0; i < count; i++){
                // The label, not the column name, is used so that keys match the names getObject
                // reads in queryList. On SQLException the array comes back null or only partly
                // filled.
                colNames[i] = rsmd.getColumnLabel(i+1);
            }
        }catch(SQLException e){ e.printStackTrace(); }
        return colNames;
    }

    /**
     * 获取查询结果的第一行
     * @param conn 数据库连接
     * @param sql 执行SQL语句
     * @param params 参数
     * @return 第一行数据,无数据时返回 null
     */
    public static Map<String, Object> queryOne(Connection conn, String sql, Map<String, Object> params)
    {
        // All rows are fetched and every row after the first is discarded, so a query matching
        // many rows still reads them all.
        List<Map<String, Object>> list = queryList(conn, sql, params);
        return ListUtil.isNotNull(list)?list.get(0):null;
    }

    /**
     * 连接数据库
     * @param driver 驱动类
     * @param url    数据库地址
     * @param username 用户名
     * @param password 密码
     * @return 数据库连接
     */
    public static Connection getConnection(String driver, String url, String username, String password)
    {
        try {
            // Loading the driver class lets it register with DriverManager before the connection
            // is requested. Either failure prints the trace and returns null.
            Class.forName(driver);
            return DriverManager.getConnection(url, username, password);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取表的列信息、主键和索引信息
     * @param conn 数据库连接
     * @param tableName 表名
     * @param columnInfos 列信息,每列包含:
     * <p>
     *      <li>ColumnName
     *      <li>ColumnLabel
     *      <li>ColumnType
     *      <li>ColumnTypeName
     *      <li>ColumnDisplaySize
     *      <li>ColumnClassName
     *      <li>Scale
     *      <li>Precision
     *      <li>Nullable
     *      <br>
     * </p>
     * @param pkNames 主键列名
     * @param dbIndexMap 索引名 -> [唯一性, 列名...]
     */
    public static void getColumnsInfo(Connection conn, String tableName,
            List<Map<String, String>> columnInfos, List<String> pkNames, Map<String, List<String>> dbIndexMap)
    {
        // 将表名统一转化为大写格式 : Oracle 数据库中数据统一为大写(如果不是 Oracle 可以去掉这个字段)
        tableName = tableName.toUpperCase();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            if(columnInfos != null){
                columnInfos.clear(); // 清空列表
                // WHERE 1=0 matches no rows, so the query yields only the result set metadata for
                // the table's columns.
                String sql = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE 1=0").toString();
                pstmt = conn.prepareStatement(sql);
                rs = pstmt.executeQuery();
                ResultSetMetaData rsmd = rs.getMetaData();
                int count = rsmd.getColumnCount();
                Map<String, String> tempMap = null;
                for( int i = 0; i < count; i++ ) { // 循环获取
                    tempMap = new HashMap<String, String>();
                    tempMap.put("ColumnName", rsmd.getColumnName(i+1));
                    tempMap.put("ColumnLabel", rsmd.getColumnLabel(i+1));
                    // Numeric metadata is stored as decimal strings, so every map value is a
                    // String; for example, VARCHAR becomes "12".
                    tempMap.put("ColumnType", new StringBuilder(String.valueOf(rsmd.getColumnType(i+1))).toString());
                    tempMap.put("ColumnTypeName", rsmd.getColumnTypeName(i+1));
                    tempMap.put("ColumnDisplaySize", new StringBuilder(String.valueOf(rsmd.getColumnDisplaySize(i+1))).toString());
                    tempMap.put("ColumnClassName", rsmd.getColumnClassName(i+1));
                    tempMap.put("Scale", new StringBuilder(String.valueOf(rsmd.getScale(i+1))).toString());
                    tempMap.put("Precision", new StringBuilder(String.valueOf(rsmd.getPrecision(i+1))).toString());
                    // Nullable holds the ResultSetMetaData code: 0 for no nulls, 1 for nullable, 2
                    // for unknown.
                    tempMap.put("Nullable", new StringBuilder(String.valueOf(rsmd.isNullable(i+1))).toString());
                    columnInfos.add(tempMap); // 将列信息添加到行列表
                }
            }

            // 主键-注意主键信息中不区分大小写
            if( pkNames != null ) {
                pkNames.clear(); // 清空
                String schema = null; // 模式名称
                String tname = tableName; // 表名
                // Only the first dot splits the name, so "HR.EMP" gives schema HR and table EMP.
                // Without a dot the schema stays null, and getPrimaryKeys then does not narrow by
                // schema.
                int tindex = tableName.indexOf("."); // 查找表名中的"."--此段本身就是处理模式名称的(例如 user.tableName)
                if( tindex != -1 ) {
                    schema = tableName.substring(0, tindex); // "."前面的是模式名称
                    tname = tableName.substring(tindex+1); // "."后面的是表名称
                }
                if(rs != null) { rs.close(); }
                rs = conn.getMetaData().getPrimaryKeys(null, schema, tname);
                while(rs.next()){ pkNames.add(rs.getString("COLUMN_NAME")); } // 【注意】不区分大小写
            }

            // 索引信息：注意索引信息中区分大小写-只对oracle支持
            if( dbIndexMap != null ) {
                dbIndexMap.clear();
                // USER_IND_COLUMNS and USER_INDEXES are Oracle dictionary views listing the
                // current user's objects, so this step works only on Oracle.
                String sql = new StringBuilder().append("SELECT A.INDEX_NAME,A.TABLE_NAME,A.COLUMN_NAME,B.UNIQUENESS")
                    .append(" FROM USER_IND_COLUMNS A LEFT OUTER JOIN USER_INDEXES B")
                    .append(" ON A.INDEX_NAME=B.INDEX_NAME")
                    .append(" WHERE A.TABLE_NAME=?")
                    .toString();
                if(rs != null) { rs.close(); }
                if(pstmt != null) { pstmt.close(); }
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, tableName);
                rs = pstmt.executeQuery();
                List<String> indexNameList = null;
                while(rs.next()) {
                    String indexName = rs.getString("INDEX_NAME");
                    // The first row of an index creates its list with UNIQUENESS as element 0, and
                    // each row then appends its column in the order rows arrive. For example, a
                    // unique index IDX1 on A and B gives IDX1 -> [UNIQUE, A, B].
                    if( dbIndexMap.containsKey(indexName) ) {
                        indexNameList = dbIndexMap.get(indexName);
                    } else {
                        indexNameList = new ArrayList<String>();
                        indexNameList.add(rs.getString("UNIQUENESS"));
                    }
                    indexNameList.add(rs.getString("COLUMN_NAME"));
                    dbIndexMap.put(indexName, indexNameList); // 添加数据
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally{
            try {
                if(rs != null) { rs.close(); }
                if(pstmt != null) { pstmt.close(); }
            } catch (SQLException e) { e.printStackTrace(); }
        }
    }

    /**
     * 根据数据库列类型获取java相应的类型
     * @param columnType 数据库列类型
     * @param precision 精度
     * @param scale 位数
     * @return 相应的java类型
     */
    public static String getJavaClass(String columnType, String precision, String scale){
        // A code not listed below keeps this default after the default branch prints its trace.
        String javaClass = "java.lang.String";
        int columnTypeInt = StringUtil.getInteger(columnType);
        switch(columnTypeInt){
            case Types.NCHAR:      // NCHAR
            case Types.CHAR:       // CHAR
            case Types.VARCHAR:    // VARCHAR2
            // BLOB and CLOB also map to String here.
            case Types.BLOB:       // BLOB
            case Types.CLOB:       // CLOB
            case Types.NVARCHAR:   // NVARCHAR2(在 hibernate 中没有说明) 用来支持国际化字符集的
                javaClass = "java.lang.String";
             break;

            case Types.DATE:       javaClass = "java.util.Date"; break;        // DATE
            case Types.TIME:       javaClass = "java.util.Date"; break;        // TIME
            case Types.TIMESTAMP:  javaClass = "java.util.Date"; break;        // TIMESTAMP
            case Types.NCLOB:      javaClass = "java.lang.String"; break;      // NCLOB(Oracle的NCLOB用来支持国际化字符集的)
            case Types.TINYINT:    javaClass = "java.lang.Integer"; break;     /* TINYINIT(最小3，最大4) TINYINT */
            case Types.INTEGER:    javaClass = "java.lang.Integer"; break;     // INTEGER INT(相当于 int)
            // BOOLEAN and BIT both map to Integer, not Boolean.
            case Types.BOOLEAN:    javaClass = "java.lang.Integer"; break;     // BOOLEAN
            case Types.BIGINT:     javaClass = "java.lang.Long"; break;        // BINGINT(最小19，最大20)
            case Types.BIT:        javaClass = "java.lang.Integer"; break;     // BIT
            // NUMERIC is decided by scale first and then precision. NUMERIC(10,2) gives Double,
            // NUMERIC(10,0) gives Long and NUMERIC(4,0) gives Integer, with 6 digits and up
            // becoming Long.
            case Types.NUMERIC:                                            // NUMBERS(Hibernate 中好像没有该类型)
                int scaleInt = StringUtil.getInteger(scale); // 小数点精度（位数）
                if( scaleInt > 0 ) {
                    javaClass = "java.lang.Double";
                } else {
                    int precisionInt = StringUtil.getInteger(precision); // 数字长度
                    if( precisionInt > 5 ) {
                        javaClass = "java.lang.Long";
                    } else {
                        javaClass = "java.lang.Integer";
                    }
                }
             break;
            case Types.FLOAT:      javaClass = "java.lang.Double"; break;      // FLOAT(6)
            case Types.DOUBLE:     javaClass = "java.lang.Double"; break;      // DOUBLE(8)
            // DECIMAL always maps to Double whatever its scale, unlike NUMERIC.
            case Types.DECIMAL:    javaClass = "java.lang.Double"; break;      // DECIMAL(3) DOUBLE
            default:
                try { throw new Exception(String.format("未定义的数据库字段类型(%s)", columnTypeInt)); }
                catch (Exception e) { e.printStackTrace(); }
        }
        return javaClass;
    }

    /**
     * 执行 sql 语句,并返回 sql 语句的执行结果, execute此方法可以执行insert，update或delete语句，也可以执行create，alter或drop等语句。
     * @param conn 数据库连接
     * @param sql 要执行的sql语句
     * @return 0:无影响行数   -1:执行失败   >0:影响条数
     */
    public static int execute(Connection conn, String sql) {
        // A single statement goes through the list version, so it also runs in its own
        // transaction.
        List<String> sqlList = new ArrayList<String>();
        sqlList.add(sql);
        return execute(conn, sqlList); // 返回
    }

    /**
     * 在一个事务中执行多条 sql 语句,并返回影响的总条数, execute此方法可以执行insert，update或delete语句，也可以执行create，alter或drop等语句。
     * @param conn 数据库连接
     * @param sqlList 要执行的sql语句列表
     * @return 0:列表为空或无影响行数   -1:执行失败   >0:影响条数
     */
    public static int execute(Connection conn, List<String> sqlList) {
        if( ListUtil.isNull(sqlList) ) { return 0; } // 为空时返回 0
        PreparedStatement pstmt = null;
        // Holds each statement's update count by position; the counts are summed only after commit
        // succeeds.
        int[] retArr = new int[sqlList.size()];
        try {
            conn.setAutoCommit(false); // 关闭自动提交
            for( int i = 0; i < sqlList.size(); i++ ) {
                String sql = sqlList.get(i); // 获取sql语句
                if(pstmt != null){ pstmt.close(); } // 关闭上一条语句
                pstmt = conn.prepareStatement(sql); // 获取预编译执行语句
                // executeUpdate returns 0 for DDL such as CREATE, so a batch of only DDL reports 0
                // even when it succeeds.
                retArr[i] = pstmt.executeUpdate();
            }
            // One commit covers every statement. On the first SQLException, rollback also undoes
            // the statements that already ran.
            conn.commit();
        }catch(SQLException e){
            try { conn.rollback(); } catch (SQLException e1) { e1.printStackTrace(); }
            // The finally block still runs after this return, closing the statement and resetting
            // auto-commit.
            return -1;
        }finally{
            try{
                if(pstmt != null){ pstmt.close(); }
                // Auto-commit is forced to true even if it was false before the call, so the
                // caller's earlier mode is not kept.
                if(conn != null) { conn.setAutoCommit(true); } // 注意置为 true
            }catch(SQLException e){ e.printStackTrace(); }
        }
        int retCount = 0; // 返回数量
        // For example, an insert of 1 row followed by an update of 3 rows returns 4.
        for( int i = 0; i < retArr.length; i++ ) { retCount += retArr[i]; }
        return retCount;
    }

}
