/*
 * Generates Java entity source files from database metadata, driven by an XML configuration
 * string. The constructor parses the XML. It stores the JDBC connection, the schema and table
 * filter rules and the table relations in instance fields that every later call reads.
 * createDatabase walks the users in all_users and keeps the schemas that pass the schema rules.
 * For each kept schema it lists the tables from ALL_TABLES and keeps those that pass that schema's
 * table rules. For each kept table, MyEntity turns the column metadata and configured relations
 * into annotated class text, which createEntity writes under basePath in a directory tree that
 * mirrors the package.
 */
package com.tordevo.sys.util;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DbEntityCreator
{
    private static final Logger logger = Logger.getLogger(DbEntityCreator.class);
    
    
    /**
     * Opened once in loadConfig and shared by every query and by each MyEntity; it stays null if
     * DbUtil.getConnection returns null, which createDatabase rejects.
     */
    private Connection conn = null;
    
    /**
     * Root directory for generated files; the package path is appended below it.
     */
    private String basePath = "";
    
    /**
     * Set only when the driver class name contains "oracle" in any case; it controls how LSchema
     * names are keyed.
     */
    private boolean isOracle = false;
    
    private boolean isMysql = false;
    
    private boolean isSqlServer = false;
    
    /**
     * All configuration is loaded, and the connection opened, before construction finishes, so
     * createDatabase and createEntity can be called straight away.
     */
    public DbEntityCreator(String xmlStr, String basePath) throws Exception
    {
        this.basePath = basePath;
       
        loadConfig(xmlStr);
    }
    
    private String packageName = "";                                    // 打包信息
    
    /**
     * Any value other than "1", including a missing attribute, is normalised to "0" in loadConfig.
     */
    private String schemaContainRule = "";                          // 默认"0"为排除模式 "1"为包含模式
    
    /**
     * Schema-level rules; in exclude mode these come from Exclude elements, in include mode from
     * Include elements, and the elements of the other kind are ignored.
     */
    private List<Myclude> schemaCludeList = new ArrayList<Myclude>();
    
    /**
     * Keyed by schema name; a schema with no entry has all of its tables generated.
     */
    private Map<String, MySchema> schemaConfMap = new HashMap<String, MySchema>(); // 各schema的配置
    
    /**
     * Keyed by "schema.table" exactly as written in the XML; loadTable looks up the dictionary
     * names, so the case must match those names.
     */
    private Map<String, List<MyRelation>> relationConfMap = new HashMap<String, List<MyRelation>>();// 对象关联关系
    
    /**
     * Reads the root attributes, then LSchemas (required), then LRelations (optional); parse
     * errors are logged and rethrown to the constructor.
     */
    private void loadConfig(String xmlStr) throws DocumentException
    {
        try
        {
            Document doc = DocumentHelper.parseText(xmlStr);
            Element rootEle = doc.getRootElement();
            
            packageName = rootEle.attributeValue("package");
            String jdbcDriver = rootEle.attributeValue("jdbcDriver");
            String jdbcUrl = rootEle.attributeValue("jdbcUrl");
            String jdbcUser = rootEle.attributeValue("jdbcUser");
            String jdbcPwd = rootEle.attributeValue("jdbcPwd");
            
            // The pattern matches any driver string that contains "oracle", for example a driver
            // class under an oracle.jdbc package.
            if (PatternUtil.isMatch(jdbcDriver,"^.*oracle.*$", Pattern.CASE_INSENSITIVE))
                isOracle = true;
            conn = DbUtil.getConnection(jdbcDriver, jdbcUrl, jdbcUser, jdbcPwd);
            
            Element schemasEle = rootEle.element("LSchemas");
            schemaContainRule = schemasEle.attributeValue("containRule");
            // Missing or unknown rule values fall into exclude mode, so an empty rule list there
            // lets every schema through.
            if(!"1".equals(schemaContainRule)){
                schemaContainRule = "0";
                for (Iterator it = schemasEle.elementIterator("Exclude"); it.hasNext();)
                {
                    Element tempEle = (Element)it.next();
                    schemaCludeList.add(new Myclude(tempEle.attributeValue("ruleType"),tempEle.attributeValue("value")));
                }
            }else{
                for (Iterator it = schemasEle.elementIterator("Include"); it.hasNext();)
                {
                    Element tempEle = (Element)it.next();
                    schemaCludeList.add(new Myclude(tempEle.attributeValue("ruleType"),tempEle.attributeValue("value")));
                }
            }
            
            for (Iterator it = schemasEle.elementIterator("LSchema"); it.hasNext();)
            {
                MySchema myschema = new MySchema((Element)it.next());
                
                // Upper-casing lets a lower-case LSchema name match the upper-case names that
                // Oracle's data dictionary returns in createSchema.
                if(isOracle)
                    schemaConfMap.put(myschema.getName().toUpperCase(),myschema);
                else
                    schemaConfMap.put(myschema.getName(),myschema);
            }
            
            Element relasEle = rootEle.element("LRelations");
            // Relations are optional; without LRelations no entity gets join fields.
            if(relasEle == null)
                return;
            for (Iterator it = relasEle.elementIterator("LRelation"); it.hasNext();)
            {
                MyRelation myrela = new MyRelation((Element)it.next());
                // Type "1" is registered only under the from table, type "2" under both ends, and
                // any other type is not registered at all, so it never reaches an entity.
                if("1".equals(myrela.getType())){
                    addRelaInfo(myrela.getFromName(),myrela);
                }else if("2".equals(myrela.getType())){
                    addRelaInfo(myrela.getFromName(),myrela);
                    addRelaInfo(myrela.getToName(),myrela);
                }
            }
            
        }
        catch (DocumentException e)
        {
            logger.error(e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Appends to the list for name, creating it on first use; duplicate relations are kept and
     * each produces its own field.
     */
    private void addRelaInfo(String name, MyRelation myrela){
        List<MyRelation> list = relationConfMap.get(name);
        if(list == null)
            list = new ArrayList<MyRelation>();
        list.add(myrela);
        relationConfMap.put(name,list);
    }
    
    /**
     * Example: package "com.x.entity", schema "HR", table "EMP_DEPT" gives class EmpDept in
     * com.x.entity.hr, written to basePath/com/x/entity/hr/EmpDept.java.
     */
    public void createEntity(String schema, String tableName)
    {
        MyEntity entity = new MyEntity(conn, schema, tableName, packageName);
        String cpath = entity.getPackageName() + "." + entity.getClassName();
        FileUtil.write(new File(basePath + "/" + cpath.replaceAll("\\.", "/") + ".java"),
                entity.getFileString());
        logger.info("class " + cpath + " is done.");
    }
    
    /**
     * The schema name is bound as the owner, so it must be in the exact case that ALL_TABLES
     * stores.
     */
    private void createSchema(String schema) throws Exception{
        MySchema myschema = schemaConfMap.get(schema);
        
        String sql = "SELECT * FROM ALL_TABLES where owner=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, schema);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next())
        {
            String tableName = rs.getString("TABLE_NAME");
            
            // Without an LSchema entry every table is generated; otherwise MySchema.check decides
            // per table.
            if(myschema == null){
                createEntity(schema,tableName);
            }else if(myschema.check(tableName)){
                createEntity(schema,tableName);
            }
        }
        rs.close();
        pstmt.close();
    }
    
    /**
     * Each user name from all_users is treated as a schema; each kept schema is processed fully
     * before the next row is read.
     */
    public void createDatabase() throws Exception 
    {
        if(conn == null)
            throw new Exception("数据库连接异常");
        
        String sql = "select * from all_users";
        PreparedStatement pstmt = conn.prepareStatement(sql);
        ResultSet rs = pstmt.executeQuery();
        while(rs.next()){
            String schema = rs.getString("USERNAME");
            
            boolean tempFlag = false;
            // tempFlag ends true as soon as any rule matches; with no rules it stays false.
            for(int i=0;i<schemaCludeList.size();i++){
                tempFlag = schemaCludeList.get(i).check(schema);
                if(tempFlag)
                    break;
            }
            
            // Include mode generates only matched schemas, exclude mode only unmatched ones; for
            // example, an Exclude rule with value "SYS" skips SYS and keeps all other schemas.
            if((tempFlag && "1".equals(schemaContainRule))  ||
                    (!tempFlag && "0".equals(schemaContainRule))){
                createSchema(schema);
            }
        }
        
        rs.close();
        pstmt.close();
    }

    
    /**
     * One include or exclude rule, used for both schema names and table names.
     */
    class Myclude {
        private String ruleType = "";
        private String value = "";
        Myclude(String ruleType, String value){
            this.ruleType = ruleType;
            this.value = value;
        }
        
        /**
         * ruleType "0" means a case-insensitive exact comparison; any other value, including a
         * missing one, treats value as a pattern given to PatternUtil with case-insensitive
         * matching.
         */
        public boolean check(String schema){
            if("0".equals(ruleType))
                return schema.equalsIgnoreCase(value);
            else 
                return PatternUtil.isMatch(schema,value, Pattern.CASE_INSENSITIVE);
        }
    }
    
    /**
     * Table filter for one schema; it reads the same containRule and Include or Exclude layout as
     * the schema-level settings, applied to table names.
     */
    class MySchema{
        private String name;
        
        private String containRule;
        
        private List<Myclude> schemaCludeList = new ArrayList<Myclude>();
        
        MySchema(Element sEle){
            name = sEle.attributeValue("name");
            containRule = sEle.attributeValue("containRule");
            
            // As at the schema level, a missing or unknown rule means exclude mode.
            if(!"1".equals(containRule)){
                containRule = "0";
                for (Iterator it = sEle.elementIterator("Exclude"); it.hasNext();)
                {
                    Element tempEle = (Element)it.next();
                    schemaCludeList.add(new Myclude(tempEle.attributeValue("ruleType"),tempEle.attributeValue("value")));
                }
            }else{
                for (Iterator it = sEle.elementIterator("Include"); it.hasNext();)
                {
                    Element tempEle = (Element)it.next();
                    schemaCludeList.add(new Myclude(tempEle.attributeValue("ruleType"),tempEle.attributeValue("value")));
                }
            }
        }
        
        public String getName(){
            return name;
        }
        
        /**
         * Same decision as createDatabase: the first matching rule sets the flag, then include
         * mode keeps matches and exclude mode keeps non-matches.
         */
        public boolean check(String tableName){
            boolean tempFlag = false;
            for(int i=0;i<schemaCludeList.size();i++){
                tempFlag = schemaCludeList.get(i).check(tableName);
                if(tempFlag)
                    break;
            }
            
            if((tempFlag && "1".equals(containRule))  ||
                    (!tempFlag && "0".equals(containRule)))
                return true;
            return false;
        }
    }
    
    /**
     * A configured link between two tables, with the column pairs that join them.
     */
    class MyRelation{
        private String fromSchema = "";
        
        private String fromTable = "";
        
        private String toSchema = "";
        
        private String toTable = "";
        
        private String type = "";               //1：一对一 2：一对多  3：多对一  4：多对多
        
        private List<MyJoin> joinList = new ArrayList<MyJoin>();
        
        MyRelation(Element rEle){
            fromSchema = rEle.attributeValue("fromSchema");
            fromTable = rEle.attributeValue("fromTable");
            toSchema = rEle.attributeValue("toSchema");
            toTable = rEle.attributeValue("toTable");
            type = rEle.attributeValue("type");
            
            for(Iterator it=rEle.elementIterator("LJoin");it.hasNext();){
                Element joinEle = (Element)it.next();
                // The to column is read from toColumn, falling back to a toColum attribute when
                // toColumn is absent.
                joinList.add(new MyJoin(joinEle.attributeValue("fromColumn"),joinEle.attributeValue("toColumn", joinEle.attributeValue("toColum"))));
            }
        }
        
        /**
         * Builds the join field for the given table and returns the import for the class on the
         * other end; it only writes to attrBuff and methodBuff, and only when both are non-null.
         */
        public String getRelaInfo(String schema, String table, int idx, StringBuffer attrBuff, StringBuffer methodBuff, List<String> importStrList)
        {
            String fSchema = schema;
            String fTable = table;
            String tp = type;
            
            boolean reverse = false;
            String tSchema,tTable;
            // The comparison is case-sensitive; if the table is not the from side, it is taken to
            // be the to side, and reverse flips the column pairs.
            if (schema.equals(fromSchema) && table.equals(fromTable)){
                tSchema = toSchema;
                tTable = toTable;
            }
            else
            {
                tSchema = fromSchema;
                tTable = fromTable;
                
                tp = "2".equals(type) ? "3":
                    "3".equals(type) ? "2":"4";
                    
                reverse = true;
            }
            
            // Relative import such as "hr.DeptInfo"; loadTable prefixes the base package.
            String importStr = tSchema.toLowerCase() + "." + tableName2ClassName(tTable);
            
            if (attrBuff != null && methodBuff != null)
            {
                // Both buffers are cleared so the caller can reuse one buffer per relation without
                // carrying text over.
                attrBuff.setLength(0);
                methodBuff.setLength(0);
                
                if (ListUtil.isNotNull(joinList))
                {
                    // NOTE: 外键关联
                    attrBuff.append(System.getProperty("line.separator"));
                    attrBuff.append("    @JoinColumns({");
                    
                    for (int i = 0; i < joinList.size(); i++)
                    {
                        MyJoin join = joinList.get(i);
                        if (i != 0)
                        {
                            attrBuff.append(",");
                        }
                        attrBuff.append(System.getProperty("line.separator"));
                        // With reverse set, Left stays the current table's column and Right the
                        // other table's, whichever end was configured as from.
                        String left = reverse ? join.toColumn : join.fromColumn;
                        String right = reverse ? join.fromColumn : join.toColumn;
                        attrBuff.append("        @JoinColumn(Left = \"" + colName2FieldName(left) + "\", Right= \"" + colName2FieldName(right) + "\")");
                    }
                    attrBuff.append("    })").append(System.getProperty("line.separator"));
                    // The field is named after the target table plus the relation index, for
                    // example DEPT_INFO at index 0 gives "private DeptInfo deptInfo0;", so two
                    // relations to one table get distinct names.
                    attrBuff.append("    private " + tableName2ClassName(tTable) + " "
                            + colName2FieldName(tTable) + idx + ";")
                            .append(System.getProperty("line.separator"));
                    
                }
                
                return importStr;
            }
            
            return importStr;
        }
        
        /**
         * Gives the "schema.table" key under which addRelaInfo files the relation.
         */
        public String getFromName(){
            return fromSchema + "." + fromTable;
        }
        
        public String getToName(){
            return toSchema + "." + toTable;
        }
        
        public String getType(){
            return type;
        }
    }
    
    /**
     * One column pair of a relation, with the from and to sides as configured.
     */
    class MyJoin{
        private String fromColumn = "";
        private String toColumn = "";
        MyJoin(String fromColumn, String toColumn){
            this.fromColumn = fromColumn;
            this.toColumn = toColumn;
        }
    }

    /**
     * Builds the text of one entity class for a schema and table; all of the work happens in the
     * constructor.
     */
    class MyEntity
    {
        private Connection conn;
        
        private String schema;
        
        private String tableName;
        
        private String basePackage;
        
        private String className;
        
        private String packageName;
        
        MyEntity(Connection conn, String schema, String tableName, String basePackage)
        {
            this.conn = conn;
            this.schema = schema;
            this.tableName = tableName;
            this.basePackage = basePackage;
            // Java runs the field initialisers of importSet, privateAttrSb and methodSb before
            // this body, so loadTable can use them although they are declared further down.
            loadTable();
        }
        
        private void loadTable()
        {
            // The package suffix is the lower-cased schema, so tables in different schemas land in
            // different packages.
            this.className = tableName2ClassName(tableName);
            this.packageName = schema.toLowerCase();
            
            this.importSet.add("com.tordevo.sys.annotation.database.Column");
            this.importSet.add("com.tordevo.sys.annotation.database.Table");
            
            List<Map<String, String>> columnInfos = new ArrayList<Map<String, String>>();
            List<String> pkNames = new ArrayList<String>();
            // DbUtil fills columnInfos with one map per column and pkNames with the primary key
            // column names for "schema.table".
            DbUtil.getColumnsInfo(conn, schema + "." + tableName, columnInfos, pkNames, null);
            
            Map<String, Boolean> pkNameMap = new HashMap<String, Boolean>();
            // Id is imported only when the table has a primary key.
            if (ListUtil.isNotNull(pkNames))
            {
                importSet.add("com.tordevo.sys.annotation.database.Id");
                for (int i = 0; i < pkNames.size(); i++)
                    pkNameMap.put(pkNames.get(i), true);
            }
            
            Map<String, String> colInfo = null;
            for (int i = 0; i < columnInfos.size(); i++)
            {
                colInfo = columnInfos.get(i);
                String colName = colInfo.get("ColumnName"); // USER_CODE
                // Java type comes from the column type together with its precision and scale.
                String javaClass = DbUtil.getJavaClass(colInfo.get("ColumnType"), colInfo.get("Precision"), colInfo.get("Scale"));
                
                // USER_CODE gives the method suffix UserCode (getUserCode and setUserCode) and the
                // field userCode.
                String methodName = tableName2ClassName(colName);
                String fieldName = colName2FieldName(colName);
                
                this.privateAttrSb.append(System.getProperty("line.separator"));
                // A column is marked @Id only when its name appears exactly in pkNames.
                if (pkNameMap.containsKey(colName))
                    this.privateAttrSb.append("    @Id").append(System.getProperty("line.separator"));
                this.privateAttrSb.append("    @Column(ColumnName = \"").append(colName).append("\")").append(System.getProperty("line.separator"));
                this.privateAttrSb.append("    private ").append(javaClass).append(" ").append(fieldName).append(";").append(System.getProperty("line.separator"));
                
                this.methodSb.append(System.getProperty("line.separator"));
                this.methodSb.append("    public ").append(javaClass).append(" get").append(methodName).append("()").append(System.getProperty("line.separator"));
                this.methodSb.append("    {").append(System.getProperty("line.separator"));
                this.methodSb.append("        return ").append(fieldName).append(";").append(System.getProperty("line.separator"));
                this.methodSb.append("    }").append(System.getProperty("line.separator"));
                
                this.methodSb.append(System.getProperty("line.separator"));
                this.methodSb.append("    public void set").append(methodName).append("(").append(javaClass).append(" ").append(fieldName).append(")").append(System.getProperty("line.separator"));
                this.methodSb.append("    {").append(System.getProperty("line.separator"));
                this.methodSb.append("        this.").append(fieldName).append(" = ").append(fieldName).append(";").append(System.getProperty("line.separator"));
                this.methodSb.append("    }").append(System.getProperty("line.separator"));
                
            }
            
            // Looked up by the same "schema.table" form that getFromName and getToName build.
            List<MyRelation> relaList = relationConfMap.get(schema + "." + tableName);
            if(ListUtil.isNotNull(relaList))
            {
                MyRelation rela = null;
                // Reused for every relation; getRelaInfo clears it before writing, and the method
                // buffer passed in is discarded.
                StringBuffer attrBuff = new StringBuffer();
                importSet.add("com.tordevo.sys.annotation.database.JoinColumn");
                importSet.add("com.tordevo.sys.annotation.database.JoinColumns");
                for(int i=0;i<relaList.size();i++){
                    rela = relaList.get(i);
                    // Prefixes the base package, so the import becomes for example
                    // com.x.entity.hr.DeptInfo.
                    importSet.add(basePackage + "." + rela.getRelaInfo(schema, tableName, i, attrBuff, new StringBuffer(), null));
                    this.privateAttrSb.append(attrBuff);
                }
            }
            
        }
        
        /**
         * TreeSet both removes duplicate imports and sorts them alphabetically in the output.
         */
        private Set<String> importSet = new TreeSet<String>();
        
        private StringBuffer privateAttrSb = new StringBuffer();
        
        private StringBuffer methodSb = new StringBuffer();
        
        public String getFileString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("package ")
                    .append(basePackage)
                    .append(".")
                    .append(packageName)
                    .append(";")
                    .append(System.getProperty("line.separator"));
            sb.append(System.getProperty("line.separator"));
            
            // NOTE: Imports模块
            Iterator<String> it = importSet.iterator();
            while (it.hasNext())
            {
                sb.append("import ").append(it.next()).append(";").append(
                        System.getProperty("line.separator"));
            }
            sb.append(System.getProperty("line.separator"));
            // The table name is given as schema.table, in the case the dictionary returned.
            sb.append("@Table(TableName = \"").append(schema).append(".").append(tableName).append("\")").append(System.getProperty("line.separator"));
            sb.append("public class ")
                    .append(className)
                    .append(" implements java.io.Serializable")
                    .append(System.getProperty("line.separator"));
            sb.append("{").append(System.getProperty("line.separator")).append(
                    System.getProperty("line.separator"));
            sb.append("    private static final long serialVersionUID = 1L;").append(
                    System.getProperty("line.separator"));
            sb.append(this.privateAttrSb);
            sb.append(this.methodSb);
            sb.append("}");
            return sb.toString();
        }
        
        /**
         * Full package, base package plus the lower-cased schema; createEntity turns it into the
         * output directory.
         */
        public String getPackageName()
        {
            return basePackage + "." + packageName;
        }
        
        public String getClassName()
        {
            return className;
        }
        
    }
    
    /**
     * Configures log4j from a properties file, reads the XML configuration, sets the output source
     * root, and generates entities for all matching schemas.
     */
    public static void main(String[] args) throws Exception {
        PropertyConfigurator.configure("L:/example/config/log4j.properties");
        
        String xmlStr = FileUtil.read(new File("C:/Users/someuser/Desktop/ldatabase.xml"));
        DbEntityCreator c = new DbEntityCreator(xmlStr,"L:/workspaces/sample-project/entity/src");
        c.createDatabase();
    }
    
    /**
     * Converts a table or column name to an upper camel case class or method name.
     */
    private static final String tableName2ClassName(String tableName)
    {
        tableName = tableName.toLowerCase();
        // Leading and trailing underscores are stripped first, so an underscore always has a
        // character after it.
        tableName = tableName.replaceAll("^_+|_+$", "");
        StringBuffer sb = new StringBuffer();
        char temp;
        for (int i = 0; i < tableName.length(); i++)
        {
            temp = tableName.charAt(i);
            // The first character is upper-cased if it is a letter a to z; other characters pass
            // unchanged.
            if (i == 0)
            {
                if (temp >= 'a' && temp <= 'z')
                    sb.append((char) (temp + 'A' - 'a'));
                else
                    sb.append(temp);
            }
            else if ('_' == temp)
            {
                // The underscore itself is dropped and the next character is upper-cased; for
                // example, "T_USER__INFO" gives "TUserInfo".
                i++;
                temp = tableName.charAt(i);
                // One doubled underscore is skipped as a single separator; with three in a row,
                // the third is appended as is.
                if ('_' == temp)
                {
                    i++;
                    temp = tableName.charAt(i);
                }
                if (temp >= 'a' && temp <= 'z')
                    sb.append((char) (temp + 'A' - 'a'));
                else
                    sb.append(temp);
            }
            else
            {
                sb.append(temp);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Converts a column or table name to a lower camel case field name, for example "USER_CODE" to
     * "userCode".
     */
    private static final String colName2FieldName(String colName)
    {
        // Only trailing underscores are stripped; a leading one is kept, so "_ID" becomes "Id".
        colName = colName.toLowerCase().replaceAll("_+$", "");
        StringBuffer sb = new StringBuffer();
        char temp;
        for (int i = 0; i < colName.length(); i++)
        {
            temp = colName.charAt(i);
            // Same underscore handling as tableName2ClassName, but the first character is never
            // upper-cased.
            if ('_' == temp)
            {
                i++;
                temp = colName.charAt(i);
                if ('_' == temp)
                {
                    i++;
                    temp = colName.charAt(i);
                }
                if (temp >= 'a' && temp <= 'z')
                    sb.append((char) (temp + 'A' - 'a'));
                else
                    sb.append(temp);
            }
            else
            {
                sb.append(temp);
            }
        }
        
        return sb.toString();
    }
}
