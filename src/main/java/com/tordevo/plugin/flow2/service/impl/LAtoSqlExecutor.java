/*
 * Builds a batch of write statements from an XML element and runs them through SqlExecutor as one
 * flow component. loadConfig turns each insert, update, delete and execute child into three parts:
 * a SQL string with positional ? markers, a list of parameter expressions and a list of their
 * value sources. It appends these to parallel lists in document order and ignores children with
 * other names. execute resolves each statement's parameters from the flow param, queues every
 * statement with addSql and calls commit once, returning the count commit reports.
 */
package com.tordevo.plugin.flow2.service.impl;

import com.tordevo.plugin.flow2.entity.LFlowParam;
import com.tordevo.plugin.flow2.service.IFlowAtoService;
import com.tordevo.plugin.spring.comp.SqlExecutor;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;

public class LAtoSqlExecutor implements IFlowAtoService
{
    private static final long serialVersionUID = 8371761115118270923L;

    private String id = "";

    /**
     * Index i in sqlList, sqlParamValues and sqlParamTypes describes the same statement; each
     * loader appends to all three together or to none.
     */
    private List<String> sqlList = new ArrayList<String>();
    private List<List<Object>> sqlParamValues = new ArrayList<List<Object>>();
    private List<List<Integer>> sqlParamTypes = new ArrayList<List<Integer>>();

    @Override
    public void loadConfig(Element ele)
    {
        id = ele.attributeValue("id");

        // Children are handled in document order, which is also the order in which execute queues
        // the statements.
        List<Element> eleList = ele.elements();
        if (ListUtil.isNotNull(eleList))
        {
            Element tempEle = null;
            for (int i = 0; i < eleList.size(); i++)
            {
                tempEle = eleList.get(i);

                String name = tempEle.getName();
                if ("insert".equals(name))
                {
                    loadInsertXml(tempEle);
                }
                else if ("update".equals(name))
                {
                    loadUpdateXml(tempEle);
                }
                else if ("delete".equals(name))
                {
                    loadDeleteXml(tempEle);
                }
                else if ("execute".equals(name))
                {
                    loadExecuteXml(tempEle);
                }
            }
        }
    }

    /**
     * Builds "insert into [schema.]table (c1,c2) values (?,?)" with one marker per column element.
     * The column's text is its value expression and its source attribute is the value source.
     */
    private void loadInsertXml(Element ele)
    {
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append("insert into ");

        String schema = ele.attributeValue("schema");
        if (StringUtil.isNotNull(schema))
        {
            sqlBuff.append(ele.attributeValue("schema")).append(".");
        }
        sqlBuff.append(ele.attributeValue("tableName")).append(" (");

        // Counts the columns so far; the count decides where commas go and how many ? markers
        // follow.
        int valueCount = 0;

        List<Object> pstmtParamValues = new ArrayList<Object>();
        List<Integer> pstmtParamTypes = new ArrayList<Integer>();
        List<Element> columnEles = ele.elements("column");
        if (ListUtil.isNotNull(columnEles))
        {
            Element colEle = null;
            for (int i = 0; i < columnEles.size(); i++)
            {
                colEle = columnEles.get(i);

                if (valueCount > 0)
                {
                    sqlBuff.append(",");
                }

                sqlBuff.append(colEle.attributeValue("name"));

                // type
                pstmtParamTypes.add(StringUtil.getInteger(colEle.attributeValue("source")));

                // value
                pstmtParamValues.add(colEle.getTextTrim());

                valueCount++;
            }
        }

        // An insert with no column elements adds nothing to the three lists.
        if (valueCount == 0)
        {
            return;
        }

        sqlBuff.append(") values (");
        for (int i = 0; i < valueCount; i++)
        {
            if (i != 0)
            {
                sqlBuff.append(",");
            }
            sqlBuff.append("?");
        }
        sqlBuff.append(")");

        sqlList.add(sqlBuff.toString());
        sqlParamValues.add(pstmtParamValues);
        sqlParamTypes.add(pstmtParamTypes);
    }

    /**
     * Builds "update [schema.]table set a=?,b=? where 1=1 and k=?". Set parameters are added
     * before where parameters, matching the order of their markers in the text. Example: sets a
     * and b with where k give the parameter list [a value, b value, k value]. An update with no
     * set elements adds no statement.
     */
    private void loadUpdateXml(Element ele)
    {
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append("update ");

        String schema = ele.attributeValue("schema");
        if (StringUtil.isNotNull(schema))
        {
            sqlBuff.append(ele.attributeValue("schema")).append(".");
        }
        sqlBuff.append(ele.attributeValue("tableName")).append(" set ");

        List<Object> pstmtParamValues = new ArrayList<Object>();
        List<Integer> pstmtParamTypes = new ArrayList<Integer>();
        List<Element> setEles = ele.elements("set");
        if (ListUtil.isNull(setEles))
        {
            return;
        }
        Element setEle = null;
        for (int i = 0; i < setEles.size(); i++)
        {
            setEle = setEles.get(i);

            if (i != 0)
            {
                sqlBuff.append(",");
            }
            sqlBuff.append(setEle.attributeValue("column")).append("=?");

            // type
            pstmtParamTypes.add(StringUtil.getInteger(setEle.attributeValue("source")));

            // value
            pstmtParamValues.add(setEle.getTextTrim());
        }

        // The fixed 1=1 lets each where column be appended with " and " without a first-clause
        // case; with no where elements the statement has no other condition.
        sqlBuff.append(" where 1=1");

        List<Element> whereEles = ele.elements("where");
        if (ListUtil.isNotNull(whereEles))
        {
            Element whereEle = null;
            for (int i = 0; i < whereEles.size(); i++)
            {
                whereEle = whereEles.get(i);

                sqlBuff.append(" and ").append(whereEle.attributeValue("column")).append("=?");

                // type
                pstmtParamTypes.add(StringUtil.getInteger(whereEle.attributeValue("source")));

                // value
                pstmtParamValues.add(whereEle.getTextTrim());
            }
        }

        sqlList.add(sqlBuff.toString());
        sqlParamValues.add(pstmtParamValues);
        sqlParamTypes.add(pstmtParamTypes);
    }

