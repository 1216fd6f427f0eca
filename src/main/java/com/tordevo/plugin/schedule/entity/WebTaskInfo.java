/*
 * Persistent record with the same id, cluster and schedule columns as TaskInfo, plus an integer
 * status. It describes the work through an invoke type and invoke configuration instead of a class
 * and a method. Unlike TaskInfo, it carries no Table annotation, so the class itself declares no
 * table name.
 */
package com.tordevo.plugin.schedule.entity;

import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;

import java.io.Serializable;

public class WebTaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key; its Id annotation requests the uuid generator.
     */
    @Id(Generator="uuid")
    @Column(ColumnName="id")
    private String id;
    
    @Column(ColumnName="cluster_name")
    private String clusterName;
    
    @Column(ColumnName="sche_type")
    private Integer scheType;
    
    @Column(ColumnName="sche_config")
    private String scheConfig;
    
    /**
     * invokeType, scheType and status are boxed Integers, so unset columns read back as null, and
     * unboxing them into an int would throw NullPointerException.
     */
    @Column(ColumnName="invoke_type")
    private Integer invokeType;
    
    @Column(ColumnName="invoke_config")
    private String invokeConfig;
    
    @Column(ColumnName="status")
    private Integer status;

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

    public Integer getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(Integer invokeType) {
        this.invokeType = invokeType;
    }

    public String getInvokeConfig() {
        return invokeConfig;
    }

    public void setInvokeConfig(String invokeConfig) {
        this.invokeConfig = invokeConfig;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
