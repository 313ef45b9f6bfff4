package com.bokesoft.myerp.core;

import java.net.URL;
import java.net.URLClassLoader;

/** Loading classes from jars at run time. */
public class URLClassLoaderUtil {
	/** Makes the jars' classes loadable through the thread's context class loader (a child of the current one). */
	public static void loadJarFile(URL[] urls) {
		Thread t = Thread.currentThread();
		ClassLoader parent = t.getContextClassLoader() != null ? t.getContextClassLoader()
				: URLClassLoaderUtil.class.getClassLoader();
		t.setContextClassLoader(new URLClassLoader(urls, parent));
	}
}
