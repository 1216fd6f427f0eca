/*
 * Runs a callable statement for an object: it looks up the prototype "Callable" bean and returns
 * the result of its injected SpringJdbcService.
 */
package com.tordevo.plugin.spring.comp;

import com.tordevo.plugin.spring.service.SpringJdbcService;
import com.tordevo.sys.util.SpringUtil;

import java.io.Serializable;

public class Callable<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient SpringJdbcService<T> service;
	
	public static <T> boolean execute(T obj)
	{
		Callable<T> callable = SpringUtil.getBean("Callable", Callable.class);
		
		return callable.doExecute(obj);
	}
	
	private boolean doExecute(T obj)
	{
		return this.service.executeCallable(obj);
	}
	
	/**
	 * Spring creates the bean through this private constructor.
	 */
	private Callable()
	{
		
	}
	
	public void setService(SpringJdbcService<T> service)
	{
		this.service = service;
	}
}
