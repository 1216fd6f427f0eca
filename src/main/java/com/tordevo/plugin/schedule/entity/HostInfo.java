/*
 * Maps one row of table lsche.host_info onto a serializable bean. Each field is bound by @Column
 * to the column named in the annotation and is exposed through a plain getter and setter, with no
 * checks or conversions. Boxed types let a column with no value stay null instead of becoming 0.
 */
package com.tordevo.plugin.schedule.entity;

import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;
import com.tordevo.sys.annotation.database.Table;

import java.io.Serializable;

@Table(TableName="lsche.host_info")
public class HostInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(Generator="uuid")
    @Column(ColumnName="id")
    private String id;
    
    @Column(ColumnName="ip")
    private String ip;
    
    /**
     * Stored as Long rather than int, so a missing port stays null.
     */
    @Column(ColumnName="port")
    private Long port;
    
    @Column(ColumnName="project_name")
    private String projectName;
    
    /**
     * The time is kept as a String, so its format is whatever the writer supplies; this class
     * never parses it.
     */
    @Column(ColumnName="last_start_time")
    private String lastStartTime;
    
    /**
     * Its values carry no constants or checks here; any Integer, including null, is accepted.
     */
    @Column(ColumnName="status")
    private Integer status;
    
    @Column(ColumnName="status_url")
    private String statusUrl;
    
    /**
     * Like every field here, it is only stored; nothing relates it to the other columns.
     */
    @Column(ColumnName="cluster_name")
    private String clusterName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Long getPort() {
        return port;
    }

    public void setPort(Long port) {
        this.port = port;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(String lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }
   
}
