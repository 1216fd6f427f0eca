/*
 * Names scanned beans by passing the full class name, package included, to
 * Introspector.decapitalize, which only lowers a first character, so com.a.UserAction stays
 * unchanged.
 */
package com.tordevo.plugin.spring.util;

import java.beans.Introspector;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

public class TordevoAnnotationBeanNameGenerator extends AnnotationBeanNameGenerator {
	
	protected String buildDefaultBeanName(BeanDefinition definition) {
		return Introspector.decapitalize(definition.getBeanClassName());
	}
}
