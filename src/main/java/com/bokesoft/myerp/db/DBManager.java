package com.bokesoft.myerp.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.bokesoft.myerp.common.intf.IDBTransaction;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.proxy.Clear;

/**
 * One transaction on the Env's database: queries come back as rowsets; setComplete commits,
 * setFail rolls back what was not committed, and close commits the work unless it failed.
 */
public class DBManager implements IDBTransaction, AutoCloseable {
	private final Env env;
	private Connection connection;
	private int commits;
	private boolean failed;

	public DBManager(Env env) {
		this.env = env;
	}

	@Override
	public Env getEnv() {
		return env;
	}

	@Override
	public Connection getConnection(boolean create) {
		if (connection == null && create) {
			connection = DBUtil.getConnection(env);
		}
		return connection;
	}

	@Override
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return getConnection(true);
	}

	private static BKRowSet toRowSet(ResultSet rs) throws SQLException {
		try {
			BKRowSet rst = new BKRowSet();
			rst.populate(rs);
			return rst;
		} finally {
			rs.getStatement().close();
		}
	}

	public BKRowSet getResultSet(String sql) {
		try {
			return toRowSet(DBUtil.getResultSet(getConnection(), sql));
		} catch (SQLException e) {
			throw new BKException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	public BKRowSet getPrepareResultSet(String sql, Object[] paras) {
		try {
			return toRowSet(DBUtil.getPrepareResultSet(getConnection(), sql, paras));
		} catch (SQLException e) {
			throw new BKException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	public int executeUpdate(String sql) {
		try {
			return DBUtil.executeUpdate(sql, getConnection());
		} catch (SQLException e) {
			throw new BKException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	public int executePrepareUpdate(String sql, Object[] paras) {
		try {
			return DBUtil.executePrepareUpdate(sql, paras, getConnection());
		} catch (SQLException e) {
			throw new BKException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/** Commits the work done so far. */
	public void setComplete() {
		try {
			if (connection != null) {
				connection.commit();
			}
			commits++;
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/** Rolls back the work not yet committed. */
	public void setFail() {
		failed = true;
		try {
			if (connection != null) {
				connection.rollback();
			}
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/** Names the transaction and its state. */
	public String getLabel() {
		return "DBManager[DSN=" + env.getDSN() + ", commits=" + commits + (failed ? ", failed" : "")
				+ (connection == null ? ", no connection" : "") + "]";
	}

	/** The statements that write the rowset's changed rows to the table, keyed on its first column (see DBCommands). */
	public DBCommands genSQLs(BKRowSet rst, String tableName, boolean insert, boolean update, boolean delete) {
		return genSQLs(rst, tableName, rst.getColumnName(1), insert, update, delete);
	}

	/** As above, keyed on the column key. */
	public DBCommands genSQLs(BKRowSet rst, String tableName, String key, boolean insert, boolean update, boolean delete) {
		return new DBCommands(this, rst, tableName, key, insert, update, delete);
	}

	public boolean isExistTable(String tableName) {
		try (ResultSet rs = getConnection().getMetaData().getTables(null, null, tableName.toUpperCase(), null)) {
			return rs.next();
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * The statements that clear the sessions idle for more than overTime seconds (no ACTIVETIME or
	 * LOGINTIME after the cut-off, or none at all): [0] deletes their S_ModuleLogin rows, [1] their
	 * S_LOGIN rows, [2] selects their SESSIONIDs.
	 */
	public String[] getClearDeadSession(int overTime) {
		String cut = new Timestamp(System.currentTimeMillis() - overTime * 1000L).toString();
		String dead = " from S_LOGIN where coalesce(ACTIVETIME, LOGINTIME, timestamp('1970-01-01 00:00:00')) < timestamp('"
				+ cut.substring(0, 19) + "')";
		return new String[] { "delete from S_ModuleLogin where SESSIONID in (select SESSIONID" + dead + ")",
				"delete" + dead, "select SESSIONID" + dead };
	}

	@Override
	public void close() {
		try {
			if (!failed) {
				setComplete();
			}
		} finally {
			Clear.closeConnection(connection);
			connection = null;
		}
	}
}
