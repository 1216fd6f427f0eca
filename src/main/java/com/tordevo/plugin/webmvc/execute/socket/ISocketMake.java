/*
 * Contract for a serializable message codec: loadData fills an instance, combine encodes it to
 * bytes, unpack turns received bytes into an instance, and getData exposes its values.
 */
package com.tordevo.plugin.webmvc.execute.socket;

import com.tordevo.plugin.webmvc.exception.SocketException;

import java.io.Serializable;
import java.util.Map;

public interface ISocketMake extends Serializable
{
	byte[] combine(String encoding) throws SocketException;

	void loadData(String value) throws SocketException;

	void loadData(Map<String, String> value) throws SocketException;

	ISocketMake unpack(byte[] receiveBytes, String encoding) throws SocketException;

	Map<String, Object> getData();
}
