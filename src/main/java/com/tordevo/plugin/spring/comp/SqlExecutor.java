/*
 * Queues SQL statements with their positional parameters and runs them together in one JDBC
 * transaction on commit. The insert, update and delete helpers and the addSql overloads append
 * entries to execList. ORM objects touched by those helpers are recorded in execObjList so that
 * their vaCommit runs when a commit clears the queue. commit binds each parameter by its runtime
 * class, executes the statements in queue order, writes generated keys back on MySQL, then commits
 * or rolls back the whole batch. The queues belong to the instance, so every caller holding the
 * same instance (for example the Spring bean) adds to one shared batch until commit or clear.
 */
package com.tordevo.plugin.spring.comp;

import com.tordevo.plugin.spring.dao.SpringJdbcDao;
import com.tordevo.plugin.spring.entity.LOrmBaseObject;
import com.tordevo.plugin.spring.threadlocal.DatasourceThreadLocal;
import com.tordevo.sys.enums.DatabaseType;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.SqlUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class SqlExecutor implements Serializable {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(SqlExecutor.class);

    /**
     * Not serialized, so after deserialization it is null and must be set again through
     * setDataSource before commit can open a connection.
     */
    private transient DataSource dataSource;
    /**
     * Pending statements in the order they were added; commit runs them in this order, and a
     * statement's index here is also its slot in the per-statement row counts.
     */
    private List<ExecuteParam> execList = new ArrayList<ExecuteParam>();

    /**
     * Objects whose vaCommit is called by clearAll, which runs after a successful commit or when
     * commit finds nothing queued.
     */
    private List<LOrmBaseObject> execObjList = new ArrayList<LOrmBaseObject>();

    /**
     * Instances are created through the getInstance factories.
     */
    private SqlExecutor() {

    }

    /**
     * When the current thread has a DataSource bound, a new executor on it is returned, so its
     * queue is private to the caller; otherwise the bean named "SqlExecutor" is looked up and its
     * queue may already hold other callers' statements.
     */
    public static SqlExecutor getInstance() {
        if (DatasourceThreadLocal.get() != null) {
            SqlExecutor executor = new SqlExecutor();
            executor.setDataSource(DatasourceThreadLocal.get());
            return executor;
        }
        return SpringUtil.getBean("SqlExecutor", SqlExecutor.class);
    }

    public static SqlExecutor getInstance(DataSource dataSource) {
        SqlExecutor executor = new SqlExecutor();
        executor.setDataSource(dataSource);
        return executor;
    }

    /**
     * Only queues statements built by Insert; nothing reaches the database until commit. A null or
     * empty array is a no-op.
     */
    public SqlExecutor insert(Object... objs) {
        if (objs == null || objs.length == 0) {
            return this;
        }
        new Insert(this).doInsert(objs);
        return this;
    }

    public SqlExecutor update(Object... objs) {
        if (objs == null || objs.length == 0) {
            return this;
        }
        // An Update built with an executor sets its executorFlag, so doUpdate only queues and
        // leaves committing to the owner of this executor.
        new Update<Object>(this).doUpdate(objs);
        return this;
    }

    public SqlExecutor delete(Object... objs) {
        if (objs == null || objs.length == 0) {
            return this;
        }
        new Delete<Object>(this).doDelete(objs);
        return this;
    }

    /**
     * Its commit only queues the built statement and returns 0, so this executor's commit must
     * still be called.
     */
    public <T> Update<T> Update(Class<T> clz) {
        Update<T> upd = new Update<T>(this);
        return upd.doFrom(clz);
    }

    public <T> Delete<T> Delete(Class<T> clz) {
        Delete<T> del = new Delete<T>(this);
        return del.doFrom(clz);
    }

    /**
     * 添加待执行的sql语句，执行时会将参数按顺序填充至sql预编译语句中
     * 
     * @param sql
     *            : 带命名参数的sql语句，参照SqlUtil#getPstmtSql()
     * @param params
     */
    public void addSql(String sql, Map<String, Object> params) {
        List<Object> pstmtParams = new ArrayList<Object>();
        // getPstmtSql returns the statement to prepare and fills pstmtParams, which commit binds
        // by position in list order.
        sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
        execList.add(new SqlParam(sql, pstmtParams));
    }

    /**
     * 添加待执行的sql语句，执行时会将参数按顺序填充至sql预编译语句中
     * 
     * @param sql
     *            : 预编译sql语句
     * @param pstmtParams
     */
    public void addSql(String sql, List<Object> pstmtParams) {
        // The caller's list is stored as given, so changes made to it before commit change what is
        // bound.
        execList.add(new SqlParam(sql, pstmtParams));
    }

    /**
     * 添加待执行的sql语句，执行时会将参数按顺序填充至sql预编译语句中
     * 
     * @param sql
     *            : 预编译sql语句
     * @param pstmtParams
     * @param idFieldName
     *            ：类中存放主键的属性名字，
     * @param insertObj
     *            : 若为insert语句可传递初次插入数据对象，用以接受自动生成的主键值
     */
    public void addSql(String sql, List<Object> pstmtParams, String idFieldName, Object insertObj) {
        SqlParam param = new SqlParam(sql, pstmtParams);
        // After execution on MySQL, each generated key is written into insertObj's idFieldName
        // property by reflection.
        param.setInsertObj(insertObj, idFieldName);
        execList.add(param);
    }

    /**
     * 插入sql语句及预编译参数
     * 
     * @param sql
     * @param pstmtParams
     */
    public void addSql(String sql, Object... pstmtParams) {
        // Example: addSql("update T set a=? where id=?", "x", 5) queues the params ["x", 5]; a
        // null varargs array gives an empty list.
        List<Object> pstmtParamList = new ArrayList<Object>();
        if (pstmtParams != null && pstmtParams.length > 0) {
            for (int i = 0; i < pstmtParams.length; i++) {
                pstmtParamList.add(pstmtParams[i]);
            }
        }
        execList.add(new SqlParam(sql, pstmtParamList));
    }

    /**
     * Counts queued statements that have not yet been committed or cleared.
     */
    public int getPstmtCount() {
        if (ListUtil.isNull(execList)) {
            return 0;
        }
        return execList.size();
    }

    /**
     * Used by Update to register LOrmBaseObjects for vaCommit once their statements are committed.
     */
    void addExecObj(LOrmBaseObject ormObj) {
        execObjList.add(ormObj);
    }

    /**
     * 重置所有缓存数据
     */
    private void clearAll() {
        execList.clear();

        if (ListUtil.isNotNull(execObjList)) {
            for (int i = 0; i < execObjList.size(); i++) {
                execObjList.get(i).vaCommit();
            }
        }
        execObjList.clear();
    }

    /**
     * 提交所有标准化数据库操作造成的数据变更
     * 
     * @return 影响的总行数，失败时返回-1
     */
    public int commit() {
        // With nothing queued no connection is opened, but clearAll still runs so registered
        // objects get vaCommit, and 0 is returned.
        if (ListUtil.isNull(execList)) {
            clearAll();
            return 0;
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        // One row count per queued statement; skipped entries leave 0.
        int[] retArr = new int[execList.size()];

        try {
            conn = dataSource.getConnection();
            // Auto-commit off so all queued statements commit or roll back as one unit.
            conn.setAutoCommit(false);

            for (int i = 0; i < execList.size(); i++) {
                ExecuteParam exec = execList.get(i);
                // Entries reporting not completed are skipped; SqlParam always reports completed.
                if (!exec.isCompleted()) {
                    continue;
                }

                if (SpringJdbcDao.debug) {
                    logger.info(new StringBuilder("sql = ").append(exec.getSql()).append("; params = ")
                            .append(exec.getPstmtParams()).toString());
                }

                // Generated keys are requested for every statement, so the MySQL key read below
                // works for inserts.
                pstmt = conn.prepareStatement(exec.getSql(), PreparedStatement.RETURN_GENERATED_KEYS);
                if (ListUtil.isNotNull(exec.getPstmtParams())) {
                    for (int j = 0; j < exec.getPstmtParams().size(); j++) {
                        Object value = exec.getPstmtParams().get(j);
                        // Parameters are matched by exact class, so subclasses of Date such as
                        // java.sql.Timestamp fall through to setObject; list element j binds to
                        // placeholder j+1, and a null is bound with setString.
                        if (value == null) {
                            pstmt.setString(j + 1, null);
                        } else if (value.getClass() == String.class) {
                            pstmt.setString(j + 1, (String) value);
                        } else if (value.getClass() == Integer.class) {
                            pstmt.setInt(j + 1, (Integer) value);
                        } else if (value.getClass() == Long.class) {
                            pstmt.setLong(j + 1, (Long) value);
                        } else if (value.getClass() == Float.class) {
                            pstmt.setFloat(j + 1, (Float) value);
                        } else if (value.getClass() == Double.class) {
                            pstmt.setDouble(j + 1, (Double) value);
                        } else if (value.getClass() == Date.class) {
                            // A java.util.Date is bound as a Timestamp so the time of day is kept,
                            // not only the date.
                            pstmt.setTimestamp(j + 1, new Timestamp(((Date) value).getTime()));
                        } else if (value.getClass() == BigDecimal.class) {
                            pstmt.setBigDecimal(j + 1, (BigDecimal) value);
                        } else if (value instanceof byte[]) {
                            pstmt.setBytes(j + 1, (byte[]) value);
                        } else {
                            pstmt.setObject(j + 1, value);
                        }
                    }
                }
                retArr[i] = pstmt.executeUpdate();
                // 该数据库类型下回填自动生成的主键值
                if (DatabaseType.MYSQL == DatabaseType.getDatabaseType(conn)) {
                    // Each returned key is read as a long and passed to resetIdValue; if several
                    // rows return keys, the last one is what stays on the object.
                    ResultSet rs = pstmt.getGeneratedKeys();
                    while (rs.next()) {
                        Object idValue = rs.getLong(1);
                        exec.resetIdValue(idValue);
                    }
                    rs.close();
                }
                // Closed per statement; the close in finally covers a statement left open when an
                // exception ends the loop early.
                pstmt.close();
            }

            conn.commit();
        } catch (SQLException e) {
            logger.error(e);
            try {
                if (conn != null) {
                    // Rollback undoes every statement already executed in this batch.
                    conn.rollback();
                }
                // Returning here skips clearAll, so the queued statements and registered objects
                // stay for a later commit unless clear is called.
                return -1;
            } catch (SQLException e1) {
                e1.printStackTrace();
                return -1;
            }

        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null) {
                    try {
                        // Auto-commit is restored before the connection is handed back, and close
                        // runs even if restoring it throws.
                        conn.setAutoCommit(true);
                    } finally {
                        conn.close();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Reached only on success. Example: row counts {1, 3, 0} give a return value of 4.
        clearAll();
        int retCount = 0;
        for (int i = 0; i < retArr.length; i++) {
            retCount = retCount + retArr[i];
        }
        return retCount;
    }

    /**
     * Drops queued statements but keeps execObjList, so registered objects still get vaCommit at
     * the next commit.
     */
    public void clear() {
        execList.clear();
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * One queued statement: its SQL, its parameters in placeholder order, whether commit should
     * run it, and a hook that receives generated keys.
     */
    interface ExecuteParam {

        public String getSql();

        public List<Object> getPstmtParams();

        public boolean isCompleted();

        public void resetIdValue(Object idValue);
    }

    class SqlParam implements ExecuteParam {

        private String sql;
        private List<Object> pstmtParams;

        private String idName;
        private Object insertObj;

        public SqlParam(String sql, List<Object> pstmtParams) {
            this.sql = sql;
            this.pstmtParams = pstmtParams;
        }

        @Override
        public String getSql() {
            return sql;
        }

        @Override
        public List<Object> getPstmtParams() {
            return pstmtParams;
        }

        @Override
        public boolean isCompleted() {
            return true;
        }

        public void setInsertObj(Object insertObj, String idName) {
            this.insertObj = insertObj;
            this.idName = idName;
        }

        @Override
        public void resetIdValue(Object idValue) {
            // Keys are written back only when both an object and a property name were given;
            // otherwise they are discarded.
            if (insertObj != null && StringUtil.isNotNull(idName)) {
                ReflectUtil.setValue(insertObj, idName, idValue);
            }
        }
    }
}
