-- 程序常量表（CfgAppConsts）
CREATE DATABASE IF NOT EXISTS mfsp;
CREATE TABLE IF NOT EXISTS mfsp.Cfg_App_Consts (
	AppName VARCHAR(64) NOT NULL,
	IndexName VARCHAR(128) NOT NULL,
	IndexValue VARCHAR(1024),
	Description VARCHAR(255),
	PRIMARY KEY (AppName, IndexName)
);
