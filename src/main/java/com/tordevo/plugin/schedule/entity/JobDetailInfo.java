/*
 * Maps one row of table lsche.job_detail_info onto a serializable bean. Its fields hold string
 * ids, two time values stored as text, a numeric cost and a status, all bound by @Column and
 * passed through plain accessors with no checks.
 */
package com.tordevo.plugin.schedule.entity;

import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;
import com.tordevo.sys.annotation.database.Table;

import java.io.Serializable;

@Table(TableName="lsche.job_detail_info")
public class JobDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(Generator="uuid")
    @Column(ColumnName="id")
    private String id;
    
    @Column(ColumnName="task_id")
    private String taskId;
    
    @Column(ColumnName="host_id")
    private String hostId;
    
    /**
     * Both time columns are Strings, so comparing them depends on a consistent text format from
     * the writer.
     */
    @Column(ColumnName="create_time")
    private String createTime;
    
    @Column(ColumnName="sche_time")
    private String scheTime;
    
    /**
     * Boxed Long, so a row with no recorded cost reads as null, not 0.
     */
    @Column(ColumnName="execute_cost")
    private Long executeCost;
    
    /**
     * Boxed Integer with no constants defined here, so any value, including null, is accepted.
     */
    @Column(ColumnName="status")
    private Integer status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getScheTime() {
        return scheTime;
    }

    public void setScheTime(String scheTime) {
        this.scheTime = scheTime;
    }

    public Long getExecuteCost() {
        return executeCost;
    }

    public void setExecuteCost(Long executeCost) {
        this.executeCost = executeCost;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
   
}
