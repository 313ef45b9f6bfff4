package com.bokesoft.myerp.core;

import java.net.URL;
import java.net.URLClassLoader;

/** Loading classes from jars at run time. */
public class URLClassLoaderUtil {
	/**
	 * Adds the jars to the application's class loader when the system class loader is a
	 * JarClassLoader; else makes their classes loadable through the thread's context class loader
	 * (a child of the current one).
	 */
	public static void loadJarFile(URL[] urls) {
		if (ClassLoader.getSystemClassLoader() instanceof JarClassLoader) {
			for (URL u : urls) {
				((JarClassLoader) ClassLoader.getSystemClassLoader()).addURL(u);
			}
			return;
		}
		Thread t = Thread.currentThread();
		ClassLoader parent = t.getContextClassLoader() != null ? t.getContextClassLoader()
				: URLClassLoaderUtil.class.getClassLoader();
		t.setContextClassLoader(new URLClassLoader(urls, parent));
	}
}
