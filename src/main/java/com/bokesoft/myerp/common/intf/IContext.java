package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBManager;

/** The context a piece of server code runs in: its Env, attributes and database transaction. */
public interface IContext extends AutoCloseable {
	Env getEnv();

	void setEnv(Env env);

	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	BillMetaLinkedTable getMetaTable(String key);

	BillMetaData getBillMetaData();

	/** Commits the transaction. */
	void setComplete();

	DBManager getDBM();

	BKRowSet getPrepareResultSet(String sql, Object[] paras);

	/** The formula's value in this context (name: the formula's name, for messages). */
	Object evaluate(String exp, String name);

	/** Ends the context: its work is committed unless it failed (setFail). */
	void close();

	// The web request the context serves (outside one: null, and nothing is written).
	Object getParameter(String name);

	/** The HttpServletRequest, or null. */
	Object getRequest();

	/** Writes to the response. */
	void write(String s);

	/** Sets the cookie <service>.name on the response. */
	void setCookie(String name, String value);

	/** The text in the user's language (no translations are held: the text itself). */
	String T(String s);

	/** The web app's context path, e.g. "/yigo". */
	String getContextName();
}
