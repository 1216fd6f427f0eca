/*
 * Bootstraps the plugin when the web application starts. It hands Spring's root web application
 * context to SpringUtil, then locates the plugin configuration file and passes it to
 * LWebPluginStartConfig.loadByFile.
 */
package com.tordevo.plugin.webmvc.listener;

import com.tordevo.plugin.webmvc.config.xstream.LWebPluginStartConfig;
import com.tordevo.sys.util.SpringUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.beans.BeansException;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.ServletContextResourcePatternResolver;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 启动监听：读取“tordevoWebConfigLocation”参数指定的配置文件，
 * 未配置时默认使用“classpath:tordevo-plugin.xml”，
 * 路径通过spring的ServletContextResourcePatternResolver解析
 */
public class LWebStartListener implements ServletContextListener {
	private WebApplicationContext applicationCxt = null;
	@Override
	public void contextDestroyed(ServletContextEvent evt) {
		
	}

	@Override
	public void contextInitialized(ServletContextEvent evt) {
		// Returns null when no root Spring context is registered in the servlet context, and that
		// null is stored as is.
		applicationCxt = WebApplicationContextUtils.getWebApplicationContext(evt.getServletContext());
		SpringUtil.setApplicationContext(applicationCxt);
		String cfgFilePath = evt.getServletContext().getInitParameter("tordevoWebConfigLocation");
		if(StringUtil.isNull(cfgFilePath)){
			cfgFilePath="classpath:tordevo-plugin.xml";
		}
		try {
			ResourcePatternResolver resolver = new ServletContextResourcePatternResolver(evt.getServletContext());
			// The resolver accepts servlet-context paths as well as classpath: locations. getFile
			// throws an IOException when the resource is not a plain file on disk, such as an
			// entry inside a jar.
			Resource resource = resolver.getResource(cfgFilePath);
			LWebPluginStartConfig.loadByFile(resource.getFile());
		} catch (BeansException e) {
			// Failures are only printed and do not stop application startup.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
