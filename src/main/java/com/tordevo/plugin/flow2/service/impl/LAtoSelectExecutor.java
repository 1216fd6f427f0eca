/*
 * Runs one SQL query as a flow component and returns its result in one of four shapes chosen by
 * the recordType attribute: a single row map, a list of rows, a page summary map, or one column
 * value. loadConfig rewrites named placeholders of the form ?name into plain ? markers and records
 * the names in order. execute resolves each name from the flow param and passes the values as
 * positional parameters.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.plugin.spring.comp.Page;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;

public class LAtoSelectExecutor implements IFlowAtoService
{
    private static final long serialVersionUID = 3266356344927176703L;

    /**
     * Any recordType outside these four makes execute return null without running the query or
     * logging.
     */
    private static final int RCDTYPE_MAP = 0;
    private static final int RCDTYPE_LIST = 1;
    private static final int RCDTYPE_PAGE = 2;
    private static final int RCDTYPE_VALUE = 3;

    private String id = "";
    private int recordType = RCDTYPE_MAP;
    private String sql = "";
    private List<Object> sqlParamValue = new ArrayList<Object>();
    private List<Integer> sqlParamType = new ArrayList<Integer>();
    /**
     * Created in loadConfig only for page mode and reused by every execute call, so the page
     * figures and records in each result are read from this shared object after searchPage fills
     * it.
     */
    private Page<Map<String, Object>> page = null;

    private String countValueName = "VALUE";

    @Override
    public void loadConfig(Element ele)
    {
        // ELE-id
        this.id = ele.attributeValue("id");
        this.recordType = StringUtil.getInteger(ele.attributeValue("recordType"));

        if (RCDTYPE_PAGE == recordType)
        {
            // PAGE-SIZE
            int pageSize = StringUtil.getInteger(ele.attributeValue("pageSize"));
            // A pageSize that parses to 0 falls back to 20 rows per page.
            if (pageSize == 0)
            {
                pageSize = 20;
            }
            page = new Page<Map<String, Object>>(pageSize);

        }
        else if (RCDTYPE_VALUE == recordType)
        {
            String colValue = ele.attributeValue("valueColumn");
            if (StringUtil.isNotNull(colValue))
            {
                countValueName = colValue;
            }
        }

        // ELE-sql
        String sql = ele.getTextTrim();
        if (StringUtil.isNull(sql))
        {
            // With no SQL text the field stays empty, and execute logs "null" and returns null.
            return;
        }
        // Matches ?name right after an operator, an opening parenthesis, a comma, between or and,
        // and ending at whitespace, a comma, a closing parenthesis or the end. Each match is
        // replaced by the operator, the ? with its leading whitespace, and the terminator,
        // dropping the name. The matcher restarts on the rewritten text because the old offsets no
        // longer hold; rewritten markers have no name after ?, so they are not matched again and
        // names are recorded in text order. Example: "a=?id and b>?x" becomes "a=? and b>?" with
        // names [id, x].
        Pattern p = Pattern.compile("(=|>|<|-|\\+|/|\\*|\\(|between|and|,)(\\s*\\?)([0-9a-zA-Z_-]+)(\\s|,|\\)|$)",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sql);
        StringBuffer sqlBuff = null;
        while (m.find())
        {
            sqlBuff = new StringBuffer();
            m.appendReplacement(sqlBuff,
                    new StringBuilder().append(m.group(1)).append(m.group(2)).append(m.group(4)).toString());
            m.appendTail(sqlBuff);

            sqlParamValue.add(m.group(3));
            sqlParamType.add(LFlowParam.VALUESOURCE_VARIABLE);
            sql = sqlBuff.toString();
            m = p.matcher(sql);
        }

        this.sql = sql;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(LFlowParam param)
    {
        if (StringUtil.isNull(sql))
        {
            param.log("select", "null");
            return null;
        }

        List<Object> pstmtParams = new ArrayList<Object>();
        for (int i = 0; i < sqlParamValue.size(); i++)
        {
            // Names are resolved on each call, so the values reflect the param at the moment this
            // component runs.
            pstmtParams.add(param.getValue(sqlParamType.get(i), sqlParamValue.get(i).toString()));
        }

        Object retObj = null;
        if (this.recordType == RCDTYPE_MAP)
        {
            retObj = Select.searchOne(sql, pstmtParams);
            param.log("select", String.format(" ret=map;sql=%s;params=%s", sql, pstmtParams));
        }
        else if (RCDTYPE_LIST == this.recordType)
        {
            retObj = Select.search(sql, pstmtParams);
            param.log("select", String.format(" ret=list;sql=%s;params=%s", sql, pstmtParams));

        }
        else if (RCDTYPE_PAGE == this.recordType)
        {
            Map<String, Object> retMap = new HashMap<String, Object>();

            // searchPage fills the shared page object, whose fields are then read into a new map
            // under fixed keys.
            Select.searchPage(sql, pstmtParams, page);
            retMap.put("pageCount", page.getPageCount());
            retMap.put("pageNum", page.getPageNum());
            retMap.put("pageSize", page.getPageSize());
            retMap.put("recordCount", page.getRecordCount());
            retMap.put("list", page.getRecords());

            retObj = retMap;

            param.log(
                    "select",
                    String.format(" ret=page;num=%5d;size=%5d;sql=%s;params=%s", page.getPageNum(), page.getPageSize(),
                            sql, pstmtParams));

        }
        else if (RCDTYPE_VALUE == this.recordType)
        {
            retObj = Select.getCountValueByName(this.countValueName, sql, pstmtParams);
            param.log("select",
                    String.format(" ret=value;column=%s;sql=%s;params=%s", this.countValueName, sql, pstmtParams));

        }

        return retObj;
    }

    @Override
    public String getCompId()
    {
        return this.id;
    }

}
