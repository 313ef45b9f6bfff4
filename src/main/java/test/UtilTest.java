package test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.common.rowset.RowSet2XML;
import com.bokesoft.myerp.db.DBUtil;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/**
 * Test helpers: fresh Derby databases, the DSN that stands for Oracle, and checks of query
 * results. getDBResult and compareDBResult query the database of the last Env handed out here.
 */
public class UtilTest {
	private static int databases;
	private static Env current;
	private static Tomcat tomcat;

	/** A new, empty database (schema and seed rows only) under a DSN of its own. */
	public static synchronized Env getTestEnvNewDatabase() {
		String dsn = "test_" + (++databases);
		for (String p : new String[] { "driver", "dbtype", "user", "pass" }) {
			String v = DBUtil.getDBProperty("test", p);
			if (v != null) {
				SharedBundle.getDBCP().setProperty("server.db." + dsn + "." + p, v);
			}
		}
		SharedBundle.getDBCP().setProperty("server.db." + dsn + ".url", "jdbc:derby:db/" + dsn + ";create=true");
		return getTestEnvNewDatabase(EnvUtil.createEnv(dsn));
	}

	/** Drops the Env's database; its next connection makes it anew. Returns the Env. */
	public static Env getTestEnvNewDatabase(Env env) {
		String url = DBUtil.getDBProperty(env.getDSNWithNoPrefix(), "url");
		String base = url.substring(0, url.indexOf(';'));
		try {
			DriverManager.getConnection(base + ";shutdown=true");
		} catch (SQLException e) {
			// Derby answers a shutdown, or a database that doesn't exist, with an exception.
		}
		Path dir = new File(base.substring("jdbc:derby:".length())).toPath();
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				throw BKException.dealEx(e);
			}
		}
		DBUtil.forget(url);
		return current = env;
	}

	/** The Env of the DSN named for Oracle (a Derby database here). */
	public static Env getTestEnv_oracle() {
		return current = EnvUtil.createEnv("oracle");
	}

	/** True when the first column of the query's first row is the expected number. */
	public static boolean compareDBFieldValue(MBillContext context, String sql, int expected) {
		BKRowSet rst = context.getDBM().getResultSet(sql);
		return rst.bkFirst() && rst.bkGetInt(1) == expected;
	}

	/** The query's rows as RowSet2XML text, printed. */
	public static Object getDBResult(String sql) {
		MBillContext context = new MBillContext(current == null ? EnvUtil.createEnv(EnvUtil.getDefaultDSN()) : current);
		try {
			String xml = new RowSet2XML().BKRowSet2XML(context.getDBM().getResultSet(sql));
			System.out.println(xml);
			return xml;
		} finally {
			context.close();
		}
	}

	public static boolean compareDBResult(String sql, String expectedXml) {
		return expectedXml.equals(getDBResult(sql));
	}

	/**
	 * Starts the embedded Tomcat once per JVM and returns its port (-Dserver.web.port, else
	 * server.web.port; 0 takes a free one). The web app at server.web.context: docBase
	 * src/main/webapp (its web.xml), with the stand-ins of target/webapp-stubs (bin/PackingGoods.jar)
	 * beside it; both are found from this class's target/classes. The root context serves
	 * target/webapp-stubs alone (the news page at /c/...) for absolute URIs of other hosts that come
	 * through the proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port).
	 */
	public static synchronized int initEmbededTomcat() throws Exception {
		if (tomcat == null) {
			Path target = Paths.get(UtilTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
			Path webapp = target.resolveSibling("src/main/webapp"), stubs = target.resolve("webapp-stubs");
			// The JVM's one URL handler factory is RequestImplFactory.initURLHandler's, not Tomcat's.
			TomcatURLStreamHandlerFactory.disable();
			Tomcat t = new Tomcat();
			t.setBaseDir(Files.createTempDirectory("tomcat").toString());
			t.setPort(Integer.getInteger("server.web.port", VarUtil.toInt(SharedBundle.getProperties("server.web.port"))));
			t.getConnector();
			t.setAddDefaultWebXmlToWebapp(false);
			Context ctx = t.addWebapp(SharedBundle.getProperties("server.web.context"),
					(Files.isDirectory(webapp) ? webapp : Files.createTempDirectory("webapp")).toString());
			((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
			Tomcat.addDefaultMimeTypeMappings(ctx);
			Tomcat.addServlet(ctx, "default", new DefaultServlet());
			ctx.addServletMappingDecoded("/", "default");
			WebResourceRoot resources = new StandardRoot(ctx);
			if (Files.isDirectory(stubs)) {
				resources.addPostResources(new DirResourceSet(resources, "/", stubs.toString(), "/"));
			}
			ctx.setResources(resources);
			if (Files.isDirectory(stubs)) {
				// the root context answers the other hosts' paths (the news page of TestIndex)
				Context root = t.addContext("", stubs.toString());
				Tomcat.addServlet(root, "default", new DefaultServlet());
				root.addServletMappingDecoded("/", "default");
			}
			t.start();
			tomcat = t;
		}
		return tomcat.getConnector().getLocalPort();
	}

	/** A place for a debugger's breakpoint: a true condition means a check failed, and it throws. */
	public static void breakPoint(boolean b) {
		if (b) {
			throw new AssertionError("breakPoint reached");
		}
	}
}
