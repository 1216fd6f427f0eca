/*
 * Holds the wire layout of one 8583 field: binary or character data, fixed or L/LL/LLL variable
 * length, and either a fixed length or a min/max range.
 */
package com.tordevo.plugin.webmvc.execute.socket.impl;

class FieldAttribute8583
{
	/** 数据类型 */
	int fieldFormat; // 0-二进制数据 1-字符数据

	/** 域长度类型 */
	int fieldLenType; // 0-定长 1-L变长 2-LL变长 3-LLL变长

	/** 域长度 */
	int fieldLen;

	/** 最小变长长度 */
	int fieldMinLen;

	/** 最大变长长度 */
	int fieldMaxLen;

	/**
	 * Variable-length form; fieldLen stays 0.
	 */
	FieldAttribute8583(int fieldformat, int fieldlentype, int fieldminlen, int fieldmaxlen)
	{
		this.fieldFormat = fieldformat;
		this.fieldLenType = fieldlentype;
		this.fieldMinLen = fieldminlen;
		this.fieldMaxLen = fieldmaxlen;
	}

	/**
	 * Fixed-length form; fieldMinLen and fieldMaxLen stay 0.
	 */
	FieldAttribute8583(int fieldformat, int fieldlentype, int fieldlen)
	{
		this.fieldFormat = fieldformat;
		this.fieldLenType = fieldlentype;
		this.fieldLen = fieldlen;
	}
}
