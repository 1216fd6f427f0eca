/*
 * Builds SQL UPDATE statements and queues them on a SqlExecutor, either one statement per object
 * by id or one conditional statement from accumulated set and where clauses. When given an
 * executor, it only queues and returns 0, leaving commit to that executor's owner; when created
 * through from or byId it takes SqlExecutor.getInstance() and commits at once. The conditional
 * form needs doFrom first, then addSetCause and addWhereCause calls, then commit, which queues the
 * statement and resets both clauses.
 */
package com.tordevo.plugin.spring.comp;

import com.tordevo.plugin.spring.entity.LOrmBaseObject;
import com.tordevo.plugin.spring.enums.SqlCompare;
import com.tordevo.plugin.spring.exception.LOrmException;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SqlUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Update<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(Update.class);

    /**
     * Table metadata and where-clause state for the target class; it is set by doFrom and must be
     * present before any condition method or commit.
     */
    private JdbcOperate<T> opt;
    /**
     * Comma-joined "A.col=?" fragments; setParamList holds their values in the same order.
     */
    private String setCause = "";
    private List<Object> setParamList = new ArrayList<Object>();

    private SqlExecutor executor = null;
    /**
     * True when the executor was supplied by the caller, in which case committing is left to that
     * caller.
     */
    private boolean executorFlag = false;

    Update() {
        // getInstance may return the shared bean, so this Update's commit also commits statements
        // others queued on it.
        executor = SqlExecutor.getInstance();
    }

    Update(SqlExecutor executor) {
        this.executor = executor;
        this.executorFlag = true;
    }

    Update<T> doFrom(Class<T> clz) {
        opt = JdbcOperate.getInstance(clz);
        return this;
    }

    /**
     * Commits at once and returns the total rows affected, 0 when validation fails and -1 when the
     * database commit fails.
     */
    public static int byId(Object... objs) {
        Update exec = new Update<Object>();
        return exec.doUpdate(objs);
    }

    int doUpdate(Object... objs) {
        if (objs == null || objs.length == 0) {
            return 0;
        }

        try {
            // A validation failure on a later object stops the loop and returns 0, but statements
            // already queued for earlier objects stay on the executor.
            for (int i = 0; i < objs.length; i++) {
                doUpdateObj(objs[i]);

                if (objs[i] instanceof LOrmBaseObject) {
                    LOrmBaseObject baseObj = (LOrmBaseObject) objs[i];
                    baseObj.addVAttrUpdate(executor);
                }
            }
        } catch (LOrmException e) {
            logger.error(e);
            e.printStackTrace();
            return 0;
        }

        if (executorFlag) {
            return 0;
        } else {
            return executor.commit();
        }
    }

    private <M> void doUpdateObj(M obj) throws LOrmException {
        Class<M> clz = (Class<M>) obj.getClass();
        JdbcOperate<M> jdbcOpt = JdbcOperate.getInstance(clz);

        // A non-empty result names the field whose value failed validation.
        String validateRet = jdbcOpt.validateColumnValue(obj);
        if (StringUtil.isNotNull(validateRet)) {
            throw new LOrmException("DBERR1003",
                    new StringBuilder("数据库操作失败，字段[").append(validateRet).append("]值校验失败").toString());
        }

        String sql = "";
        List<Object> pstmtParams = new ArrayList<Object>();

        // ORM objects get their SQL and parameters from JdbcOperate; other objects use the class's
        // update template plus the by-id where clause, with named parameters filled from the
        // object's property map.
        if (obj instanceof LOrmBaseObject) {
            sql = jdbcOpt.getUpdateByIdSql(obj, pstmtParams);
        } else {
            sql = new StringBuilder(String.valueOf(jdbcOpt.getUpdateSql())).append(jdbcOpt.getByIdWhereCause())
                    .toString();
            Map<String, Object> params = ReflectUtil.objToMap(obj);
            sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);
        }
        // Empty SQL queues nothing, yet an ORM object is still registered below for vaCommit.
        if (StringUtil.isNotNull(sql)) {
            executor.addSql(sql, pstmtParams);
        }

        if (obj instanceof LOrmBaseObject) {
            executor.addExecObj((LOrmBaseObject) obj);
        }
    }

    public static <T> Update<T> from(Class<T> clz) {
        Update<T> update = new Update<T>();
        return update.doFrom(clz);
    }

    public Update<T> addWhereCause(String name, SqlCompare comp, Object... args) {
        opt.addWhereCause(name, comp, args);
        return this;
    }

    public Update<T> clearWhereCause() {
        opt.clearWhereCause();
        return this;
    }

    public Update<T> addSetCause(String name, Object value) {
        // 仅横表字段可直接set
        if (JdbcOperate.FIELD_TYPE_COL != opt.getFieldType(name)) {
            try {
                throw new LOrmException("DBERR1005",
                        "数据库操作失败，字段[" + name + "]不是横表字段");
            } catch (LOrmException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        if (!opt.validateColumnValue(name, value)) {
            try {
                throw new LOrmException("DBERR1003",
                        "数据库操作失败，字段[" + name + "]值校验失败");
            } catch (LOrmException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        String colName = opt.getColumnNameByFieldName(name);
        // A field with no mapped column is ignored and its value is not recorded.
        if (StringUtil.isNull(colName)) {
            return this;
        }
        // Example: setting fields mapped to columns NAME then AGE with "a" and 3 gives
        // "A.NAME=?,A.AGE=?" and params ["a", 3].
        setCause = setCause + (StringUtil.isNull(setCause) ? "" : ",") + "A." + colName + "=?";
        setParamList.add(value);
        return this;
    }

    public Update<T> clearSetCause() {
        setCause = "";
        setParamList.clear();
        return this;
    }

    public Update<T> clear() {
        clearSetCause();
        clearWhereCause();
        return this;
    }

    public int commit() {
        return commit(false);
    }

    /**
     * Passing true allows an update with no where condition, which affects every row of the table.
     */
    public int commit(boolean doWithNoWhereCause) {
        commitCase(doWithNoWhereCause);
        if (executorFlag) {
            return 0;
        } else {
            return executor.commit();
        }
    }

    private void commitCase(boolean doWithNoWhereCause) {
        // 校验update操作所需的条件
        opt.check(JdbcOperate.OPT_UPDATE);

        // Without that flag an empty where clause throws IllegalStateException before anything is
        // queued.
        if (!doWithNoWhereCause && StringUtil.isNull(opt.getSelfWhereCause())) {
            try {
                throw new Exception(new StringBuilder("类(").append(opt.getClz().getName())
                        .append(")执行sql语句中where条件为空").toString());
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        if (StringUtil.isNull(setCause)) {
            try {
                throw new Exception(new StringBuilder("类(").append(opt.getClz().getName())
                        .append(")执行update操作时set为空").toString());
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        // Set values go first and where values second, matching the order of the placeholders in
        // this statement.
        String updateSql = new StringBuilder("update ").append(opt.getTableName()).append(" A set ").append(setCause)
                .append(" where 1=1 ").append(opt.getSelfWhereCause()).toString();
        List<Object> pstmtParams = new ArrayList<Object>();
        pstmtParams.addAll(setParamList);
        pstmtParams.addAll(opt.getPstmtParams());
        executor.addSql(updateSql, pstmtParams);

        // Resetting both clauses lets the same Update build another statement; the executor's
        // queue is untouched.
        clear();
    }
}
