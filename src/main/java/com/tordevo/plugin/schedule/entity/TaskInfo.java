/*
 * Persistent record mapped to the table lsche.task_info through the framework's database
 * annotations, with one field per column and plain getters and setters. Each task names a cluster,
 * a class and a method, plus integer parameter and schedule types and a schedule configuration
 * string.
 */
package com.tordevo.plugin.schedule.entity;

import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;
import com.tordevo.sys.annotation.database.Table;

import java.io.Serializable;

@Table(TableName="lsche.task_info")
public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key; its Id annotation requests the uuid generator.
     */
    @Id(Generator="uuid")
    @Column(ColumnName="id")
    private String id;
    
    @Column(ColumnName="cluster_name")
    private String clusterName;
    
    /**
     * className and methodName are plain strings, and nothing here checks that they resolve to
     * real code.
     */
    @Column(ColumnName="class_name")
    private String className;
    
    @Column(ColumnName="method_name")
    private String methodName;
    
    /**
     * paramType and scheType are boxed Integers, so an unset column reads back as null, and
     * unboxing it into an int would throw NullPointerException.
     */
    @Column(ColumnName="param_type")
    private Integer paramType;
    
    @Column(ColumnName="sche_type")
    private Integer scheType;
    
    @Column(ColumnName="sche_config")
    private String scheConfig;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Integer getParamType() {
        return paramType;
    }

    public void setParamType(Integer paramType) {
        this.paramType = paramType;
    }

    public Integer getScheType() {
        return scheType;
    }

    public void setScheType(Integer scheType) {
        this.scheType = scheType;
    }

    public String getScheConfig() {
        return scheConfig;
    }

    public void setScheConfig(String scheConfig) {
        this.scheConfig = scheConfig;
    }
   
}
