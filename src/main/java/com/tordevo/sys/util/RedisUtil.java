/*
 * Caches Redis cluster clients in one static map keyed by node address. One of them can be named
 * the default, which the key-only setString, getString and remove overloads use. getClient builds
 * a client the first time a key is requested and returns the cached one afterwards; removeClient
 * closes it and drops its key. Each RedisClient owns one JedisCluster built from a single node or
 * from paired host and port arrays. initDefaultClient must run before the default-client
 * overloads, because getDefaultClient returns null until then.
 */
package com.tordevo.sys.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class RedisUtil {
	
	/**
	 * RedisClient is an inner, non-static class, so every client is created through this enclosing
	 * instance.
	 */
	private static RedisUtil _util = new RedisUtil();
	
	private static Map<String, RedisClient> clientMap = new HashMap<String, RedisClient>();
	
	private static final String Key_Default = "_default"; 
	
	public static RedisClient getClient(String host, int port) {
		
		// String.valueOf turns a null host into "null", so a key is still built; e.g. ("redis1",
		// 7000) gives "redis1_7000".
		String key = new StringBuilder(String.valueOf(host)).append("_").append(port).toString();
		
		if(!clientMap.containsKey(key)){
			
			clientMap.put(key, _util.new RedisClient(host, port));
		}
		
		return clientMap.get(key);
	}
	
	public static RedisClient getClient(String[] hostArr, int[] portArr) {
		
		// Only the first host and port form the key, joined with '-' so it differs from a
		// single-node key for that node; two arrays sharing a first entry get the same cached
		// client, and an empty array throws ArrayIndexOutOfBoundsException.
		String key = new StringBuilder(String.valueOf(hostArr[0])).append("-").append(portArr[0]).toString();
		
		if(!clientMap.containsKey(key)){
			
			clientMap.put(key, _util.new RedisClient(hostArr, portArr));
		}
		
		return clientMap.get(key);
	}
	
	public static void initDefaultClient(String host, int port){
		
		// Puts the same instance under two keys: its address key and _default.
		clientMap.put(Key_Default, RedisUtil.getClient(host, port));
	}
	
	public static void initDefaultClient(String[] hostArr, int[] portArr){
		
		clientMap.put(Key_Default, RedisUtil.getClient(hostArr, portArr));
	}
	
	
	public static RedisClient getDefaultClient(){
		
		return clientMap.get(Key_Default);
	}
	
	public static void setString(String key, String value){
		
		setString(RedisUtil.getDefaultClient(), key, value);
	}
	
	public static void setString(RedisClient client, String key, String value){
		
		client.setString(key, value);
	}
	
	public static String getString(String key){
		
		return getString(RedisUtil.getDefaultClient(), key);
	}
	
	public static String getString(RedisClient client, String key){
		
		return client.getString(key);
	}
	
	public static Long remove(String key){
		
		return remove(RedisUtil.getDefaultClient(), key);
	}
	
	public static Long remove(RedisClient client, String key){
		
		return client.del(key);
	}
	
	public static void removeClient(String host, int port){
		
		String key = new StringBuilder(String.valueOf(host)).append("_").append(port).toString();
		
		if(clientMap.containsKey(key)){
			
			// Closes the client before removing its key; a _default entry pointing to the same
			// client stays in the map.
			clientMap.get(key).close();
			clientMap.remove(key);
		}
	}
	
	public static void removeClient(String[] hostArr, int[] portArr){
		
		String key = new StringBuilder(String.valueOf(hostArr[0])).append("-").append(portArr[0]).toString();
		
		if(clientMap.containsKey(key)){
			
			clientMap.get(key).close();
			clientMap.remove(key);
		}
	}
	
	class RedisClient{
		
		private JedisCluster cluster;
		
		RedisClient(String host, int port){
			
			cluster = new JedisCluster(new HostAndPort(host, port));
		}
		
		RedisClient(String host, int port, GenericObjectPoolConfig config){
			
			cluster = new JedisCluster(new HostAndPort(host, port), config);
		}
		
		RedisClient(String[] hostArr, int[] portArr){
			
			Set<HostAndPort> hosts = new HashSet<HostAndPort>();
			
			// portArr is read at each hostArr index, so it must be at least as long; repeated host
			// and port pairs collapse into one set entry.
			for(int i=0; i<hostArr.length; i++){
				
				hosts.add(new HostAndPort(hostArr[i], portArr[i]));
			}
			
			cluster = new JedisCluster(hosts);
		}
		
		RedisClient(String[] hostArr, int[] portArr, GenericObjectPoolConfig config){
			
			Set<HostAndPort> hosts = new HashSet<HostAndPort>();
			
			for(int i=0; i<hostArr.length; i++){
				
				hosts.add(new HostAndPort(hostArr[i], portArr[i]));
			}
			
			cluster = new JedisCluster(hosts, config);
		}
		
		public void setString(String key, String value){
			
			cluster.set(key, value);
		}
		
		public String getString(String key){
			
			return cluster.get(key);
		}
		
		public Long del(String key){
			
			return cluster.del(key);
		}
		
		public void close(){
			
			try {
				
				// A failure on close is printed and not rethrown.
				cluster.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
	}
}
