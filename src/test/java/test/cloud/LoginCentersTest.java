package test.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.soa.ed.Task;

import test.UtilTest;
import test.ui.Fork;

/**
 * Each login center as the web server's (a Tomcat in a JVM of its own under target/run,
 * with settings bundles naming the center) does its login, session check and logout over HTTP;
 * its dead-session clearing (a timer each second) removes the seeded session 22000, which has
 * no time, from S_LOGIN.
 */
public class LoginCentersTest {
	private Process server;
	private Path run;
	private int port;

	/** A browser: its cookies. */
	private static class Client {
		final Map<String, String> cookies = new HashMap<String, String>();
		int status;
	}

	private void start(String name, String center) throws Exception {
		run = Paths.get(LoginCentersTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolveSibling("run/logincenter-" + name);
		if (Files.exists(run)) {
			Files.walk(run).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
		Path conf = Files.createDirectories(run.resolve("conf"));
		bundle(conf, "invoke", "intf.ILoginCenter=" + center);
		bundle(conf, "config", "server.login.cleartime=1");
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = Fork.java(run.toFile(), conf + File.pathSeparator + Fork.CP, "-Dserver.web.port=" + port,
				"-DYIGO.INVOKE_BUNDLE_NAME=invoke_logincenter", "-DYIGO.CONFIG_BUNDLE_NAME=config_logincenter", "test.start.StartWebServer")
				.redirectErrorStream(true).redirectOutput(run.resolve("server.log").toFile()).start();
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				assertTrue("server did not start: " + log(), server.isAlive() && System.currentTimeMillis() < end);
			}
		}
	}

