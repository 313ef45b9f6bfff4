package com.bokesoft.myerp.common.intf;

import java.sql.Connection;

import com.bokesoft.myerp.common.midproxy.Env;

/** A database transaction: its connection (made on demand when create is true) and its Env. */
public interface IDBTransaction {
	Connection getConnection(boolean create);

	void setConnection(Connection connection);

	Env getEnv();
}
