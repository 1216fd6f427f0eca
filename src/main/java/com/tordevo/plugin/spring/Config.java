/*
 * Registers this plugin's beans in a running Spring context by adding bean definitions to its
 * DefaultListableBeanFactory. create wires a chain: springJdbcDao gets the data source bean,
 * springJdbcService gets springJdbcDao, Select and Callable get springJdbcService, and SqlExecutor
 * gets the data source directly. Every bean except SpringUtil is a lazy prototype, so each lookup
 * yields a new instance. create must run before the components' static lookups by bean name.
 */
package com.tordevo.plugin.spring;

import com.tordevo.plugin.spring.comp.Callable;
import com.tordevo.plugin.spring.comp.Select;
import com.tordevo.plugin.spring.comp.SqlExecutor;
import com.tordevo.plugin.spring.dao.SpringJdbcDao;
import com.tordevo.plugin.spring.service.SpringJdbcService;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class Config
{
	private ApplicationContext context;
	private DefaultListableBeanFactory beanFactory;

	/**
	 * The context must be a ConfigurableApplicationContext whose bean factory is a
	 * DefaultListableBeanFactory, or the casts throw ClassCastException.
	 */
	public Config(ApplicationContext context)
	{
		this.context = context;
		ConfigurableApplicationContext applicationContext = (ConfigurableApplicationContext) context;
		this.beanFactory = (DefaultListableBeanFactory) applicationContext.getBeanFactory();
	}

	public void create()
	{
		create("dataSource");
	}

	/**
	 * dataSource is the bean name of the data source, and a blank name falls back to "dataSource".
	 */
	public void create(String dataSource)
	{
		dataSource = dataSource.trim();
		if (StringUtil.isNull(dataSource))
		{
			dataSource = "dataSource";
		}

		// SpringUtil
		addBeanToBeanFactory(SpringUtil.class, "SpringUtil", new String[] { "version", "dbType", "dbParaJni" }, new String[] { "40", "mysql", "false" }, new boolean[3], false, null, null);
		// The components' static entry points call SpringUtil.getBean with the bean names
		// registered here, so SpringUtil is given the context first.
		SpringUtil.setApplicationContext(this.context);
		
		// SpringJdbcDao
		addPrototypeBeanToBeanFactory(SpringJdbcDao.class, "springJdbcDao", "dataSource", dataSource, true);

		// SpringJdbcService
		addPrototypeBeanToBeanFactory(SpringJdbcService.class, "springJdbcService", "jdbcDao", "springJdbcDao", true);

		addPrototypeBeanToBeanFactory(Select.class, "Select", "service", "springJdbcService", true);

		addPrototypeBeanToBeanFactory(Callable.class, "Callable", "service", "springJdbcService", true);

		addPrototypeBeanToBeanFactory(SqlExecutor.class, "SqlExecutor", "dataSource", dataSource, true);
	}

	private void addPrototypeBeanToBeanFactory(Class<?> beanClass, String beanName, String paramName, String paramValue, boolean refValue)
	{
		addBeanToBeanFactory(beanClass, beanName, new String[] { paramName }, new String[] { paramValue }, new boolean[] { refValue }, true, null, "prototype");
	}

	/**
	 * values.length drives the loop, so params and refs need at least as many entries as values.
	 * refs[i] makes values[i] a bean name instead of a literal; the all-false boolean[3] used for
	 * SpringUtil makes all three of its values literals. A null scope keeps Spring's default
	 * singleton scope.
	 */
	private void addBeanToBeanFactory(Class<?> beanClass, String beanName, String[] params, String[] values, boolean[] refs, boolean lazyInit, String depand, String scope)
	{
		// A bean already known under this name is kept, so a second call to create, or a bean
		// defined elsewhere under the same name, is not replaced.
		if (!this.beanFactory.containsBean(beanName))
		{
			BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.rootBeanDefinition(beanClass);

			if (ArrayUtil.isNotNull(params))
			{
				for (int i = 0; i < values.length; i++)
				{
					if (refs[i])
					{
						beanDefinitionBuilder.addPropertyReference(params[i], values[i]);
					}
					else
					{
						beanDefinitionBuilder.addPropertyValue(params[i], values[i]);
					}
				}
			}
			beanDefinitionBuilder.setLazyInit(lazyInit);
			if (StringUtil.isNotNull(depand))
			{
				beanDefinitionBuilder.addDependsOn(depand);
			}
			if (StringUtil.isNotNull(scope))
			{
				beanDefinitionBuilder.setScope(scope);
			}
			this.beanFactory.registerBeanDefinition(beanName, beanDefinitionBuilder.getBeanDefinition());
		}
	}
}
