/*
 * Gives each thread its own random UUID string, created on first get.
 */
package com.tordevo.sys.entities;

import java.util.UUID;

public class LogThreadLocal extends ThreadLocal<String> {
	@Override
	protected String initialValue() {
		return UUID.randomUUID().toString();
	}
}
