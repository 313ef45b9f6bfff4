package com.bokesoft.myerp.mid.contextlistener;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.db.DBUtil;
import com.bokesoft.myerp.exception.BKException;

/** The middle tier's start-up in a web app, or before a dispatch server (contextInitialized()). */
public class MapContextListener implements ServletContextListener {
	/** Reads the settings and opens the default DSN's database once, so that its schema is made. */
	public static void contextInitialized() {
		String dsn = EnvUtil.getDefaultDSN();
		try (Connection c = DBUtil.getConnection(EnvUtil.createEnv(dsn, EnvUtil.getDBTypeByDSN(dsn)))) {
			System.out.println("middle tier ready: DSN " + dsn + ", " + c.getMetaData().getURL());
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		contextInitialized();
	}
}
