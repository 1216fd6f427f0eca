/*
 * Carries the message as one json-lib JSONObject: loadData builds it from text or a map, combine
 * serializes it in the given charset, unpack parses received bytes into a new instance, and
 * getData converts it through MapUtil.
 */
package com.tordevo.plugin.webmvc.execute.socket.impl;

import com.tordevo.plugin.webmvc.exception.SocketException;
import com.tordevo.plugin.webmvc.execute.socket.ISocketMake;
import com.tordevo.sys.util.MapUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.sf.json.JSONObject;

public class SocketMakeJson implements ISocketMake
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until loaded; combine then sends "{}".
	 */
	JSONObject jsonObj = null;
	
	public byte[] combine(String encoding) throws SocketException
	{
		try
		{
			String str = (jsonObj == null) ? "{}" : jsonObj.toString();
			
			return str.getBytes(encoding);
		}catch (UnsupportedEncodingException e)
		{
			throw new SocketException(e);
		}
	}
	
	public void loadData(String value) throws SocketException
	{
		try
		{
			// Text that StringUtil.isNull accepts gives an empty object, and any parse failure is
			// wrapped as SocketException.
			jsonObj = StringUtil.isNull(value) ? new JSONObject() : JSONObject.fromObject(value);
		}catch (Exception e)
		{
			throw new SocketException(e);
		}
	}
	
	public void loadData(Map<String, String> valueMap) throws SocketException
	{
		try
		{
			jsonObj = (valueMap == null) ? new JSONObject() : JSONObject.fromObject(valueMap);
		}catch (Exception e)
		{
			throw new SocketException(e);
		}
	}
	
	/**
	 * Returns a new instance and leaves this one unchanged. Only the charset error is wrapped, so
	 * a parse failure from JSONObject.fromObject propagates as thrown.
	 */
	public ISocketMake unpack(byte[] receiveBytes, String encoding) throws SocketException
	{
		try
		{
			String jsonStr = new String(receiveBytes, encoding);
			
			SocketMakeJson make = new SocketMakeJson();
			
			make.jsonObj = JSONObject.fromObject(jsonStr);
			
			return make;
		}catch (UnsupportedEncodingException e)
		{
			throw new SocketException(e);
		}
	}
	
	public Map<String, Object> getData()
	{
		return MapUtil.fromJsonObject(jsonObj);
	}
	
}
