/*
 * Runs SQL using the current thread's parameters from ExecuteParamLocal as named bind values. It
 * offers single-row, list and paged queries, plus a batch of DML statements committed together
 * through SqlExecutor. The paged form reads pageSize and pageNum from the same parameter store
 * when they are not passed in.
 */
package com.tordevo.plugin.webmvc.execute;

import com.tordevo.plugin.spring.comp.Page;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.comp.SqlExecutor;
import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.threadlocal.ExecuteParamLocal;
import com.tordevo.sys.datastruct.Var;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.SqlUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlExecutorImpl
{
    public static Map<String, Object> executeSqlOne(String sql)
    {
        List<Map<String, Object>> list = Select.search(sql, ExecuteParamLocal.getParams().getObjectMap());
        
        // Only the first row is returned, and other rows are dropped. An empty or null result
        // gives null.
        return ListUtil.isNull(list) ? null : list.get(0); 
    }
    
    public static List<Map<String, Object>> executeSqlList(String sql)
    {
        return Select.search(sql, ExecuteParamLocal.getParams().getObjectMap());
    }

    public static Map<String, Object> executeSqlPage(String sql)
    {
        Var pageSizeObj = ExecuteParamLocal.getParam("pageSize");
        Var pageNumObj = ExecuteParamLocal.getParam("pageNum");
        
        // An absent pageSize defaults to 20 and an absent pageNum to 1. For example, pageSize "50"
        // with no pageNum queries page 1 of 50 rows.
        int pageSize = pageSizeObj != null && !pageSizeObj.isNull() ? StringUtil.getInteger(pageSizeObj.toString()) : 20;
        int pageNum = pageNumObj != null && !pageNumObj.isNull() ? StringUtil.getInteger(pageNumObj.toString()) : 1;
        
        return executeSqlPage(sql, pageNum, pageSize);
    }
    
    public static Map<String, Object> executeSqlPage(String sql, int pageNum, int pageSize)
    {
        Map<String, Object> retMap = new HashMap<String, Object>();
        
        // Page takes the page size first and the page number second, the reverse of this method's
        // parameters.
        Page<Map<String, Object>> page = new Page<Map<String, Object>>(pageSize, pageNum);
        
        // searchPage fills the page object in place with its counts and records, which are then
        // copied into the returned map under fixed keys.
        Select.searchPage(sql, ExecuteParamLocal.getParams().getObjectMap(), page);

        retMap.put("pageSize", page.getPageSize());
        retMap.put("pageNum", page.getPageNum());
        retMap.put("pageCount", page.getPageCount());
        retMap.put("recordCount", page.getRecordCount());
        retMap.put("list", page.getRecords());
        
        return retMap;
    }
    
    public static int executeDmlSqls(String... sqls) throws RequestException
    {
        // A null or empty array returns 0 without touching the database.
        if (ArrayUtil.isNull(sqls))
        {
            return 0;
        }

        SqlExecutor executor = SqlExecutor.getInstance();
        
        for (int i = 0; i < sqls.length; i++)
        {
            List<Object> pstmtParams = new ArrayList<Object>();
            // SqlUtil turns each named-parameter statement into prepared-statement SQL and appends
            // the values it needs, in order, to a list kept separately per statement.
            String tempSql = SqlUtil.getPstmtSql(sqls[i], ExecuteParamLocal.getParams().getObjectMap(), pstmtParams);
            
            executor.addSql(tempSql, pstmtParams);
        }
        
        // All queued statements go through a single commit call. A negative count signals failure
        // and is reported as code 61.
        int count = executor.commit();
        
        if (count < 0)
        {
            throw new RequestException("61", "执行失败，数据库操作异常");
        }
        
        return count;
    }
}
