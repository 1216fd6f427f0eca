/*
 * Queues DELETE statements on a SqlExecutor in one of two ways. byId queues one statement per
 * object, keyed by its id. from, addWhereCause and commit queue one statement per class, filtered
 * by where clauses. A Delete from the no-argument constructor owns its executor, commits it and
 * returns the executor's count. One built with a shared executor only queues statements and
 * returns 0, leaving the commit to that executor's owner.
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

public class Delete<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(Delete.class);

	private JdbcOperate<T> opt;
	private SqlExecutor executor = null;
	private boolean executorFlag = false;

	Delete()
	{
		this.executor = SqlExecutor.getInstance();
	}

	Delete(SqlExecutor executor)
	{
		this.executor = executor;
		this.executorFlag = true;
	}

	Delete<T> doFrom(Class<T> clz)
	{
		this.opt = JdbcOperate.getInstance(clz);
		return this;
	}

	public static int byId(Object... objs)
	{
		Delete exec = new Delete();
		return exec.doDelete(objs);
	}

	int doDelete(Object... objs)
	{
		// With no objects it returns 0 and does not touch the executor.
		if (objs == null || objs.length == 0)
		{
			return 0;
		}

		try
		{
			for (int i = 0; i < objs.length; i++)
			{
				// A LOrmBaseObject is handed the same executor through addVAttrDelete before its
				// own delete is queued.
				if (objs[i] instanceof LOrmBaseObject)
				{
					LOrmBaseObject baseObj = (LOrmBaseObject) objs[i];
					baseObj.addVAttrDelete(executor);
				}
				doDeleteObj(objs[i]);
			}
		}
		catch (LOrmException e)
		{
			// Any LOrmException stops the loop and returns 0 without a commit.
			logger.error(e);
			e.printStackTrace();
			return 0;
		}

		if (executorFlag)
		{
			return 0;
		}

		return executor.commit();
	}

	private <M> void doDeleteObj(M obj) throws LOrmException
	{
		Class<M> clz = (Class<M>) obj.getClass();
		JdbcOperate<M> jdbcOpt = JdbcOperate.getInstance(clz);
		// The class's delete SQL is followed by its by-id where clause. For a LOrmBaseObject the
		// values come from getObjectInitValue, otherwise from ReflectUtil.objToMap.
		String sql = new StringBuilder(String.valueOf(jdbcOpt.getDeleteSql())).append(jdbcOpt.getByIdWhereCause()).toString();

		Map<String, Object> params = null;
		if (obj instanceof LOrmBaseObject)
		{
			params = ((LOrmBaseObject) obj).getObjectInitValue();
		}
		else
		{
			params = ReflectUtil.objToMap(obj);
		}
		List<Object> pstmtParams = new ArrayList<>();
		sql = SqlUtil.getPstmtSql(sql, params, pstmtParams);

		this.executor.addSql(sql, pstmtParams);

		if (obj instanceof LOrmBaseObject)
		{
			this.executor.addExecObj((LOrmBaseObject) obj);
		}
	}

	public static <T> Delete<T> from(Class<T> clz)
	{
		Delete<T> delete = new Delete<>();
		return delete.doFrom(clz);
	}

	public Delete<T> addWhereCause(String name, SqlCompare comp, Object... args)
	{
		this.opt.addWhereCause(name, comp, args);
		return this;
	}

	public Delete<T> clearWhereCause()
	{
		this.opt.clearWhereCause();
		return this;
	}

	public int commit()
	{
		return commit(false);
	}

	public int commit(boolean doWithNoWhereCause)
	{
		commitCase(doWithNoWhereCause);

		if (executorFlag)
		{
			return 0;
		}

		return executor.commit();
	}

	private void commitCase(boolean doWithNoWhereCause)
	{
		this.opt.check(JdbcOperate.OPT_DELETE);

		// Without a where clause the delete would match every row, so it is refused with
		// IllegalStateException unless doWithNoWhereCause is true.
		if (!doWithNoWhereCause && StringUtil.isNull(this.opt.getSelfWhereCause()))
		{
			try
			{
				throw new Exception(new StringBuilder("类(").append(this.opt.getClz().getName()).append(")执行sql语句中where条件为空").toString());
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		String sql = new StringBuilder(String.valueOf(this.opt.getDeleteSql())).append(this.opt.getSelfWhereCause()).toString();
		List<Object> pstmtParams = this.opt.getPstmtParams();
		// After queuing, opt is replaced with a fresh JdbcOperate for the same class, so earlier
		// where clauses do not carry over if this Delete is used again.
		this.executor.addSql(sql, pstmtParams);

		// clear
		this.opt = JdbcOperate.getInstance(this.opt.getClz());
	}
}
