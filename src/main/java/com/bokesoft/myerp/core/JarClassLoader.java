package com.bokesoft.myerp.core;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The application's class loader with jars added at run time (URLClassLoaderUtil.loadJarFile): made
 * the system class loader with -Djava.system.class.loader=com.bokesoft.myerp.core.JarClassLoader.
 */
public class JarClassLoader extends URLClassLoader {
	public JarClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}
}
