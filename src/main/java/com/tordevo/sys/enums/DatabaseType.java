/*
 * Classifies a JDBC connection as Oracle, MySQL or unknown by testing its driver name, and returns
 * one of the int constants below.
 */
package com.tordevo.sys.enums;

import com.tordevo.sys.util.PatternUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * 数据库类型
 * 
 *
 */
public class DatabaseType {
	/**
	 * 未知
	 */
	public static final int UNKNOWN=0;
	/**
	 * 甲骨文
	 */
	public static final int ORACLE=1;
	/**
	 * 麦狗雪
	 */
	public static final int MYSQL=2;
	
	/**
	 * 获取数据库类型
	 * @param conn	连接
	 * @return
	 */
	public static int getDatabaseType(Connection conn){
		if(conn == null){
			return UNKNOWN;
		}
		
		try {
			String driverName = conn.getMetaData().getDriverName();
			// Matching ignores case, and oracle is tested before mysql, so a name that matched
			// both would count as ORACLE.
			if(PatternUtil.isMatch(driverName, "oracle" , Pattern.CASE_INSENSITIVE)){
				return ORACLE;
			}else if(PatternUtil.isMatch(driverName, "mysql" , Pattern.CASE_INSENSITIVE)){
				return MYSQL;
			} else {
				return UNKNOWN;
			}
		} catch (SQLException e) {
			// A metadata failure is printed and reported as UNKNOWN instead of being thrown.
			e.printStackTrace();
			return UNKNOWN;
		}
	}
}