	/** name_logincenter.properties: the project's bundle with the line added (the later key wins). */
	private static void bundle(Path conf, String name, String line) throws Exception {
		try (InputStream is = LoginCentersTest.class.getClassLoader().getResourceAsStream(name + ".properties")) {
			Files.write(conf.resolve(name + "_logincenter.properties"),
					(new String(is.readAllBytes(), StandardCharsets.UTF_8) + "\n" + line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private String log() throws Exception {
		return new String(Files.readAllBytes(run.resolve("server.log")), StandardCharsets.UTF_8);
	}

	@After
	public void stop() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	/** GET path (with POST data when form is given); the body, error or not. */
	private String http(Client c, String path, String form) throws Exception {
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/yigo" + path).openConnection();
		List<String> pairs = new ArrayList<String>();
		c.cookies.forEach((k, v) -> pairs.add(k + "=" + v));
		h.setRequestProperty("Cookie", String.join("; ", pairs));
		if (form != null) {
			h.setDoOutput(true);
			try (OutputStream os = h.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		c.status = h.getResponseCode();
		for (String sc : h.getHeaderFields().getOrDefault("Set-Cookie", new ArrayList<String>())) {
			String nv = sc.split(";")[0];
			c.cookies.put(nv.substring(0, nv.indexOf('=')), nv.substring(nv.indexOf('=') + 1));
		}
		InputStream is = c.status < 400 ? h.getInputStream() : h.getErrorStream();
		return is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
	}

	private String login(Client c, String form) throws Exception {
		String sid = http(c, "/login", "user=Administrator&password=" + form);
		assertTrue(sid + log(), sid.matches("\\w+\\|dev\\|[1-9]\\d*"));
		return sid;
	}

	/** The sessions left in S_LOGIN once the server has stopped (after a clearing has run). */
	private List<Integer> sessionsLeft() throws Exception {
		Thread.sleep(1500);
		stop();
		server = null;
		String url = "jdbc:derby:" + run.resolve("db/dev");
		List<Integer> ids = new ArrayList<Integer>();
		try (Connection conn = DriverManager.getConnection(url);
				ResultSet rs = conn.createStatement().executeQuery("select SESSIONID from S_LOGIN")) {
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		}
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException e) {
			// Derby answers a shutdown with an exception.
		}
		return ids;
	}

	/** Local: login page, DSN list, login, session, logout, and the cleared dead session. */
	@Test
	public void local() throws Exception {
		start("local", "test.cloud.TestLoginCenterLocal");
		Client c = new Client();
		assertTrue(http(c, "/session", null).contains("window.top.location.href='login.jsp?&forward=%2Fyigo%2Fsession'"));
		assertTrue(http(c, "/login/dsnlist", null).contains("<DSN Description=\"开发库\" Default=\"dev\" DBType=\"4\">DSN=dev</DSN>"));
		String sid = login(c, "");
		assertTrue(http(c, "/session", null).startsWith("SID=" + sid + ";operatorID=1;user=系统管理员"));
		assertEquals("logout", http(c, "/logout", null));
		assertTrue(http(c, "/session", null).contains("login.jsp"));
		assertFalse(sessionsLeft().contains(22000));
	}

	/** Forward: its own login page; a second client joins the first one's login through dsnkey (setDSNSessionID). */
	@Test
	public void forward() throws Exception {
		start("forward", "test.cloud.TestLoginCenterForward");
		Client a = new Client(), b = new Client();
		assertTrue(http(a, "/session?x=1", null).contains("/yigo/web2/login.jsp?&forward=%2Fyigo%2Fsession%3Fx%3D1"));
		String sid = login(a, "");
		assertTrue(http(b, "/session?dsnkey=" + URLEncoder.encode(sid + ";other", "UTF-8"), null).contains(";operatorID=1;"));
		assertTrue(http(b, "/session", null).contains("SID=" + sid + ";operatorID=1;"));
		assertEquals("logout", http(a, "/logout", null));
		assertFalse(sessionsLeft().contains(22000));
	}

	/** Portal: a guest without a login page; the login takes the corporation. */
	@Test
	public void portal() throws Exception {
		start("portal", "test.cloud.TestLoginCenterPortal");
		Client c = new Client();
		assertTrue(http(c, "/session", null).matches("SID=\\w+\\|dev\\|0;operatorID=0;.*"));
		login(c, "&corpID=999");
		assertTrue(http(c, "/session", null).endsWith(";operatorID=1;user=系统管理员;roleID=0;corpID=999"));
		http(c, "/logout", null);
		assertTrue(http(c, "/session", null).contains(";operatorID=0;"));
		assertFalse(sessionsLeft().contains(22000));
	}

	/** Cloud: a logout is marked in the cloud cache, so another client holding the session is sent to the login page. */
	@Test
	public void cloud() throws Exception {
		start("cloud", "test.cloud.TestLoginCenterCloud");
		Client a = new Client(), b = new Client();
		String sid = login(a, "");
		assertTrue(http(b, "/session?dsnkey=" + URLEncoder.encode(sid + ";other", "UTF-8"), null).contains(";operatorID=1;"));
		assertEquals("logout", http(a, "/logout", null));
		assertTrue(http(b, "/session", null).contains("login.jsp"));
		assertFalse(sessionsLeft().contains(22000));
	}

	/**
	 * DelayLogin: its own login (role checked in GP_OPTROLE); one session per operator, so a second
	 * login ends the first; its own dead-session clearing.
	 */
	@Test
	public void delayLogin() throws Exception {
		start("delay", "test.cloud.TestLoginCenterDelayLogin");
		Client a = new Client(), b = new Client();
		assertTrue(http(a, "/login", "user=Administrator&password=&roleID=3").contains("this user doesn't have this role"));
		assertEquals(403, a.status);
		login(a, "&roleID=2&sessionMode=1");
		assertTrue(http(a, "/session", null).endsWith(";operatorID=1;user=系统管理员;roleID=2;corpID=0"));
		String sid = login(b, "&roleID=2&sessionMode=1");
		assertTrue(http(a, "/session", null).contains("login.jsp"));
		assertTrue(http(b, "/session", null).startsWith("SID=" + sid + ";"));
		assertEquals("logout", http(b, "/logout", null));
		List<Integer> left = sessionsLeft();
		assertFalse(left.toString(), left.contains(22000) || left.contains(Integer.valueOf(sid.substring(sid.lastIndexOf('|') + 1))));
	}

	/** DelayLogin's dead-session clearing also drops the loginInfo of a session that no logout ended. */
	@Test
	public void delayLoginClearsDeadSessionsLoginInfo() throws Throwable {
		MBillContext ctx = new MBillContext(UtilTest.getTestEnvNewDatabase());
		try {
			TestLoginCenterDelayLogin.LOGININFOMGR.put(22000, new Task());
			new TestLoginCenterDelayLogin().clearDeadSession(ctx);
			assertFalse(TestLoginCenterDelayLogin.LOGININFOMGR.containsKey(22000));
		} finally {
			ctx.close();
		}
	}
}
