/*
 * Checks how the shared AppClassLoader handles install, uninstall and removal. Each install
 * defines a fresh copy of a class, and loadClass answers with the latest copy. Uninstall can swap
 * a mapping to another class or drop it. Once the name is removed, loading falls back to the
 * ordinary class.
 */
package com.tordevo.sys.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class AppClassLoaderTest {

	/**
	 * Reports its runtime class name, so a reloaded copy can be told apart from the original.
	 */
	public static class Hello implements Callable<String> {
		public String call() {
			return "hello " + getClass().getName();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void installReloadsTheClassFromTheClassesFolder() throws Exception {
		AppClassLoader loader = AppClassLoader.getInstance();
		String name = Hello.class.getName();
		Class<?> first = loader.installClass(name);
		Class<?> second = loader.installClass(name);
		assertNotSame(Hello.class, first);
		assertNotSame(first, second);
		assertSame(second, loader.loadClass(name));
		assertTrue(first.getName().startsWith("_com.tordevo.object"));
		assertEquals("hello " + second.getName(), ((Callable<String>) second.newInstance()).call());

		String otherName = AppClassLoaderTest.class.getName();
		Class<?> other = loader.installClass(otherName);
		// The second name acts as the replacement: the removed class is returned and name now
		// resolves to other.
		assertSame(second, loader.uninstallClass(name, otherName));
		assertSame(other, loader.loadClass(name));
		assertSame(other, loader.uninstallClass(name));
		assertNull(loader.loadClass(name));
		assertNull(loader.installClass("com.tordevo.Missing"));
		// Removing both names leaves the singleton loading the ordinary classes again, as the last
		// assertion shows.
		loader.removeClassFromThis(name);
		loader.removeClassFromThis(otherName);
		assertSame(Hello.class, loader.loadClass(name));
	}
}