    /**
     * Builds "delete from [schema.]table where 1=1 and k=?" with one condition per where element;
     * a delete with no where elements adds no statement.
     */
    private void loadDeleteXml(Element ele)
    {
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append("delete from ");

        String schema = ele.attributeValue("schema");
        if (StringUtil.isNotNull(schema))
        {
            sqlBuff.append(ele.attributeValue("schema")).append(".");
        }
        sqlBuff.append(ele.attributeValue("tableName")).append(" where 1=1");

        List<Object> pstmtParamValues = new ArrayList<Object>();
        List<Integer> pstmtParamTypes = new ArrayList<Integer>();
        List<Element> whereEles = ele.elements("where");
        if (ListUtil.isNull(whereEles))
        {
            return;
        }
        Element whereEle = null;
        for (int i = 0; i < whereEles.size(); i++)
        {
            whereEle = whereEles.get(i);

            sqlBuff.append(" and ").append(whereEle.attributeValue("column")).append("=?");

            // type
            pstmtParamTypes.add(StringUtil.getInteger(whereEle.attributeValue("source")));

            // value
            pstmtParamValues.add(whereEle.getTextTrim());
        }

        sqlList.add(sqlBuff.toString());
        sqlParamValues.add(pstmtParamValues);
        sqlParamTypes.add(pstmtParamTypes);
    }

    /**
     * Takes free SQL text and replaces each ?name placeholder with a plain ? marker, recording the
     * names in text order with the variable value source, as LAtoSelectExecutor does; empty text
     * adds no statement.
     */
    private void loadExecuteXml(Element ele)
    {
        String sql = ele.getTextTrim();
        if (StringUtil.isNull(sql))
        {
            return;
        }

        List<Object> pstmtParamValues = new ArrayList<Object>();
        List<Integer> pstmtParamTypes = new ArrayList<Integer>();

        Pattern p = Pattern.compile("(=|>|<|-|\\+|/|\\*|\\(|between|and|,)(\\s*\\?)([0-9a-zA-Z_-]+)(\\s|,|\\)|$)",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sql);
        StringBuffer sqlBuff = null;
        // After each replacement the matcher is rebuilt on the new text and searches from its
        // start; markers already rewritten have no name after ? and are not matched again.
        // Example: "update t set a=?x where b=?y" becomes "update t set a=? where b=?" with names
        // [x, y].
        while (m.find())
        {
            sqlBuff = new StringBuffer();
            m.appendReplacement(sqlBuff,
                    new StringBuilder().append(m.group(1)).append(m.group(2)).append(m.group(4)).toString());
            m.appendTail(sqlBuff);

            pstmtParamValues.add(m.group(3));
            pstmtParamTypes.add(LFlowParam.VALUESOURCE_VARIABLE);
            sql = sqlBuff.toString();
            m = p.matcher(sql);
        }

        sqlList.add(sql);
        sqlParamValues.add(pstmtParamValues);
        sqlParamTypes.add(pstmtParamTypes);
    }

    @Override
    public Object execute(LFlowParam param)
    {
        // Returns 0 without touching SqlExecutor when no statement was configured.
        if (sqlList.size() <= 0)
        {
            param.log("sqls", "null");
            return 0;
        }

        StringBuffer msgBuff = new StringBuffer();
        // Inside the loop the statements are only queued; commit runs after every statement's
        // parameters have been resolved.
        SqlExecutor executor = SqlExecutor.getInstance();

        String sql;
        List<Object> pstmtParamNames = null;
        List<Object> pstmtParams = null;
        List<Integer> pstmtParamTypes = null;
        for (int i = 0; i < sqlList.size(); i++)
        {
            sql = sqlList.get(i);
            pstmtParamNames = sqlParamValues.get(i);
            pstmtParamTypes = sqlParamTypes.get(i);

            // resolve into a new list so the configured parameter names stay intact
            pstmtParams = new ArrayList<Object>();
            for (int j = 0; j < pstmtParamNames.size(); j++)
            {
                // Each expression is resolved by its own value source; for statements from an
                // execute element that source is always the variable source set in loadExecuteXml.
                pstmtParams.add(param.getValue(pstmtParamTypes.get(j), pstmtParamNames.get(j).toString()));
            }

            // sql
            executor.addSql(sql, pstmtParams);

            msgBuff.append(i).append(":sql=").append(sql).append(";params=").append(pstmtParams).append(";\t");
        }

        // commit runs once after all statements are queued. Its count is both logged and returned
        // as the component result, which the flow executor stores under this component's id when
        // the id is set.
        int count = executor.commit();

        param.log("sqls", new StringBuilder(" result=").append(count).append(";\t").append(msgBuff.toString())
                .toString());

        return count;
    }

    @Override
    public String getCompId()
    {
        return this.id;
    }

}
