/*
 * An immutable record of one validation failure, holding the checked object, the field, the check
 * type and the message. toString formats it as field(type):message.
 */
package com.tordevo.sys.entities;

/**
 * 校验错误信息
 */
public class ValidatorMessage {

	// 被校验的对象
	private Object bean;

	private String field;

	// 校验类型，如Nullable、MaxLength
	private String type;

	private String message;

	public ValidatorMessage(Object bean, String field, String type, String message) {
		this.bean = bean;
		this.field = field;
		this.type = type;
		this.message = message;
	}

	public Object getBean() {
		return bean;
	}

	public String getField() {
		return field;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// Example: field name, type Nullable and message required give "name(Nullable):required".
		return field + "(" + type + "):" + message;
	}
}
