/*
 * Produces an identifier chosen by the type name in the first argument: nothing, the next value of
 * a database sequence, the current time to the second, a Groovy script result, or a string built
 * from host, time, a random digit and a counter. Any other type, and handled types that yield no
 * value, get a random UUID string. Only the timerandom branch keeps shared state, guarded by one
 * lock.
 */
package com.tordevo.sys.util;

import com.tordevo.plugin.spring.comp.Select;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 表对象编码生成规则
 */
public class IdGenerator {
	
	/** 递增序列 */
	public final static String TYPE_SEQUENCE = "sequence";
	
	/** 生成UUID */
	public final static String TYPE_UUID = "uuid";
	
	/** 自定义编码生成规则，通过groovy脚本 */
	public final static String TYPE_SELFDEFINE = "selfdefine";
	
	/** 不生成编码 */
	public final static String TYPE_NULL = "null";
	
	/** 时间戳+随机数 */
	public final static String TYPE_TIMERANDOM = "timerandom";
	
	/** 服务器当前时间（秒） */
	public final static String TYPE_CURRSECOND = "currsecond";
	
	/** 数据库自增 */
	public final static String TYPE_DB_INCREASE = "db_increase";
	
	private static long gTime = 0;
	
	/**
	 * Three-digit serial for timerandom; 101 to 900 share one gTime, and the 901 that triggers a
	 * reset is paired with the new time.
	 */
	private static AtomicInteger serialCounter = new AtomicInteger(101);

	private static String hostIpHex = "";

	private static byte[] gTimeLock = new byte[0];

	private static Random rand = new Random();
	
    public static Object get(String... params){
    	if(params.length==0){
    		return null;
    	}
    	// 不使用编码
    	if(TYPE_NULL.equalsIgnoreCase(params[0])){
    		return null;
    	}
    	// 序列获取
		if(TYPE_SEQUENCE.equalsIgnoreCase(params[0])){
			if(params.length >= 2){
				// The second argument is pasted into the SQL as the sequence name; a missing row
				// or VALUE column falls through to a UUID.
				Map<String,Object> map = Select.searchOne("select " + params[1] +".nextval VALUE from dual");
        		if(map != null && map.containsKey("VALUE")){
        			return StringUtil.getLong(map.get("VALUE").toString());
        		}
			}
		}else 
		// 根据当前时间（精确到秒）
		if(TYPE_CURRSECOND.equals(params[0])){
			return StringUtil.getLong(DateUtil.getFormat(new Date(),"SECOND"));
		}else
		if(TYPE_SELFDEFINE.equals(params[0])){
			if(params.length >= 2 ){
				String script = params[1];
				Map<String,Object> param = new HashMap<String,Object>();
				String temp = "";
				// The remaining arguments pair up as key then value: a, 1, b, 2 gives {a=1, b=2};
				// a null key becomes the text null, and a trailing key without a value is dropped.
				for(int i=2;i<params.length;i++){
					if(i % 2 == 0){
						temp = params[i] == null? "null":params[i].toString();
					}else{
						param.put(temp,params[i]);
					}
				}
				Object value = GroovyUtil.evaluate(script,param);
				if(value != null){
					return value.toString();
				}
			}
		} else 
		if (TYPE_TIMERANDOM.equals(params[0])) {
			// 本地IP十六进制位+当前时间毫秒数+0-8随机数+101-900递增序号
			synchronized (gTimeLock) {
				// The lock makes reading gTime, drawing a serial and advancing the time with the
				// counter reset one step.
				if (0 == gTime) {
					gTime = new Date().getTime();
				}
				int serialNum = serialCounter.getAndIncrement();
				// The new base is max(now, previous + 1), strictly later even when the clock has
				// not moved.
				if (serialNum > 900) {
					// 序号用完时换用新的毫秒数,不重复使用同一时间
					gTime = Math.max(new Date().getTime(), gTime + 1);
					serialCounter.set(101);
				}
				// rand.nextInt(9) adds one digit from 0 to 8.
				return new StringBuilder(getHostIpHex()).append(gTime).append(rand.nextInt(9)).append(serialNum).toString();
			}
		}
		return UUID.randomUUID().toString();
    }


	private static String getHostIpHex(){
		// Computed on first use and reused afterwards.
		if (StringUtil.isNotNull(hostIpHex)) {
			return hostIpHex;
		}
		// hostIp除第一组外各组转16进制
		String [] ipv4Arr = SystemUtil.getHostIp().split("\\.");
		StringBuffer sb = new StringBuffer();
		// The first octet is skipped and each other one becomes two lowercase hex digits: octets
		// 168, 1 and 10 give a8010a.
		for (int i=1;i < ipv4Arr.length;i++){
			sb.append(StringUtil.lpad(Integer.toHexString(StringUtil.getInteger(ipv4Arr[i])),'0',2));
		}
		hostIpHex = sb.toString();
		return hostIpHex;
	}
}
