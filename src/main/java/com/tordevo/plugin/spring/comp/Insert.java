/*
 * Queues INSERT statements for objects on a SqlExecutor. With its own executor it commits them and
 * reports success when the commit count is positive. Each object gets its id initialized and its
 * column values validated, and its related objects from getVaInsertList are inserted ahead of it.
 * With a shared executor nothing is committed here.
 */
package com.tordevo.plugin.spring.comp;

import com.tordevo.plugin.spring.entity.LOrmBaseObject;
import com.tordevo.plugin.spring.exception.LOrmException;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.SqlUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Insert implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(Insert.class);

	private SqlExecutor executor = null;
	private boolean executorFlag = false;

	Insert()
	{
		this.executor = SqlExecutor.getInstance();
	}

	Insert(SqlExecutor executor)
	{
		this.executor = executor;
		this.executorFlag = true;
	}

	public static boolean values(Object... objs)
	{
		Insert exec = new Insert();
		return exec.doInsert(objs);
	}

	boolean doInsert(Object... objs)
	{
		if (objs == null || objs.length == 0)
		{
			// Nothing to insert counts as success.
			return true;
		}

		try
		{
			for (int i = 0; i < objs.length; i++)
			{
				doInsertObj(objs[i]);
			}
		}
		catch (LOrmException e)
		{
			// A validation failure or any other LOrmException returns false without committing.
			logger.error(e);
			e.printStackTrace();
			return false;
		}

		if (executorFlag)
		{
			return true;
		}
		int count = executor.commit();
		if (count > 0)
		{
			return true;
		}
		return false;
	}

	private <T> void doInsertObj(T obj) throws LOrmException
	{
		Class<T> clz = (Class<T>) obj.getClass();
		JdbcOperate<T> jdbcOpt = JdbcOperate.getInstance(clz);

		String idFieldName = jdbcOpt.initIdValue(obj);

		// A non-empty result names the failing field and aborts the insert with DBERR1003.
		String validateRet = jdbcOpt.validateColumnValue(obj);
		if (StringUtil.isNotNull(validateRet))
		{
			throw new LOrmException("DBERR1003", new StringBuilder("数据库操作失败，字段[").append(validateRet).append("]校验失败").toString());
		}

		String sql = jdbcOpt.getInsertSql();

		Map<String, Object> params = ReflectUtil.objToMap(obj);
		List<Object> pstmtParams = new ArrayList<>();
		sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);

		// Related objects go to executor.insert before this object's statement is added, so they
		// are queued first.
		List<Object> objList = jdbcOpt.getVaInsertList(obj);
		if (ListUtil.isNotNull(objList))
		{
			for (int i = 0; i < objList.size(); i++)
			{
				this.executor.insert(objList.get(i));
			}
		}

		if (StringUtil.isNull(idFieldName))
		{
			this.executor.addSql(sql, pstmtParams);
		}
		else
		{
			this.executor.addSql(sql, pstmtParams, idFieldName, obj);
		}

		if (obj instanceof LOrmBaseObject)
		{
			this.executor.addExecObj((LOrmBaseObject) obj);
		}
	}

}
