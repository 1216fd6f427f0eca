/*
 * Maps one row of table lsche.host_opt_log onto a serializable bean whose fields all match the
 * String columns named in their annotations. No field is validated, so any null or free text
 * reaches the persistence layer as given.
 */
package com.tordevo.plugin.schedule.entity;

import com.tordevo.sys.annotation.database.Column;
import com.tordevo.sys.annotation.database.Id;
import com.tordevo.sys.annotation.database.Table;

import java.io.Serializable;

@Table(TableName="lsche.host_opt_log")
public class HostOptLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(Generator="uuid")
    @Column(ColumnName="id")
    private String id;
    
    @Column(ColumnName="host_id")
    private String hostId;
    
    /**
     * Kept as a String, so no date format is enforced here.
     */
    @Column(ColumnName="opt_time")
    private String optTime;
    
    /**
     * A free String; the type values are not limited to a fixed set in this class.
     */
    @Column(ColumnName="opt_type")
    private String optType;
    
    @Column(ColumnName="opt_desc")
    private String optDesc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getOptTime() {
        return optTime;
    }

    public void setOptTime(String optTime) {
        this.optTime = optTime;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public String getOptDesc() {
        return optDesc;
    }

    public void setOptDesc(String optDesc) {
        this.optDesc = optDesc;
    }
   
}
