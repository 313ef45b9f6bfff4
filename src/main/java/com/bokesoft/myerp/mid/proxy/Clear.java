package com.bokesoft.myerp.mid.proxy;

import java.sql.Connection;
import java.sql.SQLException;

import com.bokesoft.myerp.common.DebugUtil;

public class Clear {
	/** Rolls back what is open and closes the connection; failures are logged. */
	public static void closeConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			if (!connection.isClosed()) {
				if (!connection.getAutoCommit()) {
					connection.rollback();
				}
				connection.close();
			}
		} catch (SQLException e) {
			DebugUtil.error(e);
		}
	}
}
