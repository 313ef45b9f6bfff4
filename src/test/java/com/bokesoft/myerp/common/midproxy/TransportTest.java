/*
 * Checks that one set of calls behaves the same through the BIO, RMI and HTTP transports.
 * startServers brings each server up once on its own port. Each transport test sets Request.TYPE
 * and the server address, then carriesCalls runs rename and failWith on the server side. reset
 * clears those statics after every test, so the next test starts from the default transport.
 */
package com.bokesoft.myerp.common.midproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.core.JarClassLoader;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.contextlistener.MapContextListener;
import com.bokesoft.myerp.mid.dispatch.BIODispatchServer;
import com.bokesoft.myerp.mid.dispatch.RMIDispatchServer;
import com.bokesoft.myerp.mid.web.util.WebFilter;

import test.UtilTest;
import test.ui.Fork;

/** Real calls through the BIO, RMI and HTTP transports to servers started in this JVM. */
public class TransportTest {
	private static int bio, rmi, web;
	/**
	 * rename writes this on the serving thread and the test thread reads it, hence volatile.
	 */
	private static volatile Thread served;

	@BeforeClass
	public static void startServers() throws Exception {
		WebFilter.init();
		MapContextListener.contextInitialized();
		// The probe socket is closed before the server binds, so the port is only likely to still
		// be free.
		bio = freePort();
		BIODispatchServer.main(new String[] { "" + bio });
		rmi = freePort();
		RMIDispatchServer.main(new String[] { "" + rmi });
		// Port 0 makes Tomcat take any free port; initEmbededTomcat reads this system property
		// first and returns the port actually bound.
		System.setProperty("server.web.port", "0");
		web = UtilTest.initEmbededTomcat();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@After
	public void reset() {
		// These settings are static, so without this reset one test's transport would leak into
		// the next.
		Request.TYPE = RequestType.DEFAULT;
		Request.FACTORY = null;
		Env.setGServer(null);
		Env.setGService(null);
	}

	/** Server side (the core dispatch calls it by class name): renames the call's Env. */
	public static String rename(IContext context, String name) {
		served = Thread.currentThread();
		// The new name is checked on the caller's Env at 381, so the changed Env must travel back
		// with the reply.
		context.getEnv().setUserName(name);
		return name;
	}

	/** Server side: fails. */
	public static String failWith(String message) {
		throw new IllegalStateException(message);
	}

	/** Through the transport that is set: a framework call, a returned Env and a server error. */
	private static void carriesCalls() {
		Env env = EnvUtil.createEnv("dev");
		assertEquals(4, env.getDBType());

		Request r = Request.create(TransportTest.class.getName(), "rename", env, true);
		r.addPara(0, "renamed");
		r.addReturnString();
		r.request();
		assertEquals("renamed", r.getReturnValue());
		assertEquals("renamed", env.getUserName());
		// Proves the call was served on another thread rather than run inline on the caller's.
		assertNotSame(Thread.currentThread(), served);

		Request f = Request.create(TransportTest.class.getName(), "failWith", env, false);
		f.addPara(0, "boom");
		try {
			f.request();
			fail();
		} catch (BKException e) {
			assertEquals("boom", e.getMessage());
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
	}

	@Test
	public void bio() {
		Request.TYPE = RequestType.BIO;
		Env.setGServer("127.0.0.1:" + bio);
		carriesCalls();
	}

	@Test
	public void rmi() {
		Request.TYPE = RequestType.RMI;
		// RMI gets its address through the factory rather than through Env.setGServer.
		Request.FACTORY = () -> RequestImplFactory.createRequestImpl("rmi://127.0.0.1:" + rmi);
		carriesCalls();
	}

	@Test
	public void http() {
		Request.TYPE = RequestType.HTTP;
		Env.setGServer("http://127.0.0.1:" + web);
		Env.setGService("yigo");
		carriesCalls();
	}

	@Test
	public void addressPicksTransport() {
		assertTrue(RequestImplFactory.createRequestImpl("http://h:8080/yigo") instanceof HttpRequestImpl);
		assertTrue(RequestImplFactory.createRequestImpl("rmi://h:1099") instanceof RMIRequestImpl);
		assertTrue(RequestImplFactory.createRequestImpl("h:8089") instanceof BIORequestImpl);
		assertTrue(RequestImplFactory.createRequestImpl("") instanceof DefaultRequestImpl);
	}

	/**
	 * TestURLClassLoaderUtil in a JVM of its own (JarClassLoader the system class loader), the
	 * outside machine's jar served by the web app.
	 */
	@Test
	public void loadsJarFromWebServer() throws Exception {
		// The child JVM uses JarClassLoader as its system class loader and sends its HTTP through
		// the embedded Tomcat as a proxy, so requests to other hosts reach the root context's stub
		// files.
		Process p = Fork.java(new File("transport"), Fork.CP, "-Djava.system.class.loader=" + JarClassLoader.class.getName(),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + web, "test.util.TestURLClassLoaderUtil")
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		System.out.println(out);
		assertTrue(out.contains("11111class VehiclePacking.Packing"));
		assertTrue(out.contains("22222class VehiclePacking.Packing"));
		assertTrue(out.contains("33333class VehiclePacking.Packing"));
	}
}
