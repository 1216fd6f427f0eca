-- 定时任务（plugin/schedule）集群模式用到的表
CREATE DATABASE IF NOT EXISTS lsche;

CREATE TABLE IF NOT EXISTS lsche.host_info (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	ip VARCHAR(64),
	port BIGINT,
	project_name VARCHAR(128),
	last_start_time VARCHAR(19),
	status INT,
	status_url VARCHAR(255),
	cluster_name VARCHAR(64),
	UNIQUE KEY uk_host (ip, port, project_name)
);

CREATE TABLE IF NOT EXISTS lsche.host_opt_log (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	host_id VARCHAR(64),
	opt_time VARCHAR(19),
	opt_type VARCHAR(32),
	opt_desc VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS lsche.task_info (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	cluster_name VARCHAR(64),
	class_name VARCHAR(255),
	method_name VARCHAR(128),
	param_type INT,
	sche_type INT,
	sche_config VARCHAR(255),
	UNIQUE KEY uk_task (cluster_name, class_name, method_name)
);

CREATE TABLE IF NOT EXISTS lsche.job_detail_info (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	task_id VARCHAR(64),
	host_id VARCHAR(64),
	create_time VARCHAR(19),
	sche_time VARCHAR(19),
	execute_cost BIGINT,
	status INT,
	UNIQUE KEY uk_job (task_id, sche_time)
);
