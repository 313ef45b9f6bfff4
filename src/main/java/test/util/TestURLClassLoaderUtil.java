/*
 * Prints a URL-encoded query string, then loads a jar from a remote URL and tries the same class
 * three ways: through the thread's context class loader after URLClassLoaderUtil.loadJarFile,
 * through a new URLClassLoader on that jar, and through that loader's parent.
 */
package test.util;

import com.bokesoft.myerp.core.URLClassLoaderUtil;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;

public class TestURLClassLoaderUtil {

	public static void main(String args[]) {
		try {
			String s = "ddd.html?ccc=1&aaa=bbb";
			System.out.println(URLEncoder.encode(s, "UTF-8"));
			
			URLClassLoaderUtil
					.loadJarFile(new URL[] { new URL("http://192.168.1.16:8080/yigo/bin/PackingGoods.jar") });

			ClassLoader cl = null;
			cl = Thread.currentThread().getContextClassLoader();
			// The 11111, 22222 and 33333 prefixes only tell the three lookups apart in the output.
			System.out.println("11111" + cl.loadClass("VehiclePacking.Packing"));

			cl = URLClassLoader.newInstance(new URL[] { new URL("http://192.168.1.16:8080/yigo/bin/PackingGoods.jar") });
			System.out.println("22222" + cl.loadClass("VehiclePacking.Packing"));

			System.out.println("33333" + cl.getParent().loadClass("VehiclePacking.Packing"));


		}catch (Throwable e) {
			// Any failure ends up here and is printed, including a class that a loader cannot
			// find.
			System.out.println(">加载jar包，出问题");
			e.printStackTrace();
		}
	}

}
