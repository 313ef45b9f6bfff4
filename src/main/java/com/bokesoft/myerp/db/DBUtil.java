package com.bokesoft.myerp.db;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Properties;

import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;

/**
 * Connections by DSN (the dbcp bundle's server.db.DSN.driver/url/user/pass) and plain JDBC
 * helpers. A database without the framework's tables gets schema.sql once.
 */
public class DBUtil {
	private static final HashSet<String> READY = new HashSet<String>();

	public static String getDBProperty(String dsn, String name) {
		return SharedBundle.getDBCP().getProperty("server.db." + dsn + "." + name);
	}

	public static Connection getConnection(Env env) {
		String dsn = env.getDSNWithNoPrefix();
		String url = getDBProperty(dsn, "url");
		if (url == null) {
			throw new BKException("no database settings for DSN " + dsn);
		}
		try {
			Class.forName(getDBProperty(dsn, "driver"));
			Properties p = new Properties();
			if (getDBProperty(dsn, "user") != null) {
				p.setProperty("user", getDBProperty(dsn, "user"));
				p.setProperty("password", getDBProperty(dsn, "pass"));
			}
			Connection conn = null;
			// the first connection to a URL not yet READY is opened and given the schema before any other
			synchronized (READY) {
				if (!READY.contains(url)) {
					conn = DriverManager.getConnection(url, p);
					if (!conn.getMetaData().getTables(null, null, "GP_OPERATOR", null).next()) {
						runScript(conn, "schema.sql");
					}
					READY.add(url);
				}
			}
			if (conn == null) {
				conn = DriverManager.getConnection(url, p);
			}
			conn.setAutoCommit(false);
			return conn;
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/** Forgets that a database was checked, so that a new one at the same URL gets the schema. */
	public static void forget(String url) {
		synchronized (READY) {
			READY.remove(url);
		}
	}

	/** Runs the statements of a classpath script, each ended by ';' at a line's end. */
	private static void runScript(Connection conn, String resource) throws IOException, SQLException {
		String script;
		try (InputStream is = DBUtil.class.getClassLoader().getResourceAsStream(resource)) {
			script = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
		conn.setAutoCommit(false);
		try (Statement st = conn.createStatement()) {
			for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
				sql = sql.replaceAll("(?m)^--.*$", "").trim();
				if (sql.length() > 0) {
					st.execute(sql);
				}
			}
		}
		conn.commit();
	}

	/** A double bound to a decimal is rounded to the decimal's scale (Derby would cut it). */
	public static PreparedStatement prepare(Connection connection, String sql, Object[] paras) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; paras != null && i < paras.length; i++) {
			Object v = paras[i];
			if (v instanceof Double && ps.getParameterMetaData().getParameterType(i + 1) == Types.DECIMAL) {
				v = BigDecimal.valueOf((Double) v).setScale(ps.getParameterMetaData().getScale(i + 1), RoundingMode.HALF_UP);
			}
			ps.setObject(i + 1, v);
		}
		return ps;
	}

	public static int executeUpdate(String sql, Connection connection) throws SQLException {
		try (Statement st = connection.createStatement()) {
			return st.executeUpdate(sql);
		}
	}

	public static int executePrepareUpdate(String sql, Object[] paras, Connection connection) throws SQLException {
		try (PreparedStatement ps = prepare(connection, sql, paras)) {
			return ps.executeUpdate();
		}
	}

	public static ResultSet getResultSet(Connection connection, String sql) throws SQLException {
		return connection.createStatement().executeQuery(sql);
	}

	/** maxCount rows of the query, skipping the first startNo. */
	public static ResultSet getResultSet(Connection connection, String sql, int startNo, int maxCount)
			throws SQLException {
		return getPrepareResultSet(connection, sql + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
				new Object[] { startNo, maxCount });
	}

	public static ResultSet getPrepareResultSet(Connection connection, String sql, Object[] paras)
			throws SQLException {
		return prepare(connection, sql, paras).executeQuery();
	}
}
